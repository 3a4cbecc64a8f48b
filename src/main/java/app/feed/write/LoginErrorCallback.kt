package app.feed.write

import app.api.error.ApiErrorHandler

/**
 * Adds nothing to ApiErrorHandler; every error goes to the base handling unchanged.
 */
internal class LoginErrorCallback : ApiErrorHandler() {
    override fun onError(errorCode: Int, subErrorCode: Int, errorMessage: String) {
        super.onError(errorCode, subErrorCode, errorMessage)
    }
}
