/*
 * A Runnable that shows the progress popup for an activity if it is still wanted. It builds a
 * ProgressDialog and shows it centered over the window of the newest BaseDialog registered with
 * the activity's UploadFragment; if there is no such dialog, nothing is shown. Afterwards the
 * popup is recorded in ProgressDialogHelper.
 */
package app.ui.progress

import android.app.Activity
import android.view.Gravity
import android.view.View
import app.banner.base.BaseDialog
import app.banner.base.UploadFragment
import java.lang.ref.WeakReference

class ProgressDialogLauncher(
    private val activity: Activity,
    private val cancelable: Boolean,
    private val listener: View.OnClickListener?
) : Runnable {

    override fun run() {
        // Does nothing if the activity is finishing or ProgressDialogHelper.dismiss has already
        // cleared isVisible.
        if (!activity.isFinishing && ProgressDialogHelper.isVisible) {
            try {
                val dialog = ProgressDialog(activity, cancelable)
                dialog.clickListener = listener
                val fragmentManager = activity.fragmentManager
                val fragment =
                    fragmentManager.findFragmentByTag(UploadFragment.LIFECYCLE_FRAGMENT_TAG)
                if (fragment is UploadFragment) {
                    val lifecycleObservers = fragment.lifecycleObservers
                    if (lifecycleObservers.isNotEmpty()) {
                        val last = lifecycleObservers.last()
                        if (last is BaseDialog) {
                            val window = last.window
                            if (window != null) {
                                val decorView = window.decorView
                                dialog.showAtLocation(decorView.rootView, Gravity.CENTER, 0, 0)
                            }
                        }
                    }
                }
                // The reference is stored even when no dialog window was found; isShowing then
                // falls back on the popup's own isShowing.
                ProgressDialogHelper.progressRef = WeakReference(dialog)
            } catch (e: Exception) {
                // If showing fails, the flag is reset so that isShowing reports false.
                ProgressDialogHelper.isVisible = false
                ProgressDialogHelper.logger.e(e)
            }
        }
    }
}
