/*
 * A FrameLayout that shows banner rows in a vertical RecyclerView, with bottom spacing under each
 * row. The adapter exists from construction, so callers can fill it and set the response before
 * attach. The RecyclerView that displays the adapter is only created on attach.
 */
package app.banner.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.banner.view.BannerAdapter.BannerAdapterMode
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse

internal class BannerListLayout(context: Context) : FrameLayout(context) {
	/**
	 * Public and reassignable, but the RecyclerView keeps the adapter that was held at the first
	 * attach.
	 */
	var listAdapter = BannerAdapter(BannerAdapterMode.BANNER)

	/**
	 * The RecyclerView is built on the first attach, wired to listAdapter; a later attach keeps it.
	 */
	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		if (childCount > 0) return

		val spacing = context.resources.getDimensionPixelSize(R.dimen.nng_spacing)
		val recyclerView = RecyclerView(context).apply {
			this.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
			this.adapter = listAdapter
			addItemDecoration(BottomSpacingDecoration(spacing))
		}

		val layoutParams = LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT
		)
		addView(recyclerView, layoutParams)
	}

	fun setFullResponseData(response: BannerResponse) {
		listAdapter.bannerResponse = response
	}

	// Leaves the given spacing below every list item
	class BottomSpacingDecoration(val spacing: Int) : RecyclerView.ItemDecoration() {
		override fun getItemOffsets(
				outRect: Rect,
				view: View,
				parent: RecyclerView,
				state: RecyclerView.State
		) {
			super.getItemOffsets(outRect, view, parent, state)
			outRect.bottom = spacing
		}
	}
}
