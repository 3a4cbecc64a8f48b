/*
 * When a lounge is selected, loads the fragment's boards, then shows the joined dialog with the
 * lounge name (empty if none). The dialog's action opens the lounge dialog for the fragment's
 * boardId.
 */
package app.banner.view

import android.app.Activity
import app.board.ui.LoungeHelper
import com.navercorp.nng.android.sdk.api.entity.community.SimpleLounge

internal class LoungeSelectHandler(
	private val activity: Activity,
	private val fragment: FeedListFragment,
	private val enabled: Boolean
) : (SimpleLounge) -> Unit {
	override fun invoke(lounge: SimpleLounge) {
		fragment.loadBoards {
			fragment.showJoinedDialog(lounge.name() ?: "") {
				LoungeHelper.actions.showLoungeDialog(activity, channelId = fragment.boardId)
			}
		}
	}
}
