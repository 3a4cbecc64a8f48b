package app.api

/**
 * Success side of [ApiCall.enqueue], called on the main thread with the converted body.
 */
abstract class ApiCallback {
    abstract fun onSuccess(response: Any?)
}
