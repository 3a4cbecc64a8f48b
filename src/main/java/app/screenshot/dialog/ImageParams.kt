/*
 * Holds an image URL and declares the confirm callback that a screenshot dialog's presenter
 * implements.
 */
package app.screenshot.dialog

import android.content.DialogInterface
import app.ui.dialog.DialogPresenter

internal class ImageParams(imageUrl: String) {

    internal interface ConfirmListener : DialogPresenter {
        fun onConfirm(dialog: DialogInterface?, params: ImageParams)
    }
}
