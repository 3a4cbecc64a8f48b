package app.webview.plugin

import android.app.Activity
import android.webkit.WebView

/**
 * A handler for the URLs a lounge page navigates to. The page asks each plugin canHandleUrl and
 * lets the first that can handle the URL decide in shouldOverrideUrlLoading (true: the page does
 * not load it).
 */
abstract class WebServicePlugin {
    abstract var pluginHost: PluginHost

    abstract fun shouldOverrideUrlLoading(webView: WebView?, url: String?, parser: Any?): Boolean

    abstract fun canHandleUrl(url: String?): Boolean

    /** The page the plugins work for. */
    interface PluginHost {
        val parentActivity: Activity
    }
}
