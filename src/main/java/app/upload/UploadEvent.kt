package app.upload

/**
 * Events the upload service broadcasts about a post.
 */
class UploadEvent {
    /** Sent as the "broadType" extra; receivers branch on it. */
    enum class BroadType {
        STARTED, DISMISS, POSTED, FAILED
    }
}
