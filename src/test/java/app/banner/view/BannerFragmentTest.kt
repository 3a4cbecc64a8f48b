package app.banner.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.board.ui.LoungeHelper
import app.ui.widget.RoundedImageView
import com.navercorp.nng.android.sdk.NNGLink
import com.navercorp.nng.android.sdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLog
import stubs.server.ApiError
import stubs.server.BannerRow
import testsupport.LoungeTest

class BannerFragmentTest : LoungeTest() {
    private fun home(vararg rows: BannerRow): BannerFragment {
        rows.forEach(server::addBanner)
        NNGLink.startHome(activity)
        waitUntil { LoungeHelper.loungeDialog?.contentView?.childCount == 1 }
        val fragment = LoungeHelper.loungeDialog!!.contentView.getChildAt(0) as BannerFragment
        waitUntil { fragment.recentBannerResponse != null || fragment.errorContainer?.visibility == View.VISIBLE }
        return fragment
    }

    @Test
    fun startHomeShowsRollingBannersLogsATapAndClosesOnTheCloseButton() {
        val fragment = home(BannerRow("ROLLING", "images/a.png", 7), BannerRow("ROLLING", "images/b.png", 8))
        val popup = LoungeHelper.loungeDialog!!
        assertTrue(popup.isShowing)
        assertEquals(View.VISIBLE, fragment.pagerContainer!!.visibility)
        assertEquals(View.GONE, fragment.listContainer!!.visibility)
        assertEquals(View.VISIBLE, popup.indicator.visibility)
        assertEquals(listOf("loaded"), heard)
        fun sceneLogs() = ShadowLog.getLogsForTag("Analytics").count { "screen HOME_BANNER" in it.msg }
        assertEquals(1, sceneLogs())
        host.pause().resume()
        assertEquals(1, sceneLogs())

        val pager = fragment.pagerContainer!!.getChildAt(0) as RecyclerView
        val exactly = View.MeasureSpec.EXACTLY
        pager.measure(View.MeasureSpec.makeMeasureSpec(800, exactly), View.MeasureSpec.makeMeasureSpec(400, exactly))
        pager.layout(0, 0, 800, 400)
        val holder = pager.findViewHolderForAdapterPosition(1) ?: pager.findViewHolderForAdapterPosition(0)
        (holder as BannerImageViewHolder).imageView.performClick()
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.contains("BANNER_CLICK") && it.msg.contains("template_type=HOME") })

        popup.findViewById<View>(R.id.close_btn).performClick()
        idle()
        assertNull(LoungeHelper.loungeDialog)
        assertEquals(listOf("loaded", "unloaded"), heard)
    }

    @Test
    fun eachGroupTypeFillsItsView() {
        val fragment = home(
            BannerRow("SINGLE_IMAGE", "images/s.png", 1),
            BannerRow("LIST", "images/l.png", 2),
            BannerRow("TEXT_LIST", "images/t.png", 3)
        )
        assertEquals(View.GONE, fragment.pagerContainer!!.visibility)
        assertEquals(View.VISIBLE, fragment.listContainer!!.visibility)
        val left = fragment.findViewById<ImageView>(R.id.left_container)
        assertEquals(server.baseUrl + "images/s.png", left.tag)
        val list = fragment.findViewById<FrameLayout>(R.id.right_container).getChildAt(0) as BannerListLayout
        (list.parent as FrameLayout).apply { removeView(list); addView(list) }
        assertEquals(1, list.childCount)
        assertEquals(
            listOf(2L to BannerAdapter.BannerViewType.LIST, 3L to BannerAdapter.BannerViewType.LIST),
            list.listAdapter.entries.map { it.item.feedId to it.type }
        )
        assertEquals(View.GONE, LoungeHelper.loungeDialog!!.indicator.visibility)
    }

    @Test
    fun aRoundedBannerClipsInsideItsPadding() {
        val view = RoundedImageView(activity).apply { setPadding(10, 20, 0, 0); layout(0, 0, 100, 100) }
        val clip = RectF()
        view.draw(object : Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            override fun clipPath(path: Path) = super.clipPath(path).also { path.computeBounds(clip, true) }
        })
        assertEquals(RectF(10f, 20f, 100f, 100f), clip)
    }

    @Test
    fun oneRollingBannerShowsNoIndicator() {
        val fragment = home(BannerRow("ROLLING", "images/a.png", 7))
        assertEquals(1, fragment.pagerContainer!!.listAdapter.itemCount)
        assertEquals(View.GONE, LoungeHelper.loungeDialog!!.indicator.visibility)
    }

    @Test
    fun retryAfterAServerErrorReloads() {
        server.failure = ApiError(500, 9999, "서버 오류입니다.")
        val fragment = home(BannerRow("ROLLING", "images/a.png", 7))
        val error = fragment.errorContainer!!
        assertEquals(View.VISIBLE, error.visibility)
        assertTrue(texts(error).contains("서버 오류입니다."))

        (error.touchables.first { it is android.widget.Button }).performClick()
        waitUntil { fragment.recentBannerResponse != null }
        assertEquals(View.GONE, error.visibility)
        assertEquals(1, fragment.pagerContainer!!.listAdapter.itemCount)
    }

    private fun texts(v: View): List<String> = when (v) {
        is android.widget.TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
