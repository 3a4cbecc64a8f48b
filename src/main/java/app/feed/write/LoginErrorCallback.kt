/*
 * Error handler enqueued with the board fetch; it only forwards to ApiErrorHandler's default
 * handling.
 */
package app.feed.write

import app.api.error.ApiErrorHandler

internal class LoginErrorCallback : ApiErrorHandler() {
    override fun onError(httpCode: Int, errorCode: Int, errorMessage: String) {
        super.onError(httpCode, errorCode, errorMessage)
    }
}
