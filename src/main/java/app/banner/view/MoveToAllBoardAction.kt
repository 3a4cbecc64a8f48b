package app.banner.view

import app.util.device.ToastHelper
import com.navercorp.nng.android.sdk.api.entity.community.allBoard
import com.navercorp.nng.android.sdk.api.entity.community.allBoardName

class MoveToAllBoardAction(val owner:BoardJoinCallback) : () -> Unit {
    override fun invoke() {
        owner.run {
            // Does nothing when showAll is false. Otherwise the board id is reset to 0 before the
            // callback loads the all-board name and info.
            if (showAll) {
                fragment.boardId = FeedListFragment.ALL_BOARDS_ID
                callback.invoke(allBoardName(), allBoard(), true)
                ToastHelper.show("전체게시판으로 이동합니다.")
            }
        }
    }
}
