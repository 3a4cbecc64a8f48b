/*
 * Shows rolling banners as a horizontal RecyclerView inside a FrameLayout. A PagerSnapHelper
 * settles each scroll on one whole item. When scrolling stops, the position of the first fully
 * visible item and the adapter's item count go to callback. setFullResponseData passes the banner
 * response to the adapter, and setViewPagerCallback turns an indicator's listener into that
 * callback.
 */
package com.navercorp.nng.android.sdk.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.banner.base.BaseStackView
import app.banner.view.BannerAdapter
import app.banner.view.BannerAdapter.BannerAdapterMode
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse

/**
 * Rolling banners, one page at a time: a horizontal list that snaps to whole pages. Every settled
 * page is reported to callback as (page, page count).
 */
class BannerViewPager(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    fun interface Callback {
        fun onPageChanged(position: Int, count: Int)
    }

    val listAdapter = BannerAdapter(BannerAdapterMode.PAGER)

    var callback: Callback? = null

    private val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

    init {
        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = listAdapter
        PagerSnapHelper().attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Only the idle state is reported, so a fling across several pages yields a single
                // report, for the page it settles on.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val position = layoutManager.findFirstCompletelyVisibleItemPosition()
                    // NO_POSITION comes back when no item is fully visible, for example with an
                    // empty adapter, and then nothing is reported.
                    if (position != RecyclerView.NO_POSITION) {
                        callback?.onPageChanged(position, listAdapter.itemCount)
                    }
                }
            }
        })
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Page changes go to the listener (an indicator) as onPageSizeChanged(page, page count).
     */
    fun setViewPagerCallback(listener: BaseStackView.PageChangeListener?) {
        // A null listener clears the callback, so page changes go nowhere.
        callback = listener?.let { Callback { position, count -> it.onPageSizeChanged(position, count) } }
    }

    fun setFullResponseData(response: BannerResponse) {
        listAdapter.bannerResponse = response
    }
}
