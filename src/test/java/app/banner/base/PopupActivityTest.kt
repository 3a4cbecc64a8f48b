package app.banner.base

import android.content.Intent
import android.widget.FrameLayout
import app.banner.view.BannerFragment
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.server.BannerRow
import testsupport.LoungeTest

class PopupActivityTest : LoungeTest() {

    private fun launch(type: String, url: String? = null) = Robolectric.buildActivity(PopupActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PopupActivity::class.java).putExtra("TYPE", type).putExtra("URL", url)).setup()
    private fun start(type: String, url: String? = null): PopupActivity = launch(type, url).get()

    @Test
    fun bannerTypeShowsTheBannerScreen() {
        server.addBanner(BannerRow("ROLLING", "images/a.png", 1))
        server.addBanner(BannerRow("ROLLING", "images/b.png", 2))
        val popup = start("banner")
        val banners = popup.contentView.getChildAt(0) as BannerFragment
        waitUntil { banners.recentBannerResponse != null }
        assertEquals(2, banners.pagerContainer!!.listAdapter.itemCount)
    }

    @Test
    fun theStackHearsPauseResumeAndDestroy() {
        server.addBanner(BannerRow("ROLLING", "images/a.png", 1))
        val popup = launch("banner")
        val banners = popup.get().contentView.getChildAt(0) as BannerFragment
        waitUntil { banners.recentBannerResponse != null }
        fun sceneLogs() = ShadowLog.getLogsForTag("Analytics").count { "HOME_BANNER" in it.msg }
        assertEquals(1, sceneLogs())
        popup.pause().resume()
        assertEquals(2, sceneLogs())
        popup.pause().stop().destroy()
        assertTrue(popup.get().viewStackManager.backStack.isEmpty())
        assertEquals(0, popup.get().contentView.childCount)
    }

    @Test
    fun popupTypeLoadsTheUrlAndBackAndCloseWork() {
        val url = server.baseUrl + "lounges/$LOUNGE_ID/feeds/1"
        val popup = start("popup", url)
        val page = popup.contentView.getChildAt(0) as WebViewFragment
        val web = shadowOf(page.webView)
        assertEquals(url, web.lastLoadedUrl)

        web.setCanGoBack(true)
        popup.backButton.performClick()
        assertEquals(1, web.goBackInvocations)
        assertFalse(popup.isFinishing)
        popup.closeButton.performClick()
        assertTrue(popup.isFinishing)
    }

    @Test
    fun unknownTypeShowsTheEmptyFrame() {
        val activity = start("nothing")

        assertNotNull(activity.findViewById(R.id.back_btn))
        assertNotNull(activity.findViewById(R.id.close_btn))
        assertNotNull(activity.findViewById(R.id.indicator))
        assertEquals(0, activity.findViewById<FrameLayout>(R.id.content_view).childCount)
    }
}
