/*
 * Makes a fresh WebViewFragment for the holder's activity on each call; WebViewOpener passes it to
 * enqueueDialog.
 */
package app.board.ui

import android.app.Dialog
import com.navercorp.nng.android.sdk.ui.WebViewFragment

class WebViewDialogCreatorAlt(
    private val holder: WebViewOpener
) : (Dialog) -> WebViewFragment {
    override fun invoke(param: Dialog): WebViewFragment {
        return WebViewFragment(holder.activity)
    }
}
