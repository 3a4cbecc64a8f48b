/*
 * Queues a feed-list dialog identified by messageId, with content built by DialogFactory.
 */
package app.board.ui

import android.app.Activity

class ShowFeedListDialogAction(val activity: Activity, val messageId: Int) : () -> Unit {
    override fun invoke() {
        LoungeHelper.DialogState.presenter.enqueueDialog(activity, messageId, DialogFactory(this))
    }
}
