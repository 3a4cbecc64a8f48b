/*
 * A Dialog built with a caller-chosen theme resource that also declares itself a dismiss listener.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface

class PlaceholderDialog(
    context: Context, themeResId: Int)
    : Dialog(context, themeResId),
    DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        TODO("Not yet implemented")
    }
}
