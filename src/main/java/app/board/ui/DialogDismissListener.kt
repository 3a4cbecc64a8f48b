package app.board.ui

import app.banner.base.BaseStackView

/**
 * Handed to the web page through runOrDefer, so the owner's callback runs once the page is attached.
 */
class DialogDismissListener(private val owner: ShowWebViewDialog) : BaseStackView.Callback {
    override fun onPendingRun() {
        owner.callback()
    }
}
