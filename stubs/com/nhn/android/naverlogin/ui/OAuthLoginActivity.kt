// Stand-in for the OAuth login library (a sign-in service that can't be had here): the login screen
// completes the login at once, closes and reports success to OAuthLogin.mOAuthLoginHandler.
package com.nhn.android.naverlogin.ui

import android.app.Activity
import android.os.Bundle
import com.nhn.android.naverlogin.OAuthLogin

class OAuthLoginActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OAuthLogin.getInstance().completeLogin()
        finish()
        OAuthLogin.mOAuthLoginHandler?.run(true)
    }
}
