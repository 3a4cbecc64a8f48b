package app.banner.view

import app.board.ui.LoungeHelper
import app.network.ApiCallback
import app.network.board.BoardRepository
import app.network.error.ApiErrorHandler
import com.navercorp.nng.android.sdk.api.entity.community.Boards
import kotlin.jvm.internal.Ref

/**
 * The repository is read from ref at invoke time, so the current element is the one used.
 */
internal class BoardsLoader(
        private val owner: BoardFragment,
        private val ref: Ref.ObjectRef<BoardRepository>,
        private val page: Int,
        private val refresh: Boolean
) : () -> Unit? {
	// Returns null when there is no activity or no request to send
	override fun invoke(): Unit? {
		val activity = LoungeHelper.currentActivity
		if (activity != null) {
			val request = ref.element.load(activity)
			if (request != null) {
				request.enqueue(
                    object : ApiCallback() {
					override fun onSuccess(entity: Any?) {
						val boards = entity as Boards
						owner.setBoards(boards)
						// Boards are stored before the page is selected.
						owner.selectBoard(page, refresh)
					}
				},
                    object : ApiErrorHandler() {
					override fun onError(statusCode: Int, errorCode: Int, errorMessage: String) {
						super.onError(statusCode, errorCode, errorMessage)
						// Only the error path clears the loading flag here.
						owner.onBoardLoading.set(false)
						owner.showError(true, errorMessage)
					}
				}
            )
				return Unit
			}
		}
		return null
	}
}
