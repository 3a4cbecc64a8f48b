/*
 * Passes a FragmentInitializer for the fragment and a DialogDismissListener to the lounge dialog's
 * observer through runWhenStarted, then shows the dialog if it is hidden and has a window.
 */
package app.board.ui

import app.banner.base.FramePopup
import com.navercorp.nng.android.sdk.ui.WebViewFragment

class ShowWebViewDialog(
    private val fragment: WebViewFragment,
    val callback: () -> Unit
) : () -> Unit {
    override fun invoke() {
        val listener = DialogDismissListener(this)
        val dialog: FramePopup? = LoungeHelper.loungeDialog

        if (dialog != null) {
            dialog.observer.runWhenStarted(FragmentInitializer(dialog, fragment, listener))

            if (!dialog.isShowing) {
                if (dialog.window != null) {
                    dialog.show()
                }
            }
        }
    }
}
