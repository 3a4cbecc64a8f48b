/*
 * Requests the writable boards of the NNG lounge and enqueues the call with a
 * BoardsResponseCallback. That callback is built around this object, so it can reach the fragment
 * and the board id to preselect.
 */
package app.feed.write

import com.nhn.android.naverlogin.OAuthLogin
import com.nhn.android.naverlogin.data.OAuthLoginState
import app.api.request.type.RequestMode
import app.core.RequestFactory
import app.core.common.RequestOptions
import app.login.NngSession
import app.login.ServiceType

internal class BoardsFetchLambda(val fragment : FeedWriteFragment, val boardId: Int) : (() -> Unit?) {
    override fun invoke(): Unit? {
        val session = NngSession.accessor
        val config = session.serviceConfig
        val api = RequestFactory.newInstance()
            .request(RequestMode.DEFAULT,
                RequestOptions.DEFAULT
            )
        // An OAuth state of OK uses the member endpoint. Any other state uses the guest endpoint
        // for the same lounge id.
        val apiCall = if (OAuthLogin.getInstance().getState(fragment.parentActivity) === OAuthLoginState.OK
        ) {
            api.fetchBoards(config.getService(
                ServiceType.NNG).loungeId)
        } else {
            api.fetchGuestBoards(config.getService(
                ServiceType.NNG).loungeId)

        }
        // Returns Unit once the call is enqueued, or null when neither fetch produced a call
        // object.
        return if (apiCall != null) {
            apiCall.enqueue(BoardsResponseCallback(this),
                LoginErrorCallback())
            Unit
        } else {
            null
        }
    }
}
