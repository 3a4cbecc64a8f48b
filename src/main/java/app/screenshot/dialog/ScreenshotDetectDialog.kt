/*
 * Shows a screenshot-detection popup whose write button reports back to the presenter. initContent
 * inflates the layout against the window's decor view and sets it as the content. It then looks up
 * the write button and wires it to WriteClickListener. findViews must run only after rootView is
 * assigned, because it searches inside that view.
 */
package app.screenshot.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.dialog.MvpDialog
import com.navercorp.nng.android.sdk.R

/** Screenshot detect dialog */
internal class ScreenshotDetectDialog(context: Activity) : MvpDialog<ImageParams, ImageParams.ConfirmListener>(context) {
    override fun initContent(savedInstanceState: Bundle?) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dlg_popup_screenshot_detect, window!!.decorView.rootView as ViewGroup, false)
        setContentView(rootView)
        findViews()
        writeImageView.setOnClickListener(WriteClickListener(this))
    }

    override fun onKeyboardVisibilityChanged(isOpen: Boolean, windowHeight: Int, statusBarHeight: Int, navigationBarHeight: Int, translate: Int) {

    }

    /**
     * The dialog dims the background behind it to 70 percent.
     */
    override val dimAmount: Float
        get() = 0.7f

    fun findViews() {
        writeImageView = rootView.findViewById(R.id.dlg_popup_screenshot_detect_write_iv)!!
    }

    lateinit var rootView: View
    lateinit var writeImageView: View
}
