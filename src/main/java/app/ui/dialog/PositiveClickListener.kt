package app.ui.dialog

import android.content.DialogInterface
import android.view.View

/**
 * The positive button: runs the listener, if any, with BUTTON_POSITIVE, then dismisses the dialog.
 */
class PositiveClickListener(
    private val dialog: MessageDialog,
    private val listener: DialogInterface.OnClickListener?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        listener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
        dialog.dismiss()
    }
}
