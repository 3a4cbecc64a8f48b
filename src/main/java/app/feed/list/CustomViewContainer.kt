package app.feed.list

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * The layer a host lays over its pages for a page's full-screen view.
 */
object CustomViewContainer {
    val layoutParams: ViewGroup.LayoutParams = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )

    /** Black, and takes every touch so none reaches the pages below. */
    class CustomLayout(context: Context) : FrameLayout(context) {
        init {
            setBackgroundColor(Color.BLACK)
            isClickable = true
        }
    }
}
