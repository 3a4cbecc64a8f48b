package com.navercorp.nng.android.sdk

/**
 * The host game's listener for the lounge popup and the login state (NNGLink.setSdkLoadListener).
 */
interface NNGCallbackListener {
    fun onSdkDidLoaded()
    fun onSdkDidUnloaded()
    fun onNaverLoggedIn()
    fun onNaverLoggedOut()
}
