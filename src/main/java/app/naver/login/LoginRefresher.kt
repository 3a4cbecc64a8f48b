/*
 * Exposes a single RefreshChecker that refreshes the access token in the background when
 * OAuthLogin's state is NEED_REFRESH_TOKEN and a refresh token is stored; other states, or an
 * empty token, report false to function straight away.
 */
package app.naver.login

import android.content.Context
import com.nhn.android.naverlogin.OAuthLogin
import com.nhn.android.naverlogin.data.OAuthLoginState

class LoginRefresher {
    companion object {
        @JvmField
        val instance: LoginRefresher.RefreshChecker = LoginRefresher.RefreshChecker()
    }

    class RefreshChecker {
        fun checkAndRefresh(context: Context, function: (Boolean) -> Unit) {
            // Throws IllegalStateException when NaverLoginHelper.instance is unset, even if no
            // refresh is needed.
            val instance: NaverLoginHelper =
                NaverLoginHelper.instance ?: throw IllegalStateException("Not Initialized NaverLogin")
            if (OAuthLoginState.NEED_REFRESH_TOKEN == OAuthLogin.getInstance()
                    .getState(context)
            ) {
                val resultCallback = ResultCallback(function)
                val refreshToken = OAuthLogin.getInstance()
                    .getRefreshToken(context)
                if (refreshToken.isNullOrEmpty()) {
                    resultCallback(false)
                    return
                } else {
                    // On a non-empty new token, RefreshCallback runs the shared login handler and
                    // then reports true.
                    NaverLoginHelper.RefreshTokenTask(
                        context, RefreshCallback(
                            instance, resultCallback
                        )
                    ).execute()
                    return
                }
            }
            function(false)
        }
    }
}
