/*
 * Handles account pages natively instead of loading them: logout, the login redirect, and login.
 * canHandleUrl selects the URLs with full-match patterns and NidUrlChecker.
 * shouldOverrideUrlLoading then tries the branches in order: logout, then redirect, then a native
 * login when OAuthLogin's state is not OK. If NaverLoginHelper is not initialized, logout or login
 * throws an IllegalStateException to the caller.
 */
package app.webview.plugin

import android.net.Uri
import android.os.Build
import android.os.Looper
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.URLUtil
import android.webkit.WebView
import app.board.ui.InvokeRunnable
import app.board.ui.LoungeHelper
import app.board.ui.WebViewOpener
import app.sdk.game.core.lounge.ui.webview.util.NidUrlChecker
import app.util.device.ToastHelper
import app.naver.login.NaverLoginHelper
import com.navercorp.nng.android.sdk.NNGLink
import com.nhn.android.naverlogin.OAuthLogin
import com.nhn.android.naverlogin.data.OAuthLoginState
import java.util.regex.Pattern

class LoginPlugin(override var pluginHost: WebServicePlugin.PluginHost) : WebServicePlugin() {

    override fun shouldOverrideUrlLoading(webView: WebView?, url: String?, parser: Any?): Boolean {
        val currentActivity = pluginHost.parentActivity

        // Pattern.matches needs the whole URL to match, so a query string may follow
        // nidlogin.logout but a further path may not.
        if (Pattern.matches("https?://([^/]*\\.)?nid.naver.com/nidlogin.logout(\\?.*)?", url)) {
            ToastHelper.show("로그아웃 되었습니다.")
            if (NaverLoginHelper.instance == null) {
                throw IllegalStateException("Not Initialized NaverLogin")
            }
            OAuthLogin.getInstance().logout(currentActivity)
            // 네이버 로그아웃 쿠키 제거
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                CookieManager.getInstance().removeAllCookies(null)
                CookieManager.getInstance().flush()
            } else {
                val cookieSyncManager = CookieSyncManager.createInstance(currentActivity)
                cookieSyncManager.startSync()
                val cookieManager = CookieManager.getInstance()
                cookieManager.removeAllCookie()
                cookieManager.removeSessionCookie()
                cookieSyncManager.stopSync()
                cookieSyncManager.sync()
            }
            // Once the cookies are gone, the checker is cleared, the handler runs with false, and
            // the SDK is finished.
            NaverLoginHelper.naverLoginHandler.checker?.clear()
            NaverLoginHelper.naverLoginHandler.run(false)
            NNGLink.finishSdk()
        } else if (Pattern.matches("https?://([^/]*\\.)?nid.naver.com/login/scheme.redirect(\\?.*)?", url)) {
            val returlUrl = Uri.parse(url).getQueryParameter("returl")
            // returl is loaded only when it is non-empty and an http or https URL. Otherwise
            // nothing loads, yet the link is still consumed.
            if (returlUrl != null && !returlUrl.isEmpty() && URLUtil.isNetworkUrl(returlUrl) && webView != null) {
                webView.loadUrl(returlUrl)
            }
        } else if (OAuthLoginState.OK != OAuthLogin.getInstance().getState(currentActivity)) {
            val loginHelper = NaverLoginHelper.instance ?: throw IllegalStateException("Not Initialized NaverLogin")
            loginHelper.loginWithCallback(currentActivity) { isLoggedIn ->
                if (isLoggedIn) {
                    // On success, the intercepted link's url parameter opens in a new
                    // WebViewOpener, using the same main-thread rule as the game SDK login.
                    // Without that parameter nothing opens.
                    val urlParam = Uri.parse(url!!).getQueryParameter("url")
                    if (urlParam != null) {
                        LoungeHelper.currentActivity = currentActivity
                        val opener = WebViewOpener(true, currentActivity, urlParam)
                        if(LoungeHelper.mainThreadEnabled){
                            if(Thread.currentThread() !== Looper.getMainLooper().getThread()){
                                LoungeHelper.uiHandler.post(InvokeRunnable(opener))
                            }else{
                                opener.invoke()
                            }
                        }
                    }
                }
            }

        }
        // Every branch returns true, so a claimed page never loads in the WebView, even when the
        // user is already logged in and no branch acts.
        return true

    }

    override fun canHandleUrl(url: String?): Boolean {
        Log.d(TAG, "url:" + url)
        val checker = NidUrlChecker
        return Pattern.matches("https?://([^/]*\\.)?nid.naver.com/nidlogin.login(\\?.*)?", url) ||
                checker.isNidUrl(url!!) ||
                Pattern.matches("https?://([^/]*\\.)?nid.naver.com/signin(/.*)?", url) ||
                Pattern.matches("https?://([^/]*\\.)?nid.naver.com/nidlogin.logout(\\?.*)?", url) ||
                Pattern.matches("https?://([^/]*\\.)?nid.naver.com/login/scheme.redirect(\\?.*)?", url)
    }

    companion object {
        private val TAG = "NaverLoginPlugin"
    }
}
