/*
 * Sends links on other hosts out of the WebView. canHandleUrl decides which URLs leave, and
 * shouldOverrideUrlLoading passes them to ExternalAppLauncher.open. It reports true only when that
 * launch does not throw.
 */
package app.webview.plugin

import android.net.Uri
import android.util.Log
import android.webkit.WebView
import app.sdk.game.core.lounge.ui.webview.util.ExternalAppLauncher

class ExternalHostPlugin(override var pluginHost: WebServicePlugin.PluginHost) : WebServicePlugin() {

    override fun shouldOverrideUrlLoading(webView: WebView?, url: String?, parser: Any?): Boolean {
        val currentActivity = pluginHost.parentActivity
        var isExternalUri = false

        try {
            ExternalAppLauncher.open(currentActivity, url)
            isExternalUri = true
        } catch (ignored: Exception) {
        }

        return isExternalUri
    }

    override fun canHandleUrl(url: String?): Boolean {

        Log.d("ExternalHostUriPlugin", "url:" + url)
        val uri = Uri.parse(url)
        var isHostUrl  = false
        uri.apply {
            host?.let {
                val isNgmHost = it.contains("ncc.naver.com") || it.contains("game.naver.com")
                val isPhotoSdkUrl = it.contains("m.photoviewer.naver.com")
                val sdkPathcheck =
                        if (uri.pathSegments.isNotEmpty() && (uri.pathSegments[0].startsWith("inapp_") || uri.pathSegments[0].startsWith("sdk_lounge") )) {
                            true
                        } else {
                            false
                        }
                // A URL stays in the WebView only on a listed game host whose first path segment
                // starts with inapp_ or sdk_lounge, or on the photo viewer host. Hosts match by
                // substring. For example, game.naver.com/sdk_lounge/home gives false, and
                // game.naver.com/news gives true.
                isHostUrl = !(isNgmHost && sdkPathcheck) && !isPhotoSdkUrl
            }
        }
        // A URL without a host, such as tel:123, also gives false.
        return isHostUrl
    }
}
