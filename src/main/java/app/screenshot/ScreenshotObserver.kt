package app.screenshot

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler

/**
 * Passes every changed MediaStore image uri to the detector, which decides whether it is a
 * screenshot.
 */
class ScreenshotObserver(
    private val detector: ScreenshotDetector,
    handler: Handler
) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean, uri: Uri?) {
        if (uri != null) {
            detector.onImageAdded(uri)
        }
    }
}
