/*
 * Collects texts and listeners for a simple message dialog and turns them into a MessageDialog in
 * create(). create() inflates the common layout, binds its views, then shows or hides the title,
 * the message and each button depending on whether its text is null or empty. A shown button gets
 * its click listener wrapped together with the dialog. The neutral button is given null text, so
 * it is always hidden.
 */
package app.ui.dialog

import android.app.Activity
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.navercorp.nng.android.sdk.R

open class DialogBuilder(var activity: Activity) {

    var title: String? = null

    var message: String? = null

    var positiveText: String? = null
    var negativeText: String? = null

    var positiveListener: DialogInterface.OnClickListener? = null
    var negativeListener: DialogInterface.OnClickListener? = null

    /**
     * Listener invoked when the dialog is dismissed.
     */
    var dismissListener: DialogInterface.OnDismissListener? = null

    internal var listItems = ArrayList<String>()
    internal var listItemsCheck = ArrayList<Boolean>()

    /**
     * Create a dialog with the attributes of this Builder.
     */
    open fun create(): MessageDialog {
        // create a dialog
        val dialog = MessageDialog(activity)
            .apply {
                // The decor root is passed only for layout params; attachToRoot is false, so the
                // view is attached by setContentView on the next line.
                val contentLayout = LayoutInflater.from(activity).inflate(
                    R.layout.common_dialog_simple_layout,
                    activity.window.decorView.rootView as ViewGroup?,
                    false
                )
                setContentView(contentLayout)
                // bindViews looks up ids in the content view, so it must follow setContentView;
                // every view field used below is lateinit and unset before this call.
                bindViews()
                // Dims the activity behind at 0.8; window!! throws if the dialog has no window.
                window!!.setDimAmount(0.8f)
                // dismiss listener
                dismissListener = this@DialogBuilder.dismissListener
                // title
                titleView.let { v ->
                    if (!(title?.isEmpty() ?: true)) {
                        v?.text = title
                    } else {
                        v?.visibility = View.GONE
                    }
                }
                // description
                if (!(message?.isEmpty() ?: true)) {
                    contentView.text = message
                    // With a message, the button row is laid out horizontally; otherwise the
                    // layout's own orientation is kept.
                    buttonContainer.orientation = LinearLayout.HORIZONTAL
                } else {
                    contentView.visibility = View.GONE
                }
                // buttons
                negativeButton?.also { btn ->
                    if (!isEmptyText(negativeText)) {
                        btn.text = negativeText
                        btn.setOnClickListener(
                            NegativeClickListener(
                                this,
                                negativeListener
                            )
                        )
                    } else {
                        btn.visibility = View.GONE
                    }
                }
                // no neutral text or listener is ever set
                neutralButton?.also { btn ->
                    if (!isEmptyText(null)) {
                        btn.text = null
                        btn.setOnClickListener(
                            NeutralClickListener(
                                this,
                                null
                            )
                        )
                    } else {
                        btn.visibility = View.GONE
                    }
                }
                positiveButton?.also { btn ->
                    if (!isEmptyText(positiveText)) {
                        btn.text = positiveText
                        btn.setOnClickListener(
                            PositiveClickListener(
                                this,
                                positiveListener
                            )
                        )
                    } else {
                        btn.visibility = View.GONE
                    }
                }
            }

        return dialog
    }
}
