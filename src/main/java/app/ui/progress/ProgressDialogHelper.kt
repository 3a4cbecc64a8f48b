/*
 * Tracks the single shared progress popup. isVisible records that a popup is wanted, so a launcher
 * that has not run yet can see a later dismiss. progressRef holds the popup weakly once it has
 * been shown.
 */
package app.ui.progress

import app.core.common.util.log.Logger
import android.os.Handler
import android.os.Looper
import android.widget.PopupWindow
import java.lang.ref.WeakReference

object ProgressDialogHelper {
    val logger = Logger.create("ProgressDialogHelper")
    internal val handler = Handler(Looper.getMainLooper())

    var progressRef: WeakReference<PopupWindow>? = null

    var isVisible = false

    fun dismiss() {
        try {
            // Cleared first so that a launcher still waiting in the queue will not show the popup.
            isVisible = false
            if (progressRef != null && progressRef!!.get() != null && progressRef!!.get()!!.isShowing) {
                progressRef!!.get()!!.dismiss()
                progressRef = null
            }
        } catch (e: Exception) {
            logger.e(e)
        }
    }

    fun isShowing(): Boolean {
        return try {
            // A popup that has been requested but not yet shown counts as showing.
            if (isVisible) {
                return true
            }
            progressRef != null && progressRef!!.get() != null && progressRef!!.get()!!.isShowing
        } catch (e: Exception) {
            logger.e(e)
            false
        }
    }
}
