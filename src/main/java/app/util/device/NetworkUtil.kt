/*
 * Reports whether the device has a connected active network through ConnectivityManager. The
 * property form uses the app context from NngSession, while the function form uses a
 * caller-supplied context. Each logs its result.
 */
package app.util.device

import android.content.Context
import android.net.ConnectivityManager
import app.login.AppInitState
import app.login.NngSession
import app.core.common.util.log.Logger

/**
 * `NetworkUtility` 는 기기의 Network 정보 및 연결 상태 확인 기능을 제공합니다.
 *
 */
object NetworkUtil {

    private val log = Logger.create("NetworkUtility")



    /**
     * Returns false without querying when AppInitState is not initialized; otherwise no active
     * network also gives false.
     */
    val isConnected: Boolean
        get() {

            val initialized = AppInitState.initialized
            if (!initialized) {
                log.log("[ Network Connection ] NNG not Initialized")
                return false
            }

            val accessor = NngSession.accessor
            val context = accessor.context
            val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val networkInfo = connManager.activeNetworkInfo
            val isConnected = networkInfo != null && networkInfo.isConnected
            log.log("[ Network Connection ] connected : %s", isConnected)
            return isConnected
        }

    /**
     * A null context returns false with the same log message as the uninitialized case.
     */
    fun isConnected(context: Context?): Boolean {

        if (context == null) {
            log.log("[ Network Connection ] NNG not Initialized")
            return false
        }

        val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val networkInfo = connManager.activeNetworkInfo
        val isConnected = networkInfo != null && networkInfo.isConnected
        log.log("[ Network Connection ] connected : %s", isConnected)
        return isConnected
    }

}
