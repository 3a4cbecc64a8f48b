package app.ui.dialog

import android.content.DialogInterface

/**
 * Presenter of an MvpDialog; hears when its dialog is dismissed.
 */
interface DialogPresenter {
    fun onDismiss(dialog: DialogInterface?)
}
