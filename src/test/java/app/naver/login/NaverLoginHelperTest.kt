/*
 * Tests the login flow behind requireLogin and the token refresher. requireLogin and refresh start
 * a call, record its boolean answer in a local, and return a reader, so a test can check the
 * answer at once or wait for it. requireLogin can also answer the login alert. The cases covered
 * are: a confirmed prompt that runs the login activity, loads the user and sends the game id; an
 * immediate answer with no prompt when a token exists; a stored refresh token used instead of the
 * login screen; and the refresher returning false when no non-empty token is stored.
 */
package app.naver.login

import app.board.ui.LoungeHelper
import app.ui.dialog.MessageDialog
import com.navercorp.nng.android.sdk.NNGLink
import com.nhn.android.naverlogin.OAuthLogin
import com.nhn.android.naverlogin.data.OAuthLoginState.OK
import com.nhn.android.naverlogin.ui.OAuthLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.UserRow
import testsupport.LoungeTest

class NaverLoginHelperTest : LoungeTest() {
    private val oauth get() = OAuthLogin.getInstance()
    /**
     * Reading the next started activity removes it from the queue, so each call looks at a new
     * start; the result is null unless that start is the login screen.
     */
    private fun loginScreen() = shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == OAuthLoginActivity::class.java.name }

    /** requireLogin; [confirm] true / false presses the alert's confirm / cancel. Gives the answer so far. */
    private fun requireLogin(confirm: Boolean? = null): () -> Boolean? {
        var result: Boolean? = null
        LoungeHelper.actions.requireLogin(activity) { result = it }
        if (confirm != null) (ShadowDialog.getLatestDialog() as MessageDialog).run {
            // Confirms that this is the login prompt before pressing a button.
            assertEquals("로그인 후 이용할 수 있습니다.", contentView.text)
            (if (confirm) positiveButton else negativeButton).performClick()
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
        NNGLink.setGameId("game-7")
        val result = requireLogin(confirm = true)
        Robolectric.buildActivity(OAuthLoginActivity::class.java, loginScreen()!!).setup()
        waitUntil { result() == true }
        assertEquals(OK, oauth.getState(activity))
        assertEquals("용사", LoungeHelper.currentUser!!.nickname)
        // A single "in" entry is expected in heard after the login.
        assertEquals(listOf("in"), heard)
        // The game id reaches the server only after the login completes.
        waitUntil { server.gameId == "game-7" }
    }

    @Test
    fun requireLoginAnswersAtOnceWhenLoggedInAndFalseOnCancel() {
        oauth.accessToken = "a"
        // With a token present, the answer is already true when read, and no alert was shown.
        assertEquals(true, requireLogin()())
        assertNull(ShadowDialog.getLatestDialog())
        oauth.logout(null)
        // Cancel answers false and starts no login screen.
        assertEquals(false, requireLogin(confirm = false)())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aStoredRefreshTokenIsTriedBeforeTheLoginScreen() {
        oauth.refreshToken = "r"
        val result = requireLogin(confirm = true)
        waitUntil { result() == true }
        // The refresh token path starts no login activity.
        assertNull(shadowOf(activity).nextStartedActivity)
        waitUntil { LoungeHelper.currentUser != null }
        // an empty refresh token goes to the login screen
        oauth.logout(null)
        oauth.refreshToken = ""
        requireLogin(confirm = true)
        waitUntil { loginScreen() != null }
    }

    @Test
    fun loginRefresherRefreshesOnlyAStoredToken() {
        // With no refresh token stored, the answer is false at once.
        assertEquals(false, refresh()())
        oauth.refreshToken = ""
        assertEquals(false, refresh()())
        oauth.refreshToken = "r"
        val refreshed = refresh()
        waitUntil { refreshed() == true }
        waitUntil { LoungeHelper.currentUser != null }
        // After a successful refresh, a further check answers false at once.
        assertEquals(false, refresh()())
    }
}
