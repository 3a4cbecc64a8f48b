package app.banner.view

import com.navercorp.nng.android.sdk.api.entity.community.BoardInfo

/**
 * What the join prompt of a members-only board goes on with. Joining (LoungeClickAction) tells the
 * user and then loads the board through callback; declining (MoveToAllBoardAction) moves to all
 * boards when showAll is set.
 */
class BoardJoinCallback(
    val fragment: FeedListFragment,
    val showAll: Boolean,
    val callback: (String, BoardInfo, Boolean) -> Unit,
    val targetInfo: BoardInfo,
    val isFavorite: Boolean
)
