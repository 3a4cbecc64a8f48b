/*
 * A full-screen popup that shows a progress layout, in a cancelable or a blocking mode chosen when
 * it is built. Cancelable mode has a transparent background, and a tap on the background view or
 * outside the window dismisses it. Blocking mode has a tinted background and is set not touchable,
 * so it does not handle those touches. Every dismissal, whatever causes it, is passed to
 * clickListener together with the content view.
 */
package app.ui.progress

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import app.util.device.NavBarUtil
import com.navercorp.nng.android.sdk.R

internal class ProgressDialog(
    context: Context,
    cancelable: Boolean
) : PopupWindow(context) {
    /**
     * It is read when the popup is dismissed, so setting it any time before then is enough.
     */
    var clickListener: View.OnClickListener? = null

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.common_dialog_progress, null)
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.MATCH_PARENT
        setOnDismissListener { clickListener?.onClick(contentView) }
        val color = if (cancelable) ColorDrawable(Color.TRANSPARENT) else ColorDrawable(Color.parseColor("#b3000000"))
        setBackgroundDrawable(color)

        animationStyle = R.style.CustomDialog_Animation

        if (cancelable) {
            isTouchable = true
            isOutsideTouchable = true
        } else {
            isTouchable = false
            isOutsideTouchable = false
        }

        // Puts the popup in the last sub-window layer. It does this directly when NavBarUtil
        // allows it, and otherwise calls the first public PopupWindow method with that name by
        // reflection; if that call fails, the error is only printed and the default layer stays.
        if (NavBarUtil.supportsWindowLayoutType()) {
            windowLayoutType = WindowManager.LayoutParams.LAST_SUB_WINDOW
        } else {
            // setWindowLayoutType is looked up by reflection where it cannot be called directly
            val methods = PopupWindow::class.java.methods
            for (method in methods) {
                if (method.name == "setWindowLayoutType") {
                    try {
                        method.invoke(
                            this,
                            WindowManager.LayoutParams.LAST_SUB_WINDOW
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    break
                }
            }
        }

        contentView.findViewById<View>(R.id.progress_bg).setOnClickListener {
            if (cancelable) {
                dismiss()
            }
        }

        // ACTION_OUTSIDE is consumed and dismisses the popup only in cancelable mode; every other
        // event is passed on.
        setTouchInterceptor { _, event ->
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                if (cancelable) {
                    dismiss()
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }
    }
}
