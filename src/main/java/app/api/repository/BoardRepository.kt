package app.api.repository

import android.app.Activity
import app.api.ApiCall
import app.api.request.type.RequestMode
import app.core.RequestFactory
import app.core.common.RequestOptions
import app.login.NngSession
import app.login.ServiceType
import com.navercorp.nng.android.sdk.api.entity.community.Boards
import com.nhn.android.naverlogin.OAuthLogin
import com.nhn.android.naverlogin.data.OAuthLoginState

/**
 * Board requests of the NNG lounge.
 */
class BoardRepository {

    /**
     * The member boards when the OAuth state is OK, the guest boards otherwise.
     */
    fun fetchBoards(activity: Activity): ApiCall<Boards>? {
        val api = RequestFactory.newInstance().request(RequestMode.COMMUNITY, RequestOptions.DEFAULT)
        return if (OAuthLogin.getInstance().getState(activity) == OAuthLoginState.OK)
            api.fetchBoards(loungeId())
        else
            api.fetchGuestBoards(loungeId())
    }

    /**
     * The feed page; only its url is used, to open it in a WebView of [activity].
     */
    fun createWebViewCall(activity: Activity, feedId: Long): ApiCall<*> =
        RequestFactory.newInstance().request(RequestMode.COMMUNITY, RequestOptions.DEFAULT)
            .getFeedUrl(loungeId(), feedId)

    private fun loungeId(): String = NngSession.accessor.serviceConfig.getService(ServiceType.NNG).loungeId
}
