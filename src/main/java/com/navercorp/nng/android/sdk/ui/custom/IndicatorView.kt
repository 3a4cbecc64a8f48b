package com.navercorp.nng.android.sdk.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.banner.base.BaseStackView
import com.navercorp.nng.android.sdk.R

/**
 * Page dots for the page in front: one dot per page, the current page's dot in the accent colour.
 * It shows only while that page is shown and has more than one page; with one page or none it
 * draws nothing.
 */
class IndicatorView(context: Context, attrs: AttributeSet?) : View(context, attrs),
    BaseStackView.PageChangeListener {

    var pageCount = 0
        private set
    var currentPage = 0
        private set
    private var shown = false

    private val density = resources.displayMetrics.density
    private val dotRadius = 3 * density
    private val dotGap = 8 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val currentColor = context.resources.getColor(R.color.nng_accent, null)
    private val otherColor = context.resources.getColor(R.color.nng_line, null)

    /** Not used: the dots move on onPageSelected. */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        currentPage = if (pageCount > 0) position % pageCount else 0
        invalidate()
    }

    /** Not used: the dots do not change while a swipe is settling. */
    override fun onPageStateChanged(state: Int) {}

    /** The pager reports its current page (w) and its number of pages (h). */
    override fun onPageSizeChanged(w: Int, h: Int) {
        pageCount = h
        onPageSelected(w)
        updateVisibility()
    }

    override fun onShown(shown: Boolean) {
        this.shown = shown
        updateVisibility()
    }

    private fun updateVisibility() {
        visibility = if (shown && pageCount > 1) VISIBLE else GONE
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (pageCount <= 1) {
            return
        }
        val step = dotRadius * 2 + dotGap
        var x = (width - (pageCount * step - dotGap)) / 2 + dotRadius
        val y = height / 2f
        for (page in 0 until pageCount) {
            paint.color = if (page == currentPage) currentColor else otherColor
            canvas.drawCircle(x, y, dotRadius, paint)
            x += step
        }
    }
}
