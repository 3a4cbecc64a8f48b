/*
 * Writes the captured board's name and id into the adapter's board slot and refreshes the list.
 * The lounge argument passed to invoke is never read.
 */
package app.feed.write

import com.navercorp.nng.android.sdk.api.entity.community.Board
import com.navercorp.nng.android.sdk.api.entity.community.SimpleLounge

internal class BoardSelectLambda(
    val board: Board,
    val listener: BoardsResponseCallback
) : ((SimpleLounge) -> Unit) {
    override fun invoke(lounge: SimpleLounge) {
        val content = listener.request.fragment.adapter
            ?.items?.get(listener.request.fragment.TYPE_BOARD)
        (content as FeedWriteFragment.BoardContent).boardName = board.board.name
        content.boardId = board.board.boardId
        listener.request.fragment.adapter?.notifyDataSetChanged()
    }
}
