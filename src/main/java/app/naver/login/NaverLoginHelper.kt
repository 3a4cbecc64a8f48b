/*
 * Drives login through the OAuthLogin library: loginWithCallback queues a callback on the shared
 * LoginHandler, then either refreshes the token in the background or opens OAuthLoginActivity. A
 * successful refresh calls onRefreshResult, which runs the handler with true, and the handler then
 * reports to its callbacks. naverLoginHandler is lateinit, so it must be assigned before login,
 * loginWithCallback or onRefreshResult is called.
 */
package app.naver.login

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.text.TextUtils
import android.util.Log
import com.nhn.android.idp.common.connection.NetworkState
import com.nhn.android.naverlogin.OAuthLogin
import com.nhn.android.naverlogin.OAuthLoginHandler
import com.nhn.android.naverlogin.data.OAuthLoginState
import com.nhn.android.naverlogin.ui.OAuthLoginActivity
import java.util.UUID

class NaverLoginHelper {
    fun login(context: Context) {
        startLoginActivity(context, naverLoginHandler)
    }

    fun startLoginActivity(context: Context, oAuthLoginHandler: OAuthLoginHandler) {
        // When checkConnectivity returns false, the listener's onResult with connected true calls
        // this method again.
        if (NetworkState.checkConnectivity(context, true, object : NetworkState.RetryListener {
                public override fun onResult(connected: Boolean) {
                    if (connected) {
                        startLoginActivity(context, oAuthLoginHandler)
                    }
                }
            })) {
            // The handler is stored in the static OAuthLogin field before OAuthLoginActivity is
            // started.
            OAuthLogin.mOAuthLoginHandler = oAuthLoginHandler
            context.startActivity(Intent(context, OAuthLoginActivity::class.java))
        }
    }

    fun loginWithCallback(context: Context, function: ((Boolean) -> Unit)?) {
        if (function != null) {
            // Queued even when no login follows, as for an unlisted state, and it runs only when
            // the handler gets a successful result.
            naverLoginHandler.pendingCallbacks.add(function)
        }

        val instance: OAuthLogin = OAuthLogin.getInstance()
        val state: OAuthLoginState? = instance.getState(context)
        // A null state does nothing.
        if (state != null) {
            when (state) {
                // Both states take the refresh path only if a refresh token is stored; otherwise
                // they fall through to login below, and an empty refreshed token also leads to
                // login.
                OAuthLoginState.OK, OAuthLoginState.NEED_REFRESH_TOKEN -> {
                    if (!TextUtils.isEmpty(instance.getRefreshToken(context))) {
                        val onPostExecute: (String?) -> Unit = { token: String? ->
                            if (TextUtils.isEmpty(token)) {
                                login(context)
                            } else {
                                onRefreshResult(this, true)
                            }
                        }

                        RefreshTokenTask(context, onPostExecute).execute()
                        return
                    }
                }

                OAuthLoginState.NEED_LOGIN -> {}
                else -> return
            }

            login(context)
        }
    }

    class RefreshTokenTask(
        private val context: Context,
        private val callback: ((String?) -> Unit)?
    ) : AsyncTask<Void?, Void?, String?>() {
        private val id: String = UUID.randomUUID().toString()

        protected override fun onPreExecute() {
        }

        protected override fun doInBackground(vararg params: Void?): String? {
            return OAuthLogin.getInstance().refreshAccessToken(context)
        }

        protected override fun onPostExecute(result: String?) {
            if (callback != null) {
                callback.invoke(result)
            }
        }
    }

    companion object {
        @JvmField
        var instance: NaverLoginHelper? = null
        lateinit var naverLoginHandler: LoginHandler

        fun onRefreshResult(helper: NaverLoginHelper, success: Boolean) {
            try {
                naverLoginHandler.run(success)
            } catch (e: Exception) {
                Log.d("NaverLoginHelper", e.toString())
            }
        }
    }
}
