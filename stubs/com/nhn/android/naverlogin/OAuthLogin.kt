// Stand-in for the OAuth login library (a sign-in service that can't be had here): it keeps the
// login state in memory so the lounge library's login paths can run. Not the real library.
package com.nhn.android.naverlogin

import android.content.Context
import com.nhn.android.naverlogin.data.OAuthLoginState
import java.util.UUID

class OAuthLogin private constructor() {
    /** Set by OAuthLoginActivity when the login completes; null means logged out. */
    var accessToken: String? = null
    var refreshToken: String? = null

    fun getState(context: Context?): OAuthLoginState = when {
        accessToken != null -> OAuthLoginState.OK
        refreshToken != null -> OAuthLoginState.NEED_REFRESH_TOKEN
        else -> OAuthLoginState.NEED_LOGIN
    }

    fun getRefreshToken(context: Context?): String? = refreshToken

    /** Blocking; gives a new access token when a refresh token is stored, else null. */
    fun refreshAccessToken(context: Context?): String? {
        if (refreshToken == null) {
            return null
        }
        accessToken = UUID.randomUUID().toString()
        return accessToken
    }

    fun logout(context: Context?) {
        accessToken = null
        refreshToken = null
    }

    internal fun completeLogin() {
        accessToken = UUID.randomUUID().toString()
        refreshToken = UUID.randomUUID().toString()
    }

    companion object {
        private val instance = OAuthLogin()

        @JvmField
        var mOAuthLoginHandler: OAuthLoginHandler? = null

        @JvmStatic
        fun getInstance(): OAuthLogin = instance
    }
}
