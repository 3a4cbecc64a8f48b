// Stand-in for the OAuth login library (a sign-in service that can't be had here): the callback
// that hears whether a login finished. Not the real library.
package com.nhn.android.naverlogin

abstract class OAuthLoginHandler {
    abstract fun run(success: Boolean)
}
