package app.webview.plugin

import android.net.Uri
import android.webkit.WebView
import com.navercorp.nng.android.sdk.NNGLink

class GlinkClosePlugin(override var mIWebServicePlugin: WebServicePlugin.PluginHost) : WebServicePlugin() {

    override fun shouldOverrideUrlLoading(webView: WebView?, url: String?, parser: Any?): Boolean {
        val parentActivity = this.mIWebServicePlugin.parentActivity

        try {
            val uri = Uri.parse(url)
            when (uri.host) {
                "close" -> {
                    NNGLink.finishSdk()
                    return true
                }

            }
        }catch (ig:Exception){

        }
        return false
    }


    override fun canHandleUrl(url: String?): Boolean {

        val uri = Uri.parse(url)

        return uri.scheme?.contains("glink")?:false

    }


}
