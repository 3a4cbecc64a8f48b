/*
 * Exercises the request layer and the user loader against the stub server. fetchUser runs the
 * login checker's fetch and waits for its boolean answer. errorOf captures what an ApiErrorHandler
 * receives, plus whether it ran on the main looper. One test reads a user, joins the lounge and
 * rereads the user to see the status change. The other sends scripted failures, and finally a
 * stopped server, through the same request paths.
 */
package app.core

import android.os.Looper
import app.api.ApiCallback
import app.api.error.ApiErrorHandler
import app.api.request.type.RequestMode
import app.board.ui.LoungeHelper
import app.core.common.RequestOptions
import app.naver.login.NaverLoginHelper
import com.navercorp.nng.android.sdk.api.entity.community.SimpleLounge
import org.junit.Assert.*
import org.junit.Test
import stubs.server.ApiError
import stubs.server.UserRow
import testsupport.LoungeTest

class ApiClientTest : LoungeTest() {
    /**
     * This is a getter, so each use builds a fresh request object from the factory.
     */
    private val api get() = RequestFactory.newInstance().request(RequestMode.API, RequestOptions.DEFAULT)
    /**
     * Callback for calls that are expected to fail; any success throws and fails the test.
     */
    private val fail = object : ApiCallback() { override fun onSuccess(response: Any?) = error("success $response") }

    private fun fetchUser(): Boolean {
        var result: Boolean? = null
        NaverLoginHelper.naverLoginHandler.checker!!.fetch { result = it }
        waitUntil { result != null }
        return result!!
    }

    /** Errors as (httpCode, errorCode, message), on the main thread. */
    private fun errorOf(send: (ApiErrorHandler) -> Unit): List<Any> {
        var got: List<Any>? = null
        send(object : ApiErrorHandler() {
            override fun onError(httpCode: Int, errorCode: Int, errorMessage: String) {
                // The fourth element records whether the handler ran on the main thread.
                got = listOf(httpCode, errorCode, errorMessage, Looper.myLooper() == Looper.getMainLooper())
            }
        })
        waitUntil { got != null }
        return got!!
    }

    @Test
    fun userInfoLoaderReadsTheUserAndAJoinTurnsItToJoin() {
        server.user = UserRow(nickname = "용사")
        assertEquals(true, fetchUser())
        assertEquals(listOf("용사", "NONE"), LoungeHelper.currentUser!!.run { listOf(nickname, status) })

        var lounge: SimpleLounge? = null
        api.joinLounge(LOUNGE_ID).enqueue(object : ApiCallback() {
            override fun onSuccess(response: Any?) { lounge = response as SimpleLounge }
        }, ApiErrorHandler())
        waitUntil { lounge != null }
        assertEquals("테스트 라운지", lounge!!.name())
        // The user is reloaded so that the cached status reflects the join.
        assertEquals(true, fetchUser())
        assertEquals("JOIN", LoungeHelper.currentUser!!.status)
    }

    @Test
    fun errorsArriveWithTheirCodesOnTheMainThread() {
        server.failure = ApiError(403, 2001, "가입이 필요합니다.")
        assertEquals(listOf(403, 2001, "가입이 필요합니다.", true), errorOf { api.getUser(LOUNGE_ID).enqueue(fail, it) })
        // The first-commit caller reports the failure as false and keeps no user.
        server.failure = ApiError(500, 9999, "서버 오류")
        assertEquals(false, fetchUser())
        assertEquals(null, LoungeHelper.currentUser)
        // No server at all: -1 for both codes.
        val call = api.getUser(LOUNGE_ID)
        server.stop()
        // Only the two codes are compared; the message for a connection failure is not fixed by
        // this test.
        assertEquals(listOf(-1, -1), errorOf { call.enqueue(fail, it) }.take(2))
    }
}
