/*
 * Ends the SDK session when a glink-scheme link with the host close is loaded.
 */
package app.webview.plugin

import android.net.Uri
import android.webkit.WebView
import com.navercorp.nng.android.sdk.NNGLink

class GlinkClosePlugin(override var pluginHost: WebServicePlugin.PluginHost) : WebServicePlugin() {

    override fun shouldOverrideUrlLoading(webView: WebView?, url: String?, parser: Any?): Boolean {
        val parentActivity = pluginHost.parentActivity

        try {
            val uri = Uri.parse(url)
            // Any other host, or a parse failure, falls through to false, so the WebView handles
            // the link.
            when (uri.host) {
                "close" -> {
                    NNGLink.finishSdk()
                    return true
                }

            }
        }catch (ignored:Exception){

        }
        return false
    }


    override fun canHandleUrl(url: String?): Boolean {

        val uri = Uri.parse(url)

        // The scheme matches by substring, and a URL without a scheme gives false.
        return uri.scheme?.contains("glink")?:false

    }


}
