package testsupport

import android.app.Activity
import android.os.Looper
import app.board.ui.LoungeHelper
import app.login.NngSession
import app.ui.progress.ProgressDialogHelper
import com.navercorp.nng.android.sdk.NNGCallbackListener
import com.navercorp.nng.android.sdk.NNGLink
import com.nhn.android.naverlogin.OAuthLogin
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.LoungeServer

/**
 * Starts the lounge server stand-in and the library over a plain host activity, as a game does.
 * The library's state is process-wide, so it is reset after each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class LoungeTest {
    lateinit var server: LoungeServer
    lateinit var host: ActivityController<Activity>
    lateinit var activity: Activity

    /** What the host's listener (NNGLink.setSdkLoadListener) heard, in order. */
    val heard = mutableListOf<String>()

    @Before
    fun startLounge() {
        server = LoungeServer(LOUNGE_ID, "테스트 라운지").start()
        host = Robolectric.buildActivity(Activity::class.java).setup()
        activity = host.get()
        NNGLink.initModule(activity, LOUNGE_ID, server.baseUrl)
        NNGLink.setSdkLoadListener(object : NNGCallbackListener {
            override fun onSdkDidLoaded() { heard += "loaded" }
            override fun onSdkDidUnloaded() { heard += "unloaded" }
            override fun onNaverLoggedIn() { heard += "in" }
            override fun onNaverLoggedOut() { heard += "out" }
        })
    }

    @After
    fun stopLounge() {
        NNGLink.finishSdk()
        ProgressDialogHelper.dismiss()
        idle()
        server.stop()
        OAuthLogin.getInstance().logout(null)
        LoungeHelper.loungeDialog = null
        LoungeHelper.currentUser = null
        LoungeHelper.callbackListener = null
        NngSession.gameId = null
    }

    /** Runs the main looper until [done] holds; API answers arrive from other threads. */
    fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    companion object {
        const val LOUNGE_ID = "test_lounge"
    }
}
