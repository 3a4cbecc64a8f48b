package app.api.error

import app.core.common.util.log.Logger

/**
 * Error side of ApiCall.enqueue, called on the main thread. [httpCode] and [errorCode] are the HTTP
 * status and the server's "errorCode" (-1 when absent); a network failure reports -1 for both.
 * Subclasses call super to keep the log line.
 */
open class ApiErrorHandler {
    open fun onError(httpCode: Int, errorCode: Int, errorMessage: String) {
        logger.log("onError http=%s errorCode=%s message=%s", httpCode, errorCode, errorMessage)
    }

    companion object {
        private val logger = Logger.create("ApiErrorHandler")
    }
}
