/*
 * Logs a screenshot-write event, then passes the dialog and its ImageParams view model to the
 * presenter's onConfirm; viewModel must be non-null.
 */
package app.screenshot.dialog

import android.view.View
import app.analytics.Analytics
import app.analytics.TrackEvent

internal class WriteClickListener(private val dialog: ScreenshotDetectDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        Analytics.track(TrackEvent.SCREENSHOT_WRITE)
        dialog.presenter.onConfirm(dialog, dialog.viewModel!!)
    }
}
