package app.common.ui.dialog

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import app.ui.dialog.DialogBuilder
import app.ui.dialog.ListModel
import app.ui.dialog.SelectorDialog
import com.navercorp.nng.android.sdk.R

/**
 * Alerts, confirms and the list picker. Nothing is shown without an activity, or while it is
 * finishing.
 */
object DialogHelper {

    /**
     * An alert with an OK button.
     */
    fun show(activity: Activity?, message: String?) {
        show(activity, null, message, null)
    }

    /**
     * An alert with a title and an OK button that runs the listener.
     */
    fun show(activity: Activity?, title: String?, message: String?, listener: DialogInterface.OnClickListener?) {
        show(activity, title, message, R.string.navergame_lounge_confirm, listener, 0, null, null, null, true)
    }

    /**
     * A confirm: OK runs the listener, Cancel only closes.
     */
    fun show(activity: Activity?, message: String?, listener: DialogInterface.OnClickListener?) {
        show(
            activity, null, message, R.string.navergame_lounge_confirm, listener,
            R.string.navergame_lounge_cancel, null, null, null, true
        )
    }

    /**
     * The board picker. A click on an item runs click and closes the picker; the item named
     * selected is drawn bold.
     */
    fun show(
        activity: Activity?,
        title: String,
        items: List<ListModel.BoardListItem>,
        selected: String?,
        click: View.OnClickListener,
        dismiss: DialogInterface.OnDismissListener?
    ) {
        if (activity == null || activity.isFinishing) {
            return
        }
        SelectorDialog(activity).apply {
            setContentView(R.layout.common_dialog_selector_layout)
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            populateItems(items, title, selected, click)
            setOnDismissListener(dismiss)
            show()
        }
    }

    /**
     * A message dialog with up to two buttons. A button whose text resource is 0 is left out.
     */
    fun show(
        activity: Activity?,
        title: String?,
        message: String?,
        positiveRes: Int,
        positive: DialogInterface.OnClickListener?,
        negativeRes: Int,
        negative: DialogInterface.OnClickListener?,
        cancel: DialogInterface.OnCancelListener?,
        dismiss: DialogInterface.OnDismissListener?,
        cancelable: Boolean
    ) {
        if (activity == null || activity.isFinishing) {
            return
        }
        val builder = DialogBuilder(activity).apply {
            this.title = title
            this.message = message
            positiveText = if (positiveRes != 0) activity.getString(positiveRes) else null
            positiveListener = positive
            negativeText = if (negativeRes != 0) activity.getString(negativeRes) else null
            negativeListener = negative
            dismissListener = dismiss
        }
        builder.create().apply {
            setOnCancelListener(cancel)
            setCancelable(cancelable)
            show()
        }
    }
}
