/*
 * Tests two NNGLink entry points against the server that LoungeTest starts: opening the banner
 * feed, and closing the SDK while the popup shows.
 */
package com.navercorp.nng.android.sdk

import app.board.ui.LoungeHelper
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.server.BannerRow
import testsupport.LoungeTest

class NNGLinkTest : LoungeTest() {

    @Test
    fun startBannerFeedOpensTheFirstFeedLinkBannersPage() {
        // With two FEED_LINK banners, the first one (feed 5) must be opened, and the ROLLING
        // banner is not used.
        server.addBanner(BannerRow("ROLLING", "images/a.png", 1))
        server.addBanner(BannerRow("FEED_LINK", "images/b.png", 5))
        server.addBanner(BannerRow("FEED_LINK", "images/c.png", 6))
        NNGLink.startBannerFeed(activity)
        // Banners arrive from the server on another thread, so the test waits until the popup's
        // content holds one page.
        waitUntil { LoungeHelper.loungeDialog?.contentView?.childCount == 1 }
        val page = LoungeHelper.loungeDialog!!.contentView.getChildAt(0) as WebViewFragment
        assertEquals(server.baseUrl + "lounges/$LOUNGE_ID/feeds/5", shadowOf(page.webView).lastLoadedUrl)
    }

    @Test
    fun finishSdkClosesThePopupAndTheListenerHearsIt() {
        NNGLink.startHome(activity)
        waitUntil { LoungeHelper.loungeDialog?.isShowing == true }
        val popup = LoungeHelper.loungeDialog!!
        NNGLink.finishSdk()
        idle()
        assertEquals(false, popup.isShowing)
        assertNull(LoungeHelper.loungeDialog)
        // The listener set in LoungeTest must have heard exactly one load, then one unload.
        assertEquals(listOf("loaded", "unloaded"), heard)
    }
}
