/*
 * Error handler for board requests: it shows a deleted-or-not-found toast for every error, then
 * defers to the base handling.
 */
package app.board.ui

import app.api.error.ApiErrorHandler
import app.util.device.ToastHelper

class PostNotFoundCallback : ApiErrorHandler() {
    override fun onError(httpCode: Int, errorCode: Int, errorMessage: String) {
        ToastHelper.show("글이 삭제되었거나 찾을 수 없습니다.")
        super.onError(httpCode, errorCode, errorMessage)
    }
}
