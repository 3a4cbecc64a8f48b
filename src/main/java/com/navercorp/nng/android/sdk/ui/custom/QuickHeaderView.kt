package com.navercorp.nng.android.sdk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.navercorp.nng.android.sdk.R

/**
 * List header that slides away while the list scrolls down and comes back while it scrolls up.
 */
class QuickHeaderView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        setBackgroundColor(context.resources.getColor(R.color.nng_background, null))
    }

    /**
     * Add to the list: moves the header by each scroll step, between fully shown and fully
     * hidden. At the top of the list the header is always fully shown.
     */
    val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            translationY = if (recyclerView.canScrollVertically(-1)) {
                (translationY - dy).coerceIn(-height.toFloat(), 0f)
            } else {
                0f
            }
        }
    }
}
