package com.navercorp.nng.android.sdk.ui

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import app.board.ui.LoungeHelper
import app.ui.dialog.MessageDialog
import com.navercorp.nng.android.sdk.NNGLink
import com.nhn.android.naverlogin.OAuthLogin
import com.nhn.android.naverlogin.ui.OAuthLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.BoardRow
import stubs.server.FeedRow
import testsupport.LoungeTest

class WebViewFragmentTest : LoungeTest() {
    private fun topPage() = LoungeHelper.loungeDialog?.observer?.topRecord?.fragment as? WebViewFragment

    private var feedId = 0L

    @Before
    fun addFeed() {
        server.addBoard(BoardRow(id = 1, name = "자유"))
        feedId = server.addFeed(FeedRow(boardId = 1, title = "안녕"))
    }

    private fun openPage(): WebViewFragment {
        NNGLink.startFeed(activity, feedId)
        waitUntil { topPage() != null }
        return topPage()!!
    }
    private fun WebViewFragment.go(url: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
    private fun started() = shadowOf(activity).nextStartedActivity
    private fun install(pkg: String, scheme: String) {
        val pm = shadowOf(activity.packageManager)
        val component = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme(scheme)
        })
    }

    @Test
    fun thePageCloseLinkClosesThePopup() {
        val page = openPage()
        assertEquals("${server.baseUrl}lounges/$LOUNGE_ID/feeds/$feedId", shadowOf(page.webView).lastLoadedUrl)
        assertTrue(page.go("navergamesdk://closePage"))
        waitUntil { LoungeHelper.loungeDialog == null }
    }

    @Test
    fun closeLinksPopTheStackOrCloseTheSdk() {
        NNGLink.startBoard(activity, 1)
        val page = openPage()
        assertTrue(page.go("navergamesdk://closePage"))
        assertEquals(1, LoungeHelper.loungeDialog!!.observer.backStack.size)
        assertFalse(page.go("glink://other"))
        assertTrue(page.go("glink://close"))
        waitUntil { LoungeHelper.loungeDialog == null }
        assertTrue(openPage().go("https://game.naver.com/lounge/x#logout"))
        waitUntil { LoungeHelper.loungeDialog == null }
    }

    @Test
    fun webLinksStayInThePageGoOutsideOrFollowTheLoginRedirect() {
        val page = openPage()
        assertFalse(page.go("https://game.naver.com/sdk_lounge/feeds/1"))
        assertFalse(page.go("https://m.photoviewer.naver.com/view/1"))
        assertTrue(page.go("https://nid.naver.com/login/scheme.redirect?returl=https%3A%2F%2Fgame.naver.com%2Finapp_x"))
        assertEquals("https://game.naver.com/inapp_x", shadowOf(page.webView).lastLoadedUrl)
        assertNull(started())
        assertTrue(page.go("https://example.com/a"))
        assertEquals(Uri.parse("https://example.com/a"), started().data)
        assertTrue(page.go("https://game.naver.com/lounge/x"))
        assertEquals("game.naver.com", started().data!!.host)
    }

    @Test
    fun appLinksLaunchOutsideWhereSomeAppTakesThem() {
        val page = openPage()
        install("com.scanner", "zxing")
        assertTrue(page.go("intent://scan/#Intent;scheme=zxing;package=com.scanner;end"))
        started().let { assertEquals("com.scanner", it.`package`); assertEquals(Uri.parse("zxing://scan/"), it.data) }
        // without the app and without a store the page keeps the link; with a store it opens the app's store page
        assertFalse(page.go("intent://x#Intent;scheme=foo;package=com.missing;end"))
        install("com.store", "market")
        assertTrue(page.go("intent://x#Intent;scheme=foo;package=com.missing;end"))
        assertEquals(Uri.parse("market://details?id=com.missing"), started().data)
        assertTrue(page.go("market://details?id=com.game"))
        assertEquals(Uri.parse("market://details?id=com.game"), started().data)
        install("com.dialer", "tel")
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false)
        assertFalse(page.go("tel:0101234"))
        assertNull(started())
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        assertTrue(page.go("tel:0101234"))
        assertEquals(Uri.parse("tel:0101234"), started().data)
    }

    @Test
    fun loginLinksLogInThenReopenThePage() {
        val page = openPage()
        assertTrue(page.go("navergamesdk://login"))
        waitUntil { (ShadowDialog.getLatestDialog() as? MessageDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as MessageDialog).positiveButton.performClick()
        Robolectric.buildActivity(OAuthLoginActivity::class.java, started()).setup()
        waitUntil { topPage() != page }
        assertEquals(shadowOf(page.webView).lastLoadedUrl, shadowOf(topPage()!!.webView).lastLoadedUrl)
        assertEquals(1, LoungeHelper.loungeDialog!!.observer.backStack.size)

        OAuthLogin.getInstance().logout(null)
        val reopened = topPage()!!
        assertTrue(reopened.go("https://nid.naver.com/nidlogin.login?url=https%3A%2F%2Fgame.naver.com%2Finapp_y"))
        Robolectric.buildActivity(OAuthLoginActivity::class.java, started()).setup()
        waitUntil { topPage() != reopened }
        assertNotSame(reopened, topPage())
        assertEquals("https://game.naver.com/inapp_y", shadowOf(topPage()!!.webView).lastLoadedUrl)
    }
}
