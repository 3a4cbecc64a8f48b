package app.core.common

/**
 * Connection settings of the HTTP client RequestFactory builds.
 */
enum class RequestOptions(val timeoutSeconds: Long) {
    DEFAULT(15)
}
