/*
 * Finishes the SDK when a game-host page signals logout through a #logout ending, and consumes
 * every URL this plugin claims.
 */
package app.webview.plugin

import android.net.Uri
import android.util.Log
import android.webkit.WebView
import com.navercorp.nng.android.sdk.NNGLink

class LogoutFinishPlugin(override var pluginHost: WebServicePlugin.PluginHost) : WebServicePlugin() {

    override fun shouldOverrideUrlLoading(webView: WebView?, url: String?, parser: Any?): Boolean {

        NNGLink.finishSdk()

        return true
    }

    override fun canHandleUrl(url: String?): Boolean {

        Log.d("ExternalHostUriPlugin", "url:" + url)
        val uri = Uri.parse(url)
        var isLogoutUrl  = false
        url?.let {
            uri.host?.let { host->
                val isNgmHost = host.contains("ncc.naver.com") || host.contains("game.naver.com")
                val isLogoutLink =it.endsWith("#logout")
                isLogoutUrl =isNgmHost && isLogoutLink

            }

        }
        return isLogoutUrl
    }


}
