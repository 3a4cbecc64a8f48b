/*
 * Shows a dialog that copies its host activity's window flags and immersive system UI settings,
 * with a transparent background and dimmed surroundings. show() first finds the Activity behind
 * the context, adjusts the dialog window from it, then calls Dialog.show() and only then makes the
 * window focusable. Without a host Activity, the window is shown without these changes.
 */
package app.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.view.WindowManager
import app.util.device.NavBarUtil
import com.navercorp.nng.android.sdk.R

/**
 * 전체 화면 dialog
 */
open class FullScreenDialog(context: Context) :
    Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun show() {
        window?.let { dialogWindow ->
            val hostActivity: Activity? =
                context.let {
                    // Unwraps one level: a themed or plain ContextWrapper whose base is an
                    // Activity, else the context itself if it is an Activity, else null.
                    when {
                        it is ContextThemeWrapper && it.baseContext is Activity -> it.baseContext as Activity
                        it is ContextWrapper && it.baseContext is Activity -> it.baseContext as Activity
                        else -> it as? Activity
                    }
                }
            hostActivity?.let { activity ->
                val activityWindow = activity.window
                val wlp = dialogWindow.attributes
                // Assignment replaces the dialog's own flags with these three plus every flag the
                // activity window carries.
                wlp.flags =
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND or
                        activityWindow.attributes.flags
                // Animation on dialog
                wlp.windowAnimations = R.style.CustomDialog_Animation
                dialogWindow.attributes = wlp

                if (NavBarUtil.hasNavigationBar())
                    dialogWindow.navigationBarColor = Color.TRANSPARENT

                // The window is neither resized nor panned when the soft keyboard opens.
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

                // transparent background
                dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // set the same system ui flag as activity for navigation bar
                var decorFlags = activityWindow.decorView.systemUiVisibility
                decorFlags = decorFlags or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                decorFlags = decorFlags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                decorFlags = decorFlags or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                // not focusable until shown; cleared after super.show()
                dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                // set decor view the same system ui flag
                dialogWindow.decorView.systemUiVisibility = decorFlags
            }
        }
        // The window is added while still not focusable, with the copied system UI flags already
        // on its decor view; focus is allowed only afterwards.
        super.show()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }
}
