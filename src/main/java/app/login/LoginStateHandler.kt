/*
 * Acts on the Boolean result of a login check. On true it tells the lounge listener the user is
 * logged in. If NngSession holds a game id and the OAuth state is OK, it also posts that id to the
 * NNG lounge, with success and error callbacks. On false it reports a logout only when the OAuth
 * state is not OK.
 */
package app.login

import android.content.Context
import app.board.ui.GameIdErrorCallback
import app.board.ui.GameIdSuccessCallback
import app.board.ui.LoungeHelper
import app.core.RequestFactory
import app.core.common.RequestOptions
import app.api.ApiCall
import app.api.request.type.RequestMode
import com.navercorp.nng.android.sdk.api.entity.community.GameIdParam
import com.nhn.android.naverlogin.OAuthLogin
import com.nhn.android.naverlogin.data.OAuthLoginState

internal class LoginStateHandler(
    private val context: Context
) : (Boolean) -> Unit {

    override fun invoke(param: Boolean) {
        if (param) {
            LoungeHelper.callbackListener?.onNaverLoggedIn()

            val accessor = NngSession.accessor
            if (!NngSession.gameId.isNullOrEmpty()) {
                val gameId = NngSession.gameId!!
                if (OAuthLogin.getInstance().getState(context) == OAuthLoginState.OK) {
                    val config = accessor.serviceConfig

                    // The factory may return no call, and then nothing is sent and neither
                    // callback runs.
                    val call: ApiCall<Void>? =
                        RequestFactory.newInstance()
                            .request(RequestMode.API, RequestOptions.DEFAULT)
                            .postGameId(config.getService(ServiceType.NNG).loungeId, GameIdParam(gameId))

                    call?.enqueue(GameIdSuccessCallback(), GameIdErrorCallback())
                } else {
                    // not logged in: keep the game id
                    NngSession.gameId = gameId
                }
            }
        } else if (OAuthLogin.getInstance().getState(context) != OAuthLoginState.OK) {
            LoungeHelper.callbackListener?.onNaverLoggedOut()
        }
    }
}
