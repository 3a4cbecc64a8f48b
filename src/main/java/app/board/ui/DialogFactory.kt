/*
 * Supplies the dialog content for ShowFeedListDialogAction: a new FeedListFragment on that
 * action's activity.
 */
package app.board.ui

import android.app.Dialog
import app.banner.view.FeedListFragment

class DialogFactory(private val owner: ShowFeedListDialogAction) : (Dialog) -> FeedListFragment {
    override fun invoke(dialog: Dialog): FeedListFragment {
        return FeedListFragment(owner.activity)
    }
}
