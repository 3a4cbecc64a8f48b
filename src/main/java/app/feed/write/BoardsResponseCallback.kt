/*
 * Stores the fetched writable boards on the fragment and looks for the board whose id matches the
 * requested one. On a match it fills the adapter's board slot directly, or routes the choice
 * through a join prompt whose outcome runs BoardSelectLambda or BoardResetLambda.
 */
package app.feed.write

import com.navercorp.nng.android.sdk.api.entity.community.Boards
import app.api.ApiCallback
import app.board.ui.LoungeHelper

internal class BoardsResponseCallback(val request : BoardsFetchLambda)
    : ApiCallback() {
    override fun onSuccess(response: Any?) {
        request.fragment.writeableBoards = (response as Boards).writableBoards
        request.fragment.writeableBoards?.forEach {
            // The size check keeps get(TYPE_BOARD) in range. With no adapter, the count falls back
            // to 0 and every board is skipped.
            if(it.board?.boardId == request.boardId
                && (request.fragment.adapter?.items?.size ?: 0) > request.fragment.TYPE_BOARD){
                val content = request.fragment.adapter?.items?.get(request.fragment.TYPE_BOARD)
                if(content is FeedWriteFragment.BoardContent ) {
                    // Boards that require membership ask non-members to join first
                    if(it.board?.joinToWrite == true && LoungeHelper.currentUser?.status != "JOIN"){
                        // Selection is deferred to the join prompt: the select action fills the
                        // slot with this board, and the reset action clears it.
                        LoungeHelper.actions.joinLounge(
                            "라운지에 가입해야 글을 쓸 수 있는 게시판입니다. 가입하시겠습니까?",
                            BoardSelectLambda(it,this),
                            BoardResetLambda(this)
                        )
                    } else {
                        val boardContent = request.fragment.adapter?.items?.get(request.fragment.TYPE_BOARD)
                        (boardContent as FeedWriteFragment.BoardContent).boardName = it.board.name
                        boardContent.boardId = it.board.boardId
                        request.fragment.adapter?.notifyDataSetChanged()
                    }
                }
            }


        }

    }
}
