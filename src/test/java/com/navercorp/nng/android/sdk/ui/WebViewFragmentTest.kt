/*
 * Tests how WebViewFragment's WebViewClient handles the URLs a lounge page navigates to: close
 * links, web links, app links, and login and logout links. Each test opens a feed page through
 * NNGLink.startFeed and then passes URLs to shouldOverrideUrlLoading through go. A true result
 * means the fragment took the URL over; false lets the WebView load it. Activities that get
 * started are read from the host activity's shadow, installed apps are faked through the package
 * manager's shadow, and the login screen runs when its started intent is built into an activity.
 */
package com.navercorp.nng.android.sdk.ui

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager.FEATURE_TELEPHONY
import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import app.board.ui.LoungeHelper
import app.ui.dialog.MessageDialog
import com.navercorp.nng.android.sdk.NNGLink
import com.navercorp.nng.android.sdk.api.entity.community.SimpleUser
import com.nhn.android.naverlogin.OAuthLogin
import com.nhn.android.naverlogin.data.OAuthLoginState.NEED_LOGIN
import com.nhn.android.naverlogin.ui.OAuthLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.BoardRow
import stubs.server.FeedRow
import testsupport.LoungeTest

class WebViewFragmentTest : LoungeTest() {
    /**
     * The fragment on top of the popup's back stack, or null while no popup or no web page is on
     * top.
     */
    private fun topPage() = LoungeHelper.loungeDialog?.observer?.topRecord?.fragment as? WebViewFragment
    private fun openPage(): WebViewFragment {
        // Board 1 and its feed are added only while the server has no feeds. As the first feed it
        // gets id 1, so a second openPage in the same test reuses it.
        if (server.feeds.isEmpty()) server.addBoard(BoardRow(id = 1, name = "자유")).also { server.addFeed(FeedRow(boardId = 1)) }
        NNGLink.startFeed(activity, 1)
        waitUntil { topPage() != null }
        return topPage()!!
    }
    /**
     * Runs url through the page's WebViewClient; the result says whether the page took the URL
     * over instead of loading it.
     */
    private fun WebViewFragment.go(url: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
    /**
     * Robolectric removes the intent it returns from its queue, so each call sees only activities
     * started since the previous call, or null.
     */
    private fun started() = shadowOf(activity).nextStartedActivity
    private fun closed() = waitUntil { LoungeHelper.loungeDialog == null }
    /**
     * Registers a fake app whose activity accepts browsable VIEW intents for scheme, so URLs with
     * that scheme resolve to it.
     */
    private fun install(pkg: String, scheme: String) = shadowOf(activity.packageManager).run {
        val app = ComponentName(pkg, "$pkg.Main")
        addActivityIfNotPresent(app)
        addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme(scheme)
        })
    }

    @Test
    fun thePageLoadsAndItsCloseLinkClosesThePopup() {
        val page = openPage()
        // The page loads the feed's page from the test server, under the lounge id.
        assertEquals("${server.baseUrl}lounges/$LOUNGE_ID/feeds/1", shadowOf(page.webView).lastLoadedUrl)
        val back = LoungeHelper.loungeDialog!!.backButton
        // With no history behind the page, the back button stays hidden.
        assertEquals(View.GONE, back.visibility)
        // Two history entries and a finished page load are expected to make the back button
        // visible.
        shadowOf(page.webView).apply { pushEntryToHistory("a"); pushEntryToHistory("b"); performSuccessfulPageLoadClientCallbacks() }
        page.webView.loadUrl("b")
        idle()
        assertEquals(View.VISIBLE, back.visibility)
        val popup = LoungeHelper.loungeDialog!!
        // Handling closePage on the only page closes the whole popup, and the popup's keyboard
        // detector must then stop showing.
        assertTrue(page.go("navergamesdk://closePage"))
        closed()
        assertFalse(popup.keyboardDetector.isShowing)
    }

    @Test
    fun closeLinksPopTheStackOrCloseTheSdk() {
        // The board page opened first makes the feed page the second entry, so closePage only pops
        // back to one entry.
        NNGLink.startBoard(activity, 0)
        val page = openPage()
        assertTrue(page.go("navergamesdk://closePage"))
        assertEquals(1, LoungeHelper.loungeDialog!!.observer.backStack.size)
        // An unknown glink link is left to the WebView, while the glink close link closes the SDK,
        // and so does a lounge URL ending in a logout fragment.
        assertFalse(page.go("glink://other"))
        assertTrue(page.go("glink://close"))
        closed()
        assertTrue(openPage().go("https://game.naver.com/lounge/x#logout"))
        closed()
    }

    @Test
    fun webLinksStayInThePageGoOutsideOrFollowTheLoginRedirect() {
        val page = openPage()
        // A lounge page under the SDK's own path stays inside the WebView.
        assertFalse(page.go("https://game.naver.com/sdk_lounge/feeds/1"))
        // A login redirect link is handled by loading its decoded returl in the same WebView, and
        // no activity is started.
        assertTrue(page.go("https://nid.naver.com/login/scheme.redirect?returl=https%3A%2F%2Fgame.naver.com%2Finapp_x"))
        assertEquals("https://game.naver.com/inapp_x", shadowOf(page.webView).lastLoadedUrl)
        assertNull(started())
        // Other sites, and lounge pages outside the SDK path, are handed to an outside VIEW
        // activity.
        assertTrue(page.go("https://example.com/a"))
        assertEquals(Uri.parse("https://example.com/a"), started().data)
        assertTrue(page.go("https://game.naver.com/lounge/x"))
        assertEquals("game.naver.com", started().data!!.host)
    }

    @Test
    fun appLinksLaunchOutsideWhereSomeAppTakesThem() {
        val page = openPage()
        install("com.scanner", "zxing")
        // An intent URL is launched when its package is installed; with a missing package the URL
        // is not handled and nothing starts.
        assertTrue(page.go("intent://scan/#Intent;scheme=zxing;package=com.scanner;end"))
        assertEquals("com.scanner", started().`package`)
        assertFalse(page.go("intent://x#Intent;scheme=foo;package=com.missing;end"))
        assertNull(started())
        install("com.store", "market")
        // A market URL goes out as a VIEW intent carrying the same data.
        assertTrue(page.go("market://details?id=com.game"))
        assertEquals(Uri.parse("market://details?id=com.game"), started().data)
        install("com.dialer", "tel")
        // A tel link needs the telephony feature as well as an app that takes it; without the
        // feature it is not handled.
        shadowOf(activity.packageManager).setSystemFeature(FEATURE_TELEPHONY, false)
        assertFalse(page.go("tel:0101234"))
        shadowOf(activity.packageManager).setSystemFeature(FEATURE_TELEPHONY, true)
        assertTrue(page.go("tel:0101234"))
        assertEquals(Uri.parse("tel:0101234"), started().data)
    }

    @Test
    fun loginLinksLogInThenReopenThePage() {
        val page = openPage()
        // The current URL is pushed into history so the reopened page can be compared with it.
        shadowOf(page.webView).pushEntryToHistory(shadowOf(page.webView).lastLoadedUrl)
        // A login link asks for confirmation in a MessageDialog, and accepting it starts the login
        // screen.
        assertTrue(page.go("navergamesdk://login"))
        (ShadowDialog.getLatestDialog() as MessageDialog).positiveButton.performClick()
        // Building the started login activity completes the login; the page is then expected to be
        // replaced by a new page for the same URL, keeping one entry on the back stack.
        Robolectric.buildActivity(OAuthLoginActivity::class.java, started()).setup()
        waitUntil { topPage() != page }
        assertEquals(shadowOf(page.webView).lastLoadedUrl, shadowOf(topPage()!!.webView).lastLoadedUrl)
        assertEquals(1, LoungeHelper.loungeDialog!!.observer.backStack.size)

        // After a logout, a login-site link carrying a url parameter also starts the login, and
        // the page reopens at the decoded url.
        OAuthLogin.getInstance().logout(null)
        val reopened = topPage()!!
        assertTrue(reopened.go("https://nid.naver.com/nidlogin.login?url=https%3A%2F%2Fgame.naver.com%2Finapp_y"))
        Robolectric.buildActivity(OAuthLoginActivity::class.java, started()).setup()
        waitUntil { topPage() != reopened }
        assertEquals("https://game.naver.com/inapp_y", shadowOf(topPage()!!.webView).lastLoadedUrl)
    }

    @Test
    fun theLoginSiteLogoutLinkLogsOutClearsCookiesAndUserAndClosesThePopup() {
        // A logged-in state, a current user and a login cookie are set up, and the logout link
        // must clear all three.
        OAuthLogin.getInstance().accessToken = "a"
        LoungeHelper.currentUser = SimpleUser("용사", "JOIN", null, false)
        CookieManager.getInstance().setCookie("https://nid.naver.com", "NID_AUT=x")
        assertTrue(openPage().go("https://nid.naver.com/nidlogin.logout"))
        closed()
        assertEquals("로그아웃 되었습니다.", ShadowToast.getTextOfLatestToast())
        assertEquals(NEED_LOGIN, OAuthLogin.getInstance().getState(activity))
        assertFalse(CookieManager.getInstance().hasCookies())
        assertNull(LoungeHelper.currentUser)
        // The host's listener must have heard the logout.
        assertTrue("out" in heard)
    }
}
