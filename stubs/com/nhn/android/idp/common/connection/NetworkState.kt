// Stand-in for the OAuth login library (a sign-in service that can't be had here): answers from
// the device's connectivity. Not the real library.
package com.nhn.android.idp.common.connection

import android.content.Context
import android.net.ConnectivityManager

class NetworkState {
    interface RetryListener {
        fun onResult(connected: Boolean)
    }

    companion object {
        /** True when the device has an active network connection. */
        @JvmStatic
        fun checkConnectivity(context: Context, showRetry: Boolean, listener: RetryListener?): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            @Suppress("DEPRECATION")
            return manager.activeNetworkInfo?.isConnected == true
        }
    }
}
