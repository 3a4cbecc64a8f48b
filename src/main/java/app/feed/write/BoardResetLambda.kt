/*
 * Clears the adapter's board slot by setting an empty name and id zero, then refreshes the list so
 * the cleared board shows.
 */
package app.feed.write

internal class BoardResetLambda(val listener: BoardsResponseCallback) : (() -> Unit){
    override fun invoke() {
        val content = listener.request.fragment.adapter
            ?.items?.get(listener.request.fragment.TYPE_BOARD)
        (content as FeedWriteFragment.BoardContent).boardName = ""
        content.boardId = 0
        listener.request.fragment.adapter?.notifyDataSetChanged()
    }
}
