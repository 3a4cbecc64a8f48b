/*
 * Fetches the signed-in user for the NNG lounge and can clear it again. fetch builds a getUser
 * call for the lounge id. Its result reaches the given callback through UserInfoCallback (true,
 * user stored) or UserInfoErrorCallback (false). clear drops the stored user.
 */
package app.login

import app.board.ui.LoungeHelper
import app.naver.login.LoginCallbackRegistry
import app.core.RequestFactory
import app.core.common.RequestOptions
import app.api.ApiCall
import app.api.request.type.RequestMode
import com.navercorp.nng.android.sdk.api.entity.community.SimpleUser

internal class UserInfoLoader : LoginCallbackRegistry {

    override fun fetch(callback: (Boolean) -> Unit) {
        val config = NngSession.accessor.serviceConfig

        val call: ApiCall<SimpleUser>? =
            when (ServiceType.NNG) {
                ServiceType.NAVER_ID, ServiceType.GLINK ->
                    null
                else ->
                    RequestFactory.newInstance()
                        .request(RequestMode.API, RequestOptions.DEFAULT)
                        .getUser(config.getService(ServiceType.NNG).loungeId)
            }

        // When no call was built, neither callback runs, so the caller never gets an answer.
        call?.enqueue(UserInfoCallback(callback), UserInfoErrorCallback(callback))
    }

    override fun clear() {
        LoungeHelper.currentUser = null
    }
}
