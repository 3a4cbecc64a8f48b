package app.ui.dialog

import android.content.DialogInterface
import android.view.View

/**
 * The negative button: runs the listener, if any, with BUTTON_NEGATIVE, then dismisses the dialog.
 */
class NegativeClickListener(
    private val dialog: MessageDialog,
    private val listener: DialogInterface.OnClickListener?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        listener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
        dialog.dismiss()
    }
}
