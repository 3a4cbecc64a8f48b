package app.board.ui

import android.app.Activity
import com.navercorp.nng.android.sdk.ui.WebViewFragment

class WebViewOpener(
    private val isLogin: Boolean,
    val activity: Activity,
    private val url: String?
) : () -> Unit {
    override fun invoke() {
        // isLogin selects presenter.showDialog (replace) or presenter.enqueueDialog (push). Both pass the same activity and url.
        if (isLogin) {
            val presenter = LoungeHelper.DialogState.presenter

            // The show path uses WebViewDialogCreator. Both creators build the fragment from this
            // opener's activity.
            val dialogCreator: (android.app.Dialog) -> WebViewFragment = WebViewDialogCreator(this)
            presenter.showDialog(activity, url, dialogCreator)
        } else {
            val presenter = LoungeHelper.DialogState.presenter

            // The enqueue path uses WebViewDialogCreatorAlt, which behaves the same as
            // WebViewDialogCreator.
            val dialogCreator: (android.app.Dialog) -> WebViewFragment = WebViewDialogCreatorAlt(this)
            presenter.enqueueDialog(activity, url, dialogCreator)
        }
    }
}
