package app.ui.dialog

import android.content.DialogInterface
import android.view.View

/**
 * The neutral button: runs the listener, if any, with BUTTON_NEUTRAL, then dismisses the dialog.
 */
class NeutralClickListener(
    private val dialog: MessageDialog,
    private val listener: DialogInterface.OnClickListener?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        listener?.onClick(dialog, DialogInterface.BUTTON_NEUTRAL)
        dialog.dismiss()
    }
}
