package app.naver.login

import android.webkit.CookieManager
import app.board.ui.LoungeHelper
import app.ui.dialog.MessageDialog
import com.navercorp.nng.android.sdk.NNGCallbackListener
import com.navercorp.nng.android.sdk.NNGLink
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import com.nhn.android.naverlogin.OAuthLogin
import com.nhn.android.naverlogin.data.OAuthLoginState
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
import stubs.server.UserRow
import testsupport.LoungeTest

class NaverLoginHelperTest : LoungeTest() {
    private val oauth get() = OAuthLogin.getInstance()
    private val heard = mutableListOf<String>()
    private val listener = object : NNGCallbackListener {
        override fun onSdkDidLoaded() { heard += "loaded" }
        override fun onSdkDidUnloaded() { heard += "unloaded" }
        override fun onNaverLoggedIn() { heard += "in" }
        override fun onNaverLoggedOut() { heard += "out" }
    }

    /** Calls requireLogin; [answer] presses the alert's confirm (true) or cancel (false). */
    private fun requireLogin(answer: Boolean? = null): () -> Boolean? {
        var result: Boolean? = null
        LoungeHelper.actions.requireLogin(activity) { result = it }
        if (answer != null) {
            val alert = ShadowDialog.getLatestDialog() as MessageDialog
            assertEquals("로그인 후 이용할 수 있습니다.", alert.contentView.text)
            (if (answer) alert.positiveButton else alert.negativeButton).performClick()
            idle()
        }
        return { result }
    }
    private fun refresh(): () -> Boolean? {
        var result: Boolean? = null
        LoginRefresher.instance.checkAndRefresh(activity) { result = it }
        return { result }
    }

    @Test
    fun loginPromptRunsTheLoginLoadsTheUserAndPostsTheGameId() {
        server.user = UserRow(nickname = "용사", joined = true)
        NNGLink.setSdkLoadListener(listener)
        NNGLink.setGameId("game-7")
        val result = requireLogin(answer = true)
        val login = shadowOf(activity).nextStartedActivity
        assertEquals(OAuthLoginActivity::class.java.name, login.component!!.className)
        Robolectric.buildActivity(OAuthLoginActivity::class.java, login).setup()
        waitUntil { result() != null }
        assertEquals(true, result())
        assertEquals(OAuthLoginState.OK, oauth.getState(activity))
        assertEquals("용사", LoungeHelper.currentUser!!.nickname)
        assertEquals(listOf("in"), heard)
        waitUntil { server.gameId == "game-7" }
    }

    @Test
    fun requireLoginAnswersAtOnceWhenLoggedInAndFalseOnCancel() {
        oauth.accessToken = "a"
        assertEquals(true, requireLogin()())
        assertNull(ShadowDialog.getLatestDialog())
        oauth.logout(null)
        assertEquals(false, requireLogin(answer = false)())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aStoredRefreshTokenIsTriedBeforeTheLoginScreen() {
        oauth.refreshToken = "r"
        val result = requireLogin(answer = true)
        waitUntil { result() != null }
        assertEquals(true, result())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(OAuthLoginState.OK, oauth.getState(activity))
        assertEquals("", LoungeHelper.currentUser!!.nickname)
        // an empty refresh token goes to the login screen
        oauth.logout(null)
        oauth.refreshToken = ""
        requireLogin(answer = true)
        waitUntil { shadowOf(activity).nextStartedActivity?.component?.className == OAuthLoginActivity::class.java.name }
    }

    @Test
    fun loginRefresherRefreshesOnlyAStoredToken() {
        assertEquals(false, refresh()())
        oauth.refreshToken = ""
        assertEquals(false, refresh()())
        oauth.refreshToken = "r"
        val refreshed = refresh()
        waitUntil { refreshed() != null }
        assertEquals(true, refreshed())
        assertEquals(OAuthLoginState.OK, oauth.getState(activity))
        waitUntil { LoungeHelper.currentUser != null }
        assertEquals(false, refresh()())
    }

    @Test
    fun thePageLogoutLinkLogsOutClearsCookiesAndUserAndClosesThePopup() {
        server.addBoard(BoardRow(id = 1, name = "자유"))
        val id = server.addFeed(FeedRow(boardId = 1, title = "안녕"))
        oauth.accessToken = "a"
        NNGLink.setSdkLoadListener(listener)
        NNGLink.startFeed(activity, id)
        waitUntil { LoungeHelper.loungeDialog?.observer?.topRecord?.fragment is WebViewFragment }
        NaverLoginHelper.naverLoginHandler.checker!!.fetch { }
        waitUntil { LoungeHelper.currentUser != null }
        CookieManager.getInstance().setCookie("https://nid.naver.com", "NID_AUT=x")
        val page = LoungeHelper.loungeDialog!!.observer.topRecord!!.fragment as WebViewFragment

        assertTrue(shadowOf(page.webView).webViewClient.shouldOverrideUrlLoading(page.webView, "https://nid.naver.com/nidlogin.logout"))
        waitUntil { LoungeHelper.loungeDialog == null }
        assertEquals("로그아웃 되었습니다.", ShadowToast.getTextOfLatestToast())
        assertEquals(OAuthLoginState.NEED_LOGIN, oauth.getState(activity))
        assertFalse(CookieManager.getInstance().hasCookies())
        assertNull(LoungeHelper.currentUser)
        assertEquals(listOf("loaded", "unloaded"), heard)
    }
}
