/*
 * Records the activity as current and opens url through a WebViewOpener on its non-login path,
 * posting it to uiHandler when called off the main thread.
 */
package app.board.ui

import android.app.Activity
import android.os.Looper

class OpenUrlOnUi(
    private val activity: Activity
) : (String) -> Unit {
    override fun invoke(url: String) {
        LoungeHelper.currentActivity = activity
        val opener = WebViewOpener(false, activity, url)

        // With mainThreadEnabled false, nothing is opened at all.
        if (LoungeHelper.mainThreadEnabled) {
            val thread: Thread = Thread.currentThread()
            val mainLooper: Looper = Looper.getMainLooper()

            // the opener must run on the UI thread
            if (thread != mainLooper.thread) {
                LoungeHelper.uiHandler.post(InvokeRunnable(opener))
            } else {
                opener()
            }
        }
    }
}
