package app.board.ui

import app.api.error.ApiErrorHandler

/**
 * The game id could not be posted; the base handler logs it.
 */
class GameIdErrorCallback : ApiErrorHandler() {
    override fun onError(httpCode: Int, errorCode: Int, errorMessage: String) {
        super.onError(httpCode, errorCode, errorMessage)
    }
}
