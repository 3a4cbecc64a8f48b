package app.board.ui

import app.api.ApiCallback
import app.core.common.util.log.Logger

/**
 * Logs that the game id was posted.
 */
class GameIdSuccessCallback : ApiCallback() {
    override fun onSuccess(response: Any?) {
        logger.log("game id posted")
    }

    companion object {
        private val logger = Logger.create("GameIdSuccessCallback")
    }
}
