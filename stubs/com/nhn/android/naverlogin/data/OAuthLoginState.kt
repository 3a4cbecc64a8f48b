// Stand-in for the OAuth login library (a sign-in service that can't be had here): login states.
package com.nhn.android.naverlogin.data

enum class OAuthLoginState {
    NEED_INIT, NEED_LOGIN, NEED_REFRESH_TOKEN, OK
}
