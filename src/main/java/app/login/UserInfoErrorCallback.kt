/*
 * Lets the base error handler process the failed request first, then reports false to the waiting
 * callback.
 */
package app.login

import app.api.error.ApiErrorHandler

internal class UserInfoErrorCallback(private val callback: (Boolean) -> Unit) : ApiErrorHandler() {
    override fun onError(httpCode: Int, errorCode: Int, errorMessage: String) {
        super.onError(httpCode, errorCode, errorMessage)
        callback.invoke(false)
    }
}
