/*
 * Opens a board's web view: it builds the web-view call from the repository held in callRef,
 * records the activity as current, and runs a WebViewOpener on the main thread.
 */
package app.board.ui

import android.app.Activity
import android.os.Looper
import app.api.repository.BoardRepository
import kotlin.jvm.internal.Ref

class OpenWebViewAction(private val callRef: Ref.ObjectRef<*>, private val activity: Activity, private val boardId: Long, private val enabled: Boolean) : () -> Unit {
    override fun invoke() {
        val call = (callRef.element as BoardRepository).createWebViewCall(activity, boardId)
        val url = call.url
        LoungeHelper.currentActivity = activity
        val opener = WebViewOpener(enabled, activity, url)
        // When mainThreadEnabled is false, nothing is opened; callers off the main thread post to
        // uiHandler instead of running directly.
        if (LoungeHelper.mainThreadEnabled) {
            if (Thread.currentThread() != Looper.getMainLooper().thread) {
                LoungeHelper.uiHandler.post(InvokeRunnable(opener))
            } else {
                opener.invoke()
            }
        }
    }
}
