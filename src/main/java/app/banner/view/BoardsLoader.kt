package app.banner.view

import app.board.ui.LoungeHelper
import app.api.ApiCallback
import app.api.repository.BoardRepository
import app.api.error.ApiErrorHandler
import com.navercorp.nng.android.sdk.api.entity.community.Boards

/**
 * The boards are requested at invoke time, with the activity current then.
 */
internal class BoardsLoader(
        private val owner: FeedListFragment,
        private val repository: BoardRepository,
        private val page: Int,
        private val refresh: Boolean
) : () -> Unit {
	// Sends nothing when there is no activity or no request to send
	override fun invoke() {
		val activity = LoungeHelper.currentActivity
		if (activity != null) {
			val request = repository.fetchBoards(activity)
			if (request != null) {
				request.enqueue(
                    object : ApiCallback() {
					override fun onSuccess(entity: Any?) {
						val boards = entity as Boards
						owner.boards = boards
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
			}
		}
	}
}
