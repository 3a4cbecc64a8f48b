package app.feed.list

import android.webkit.WebView

/**
 * Hears how a WebViewFragment's page loads. Every event has an empty default, so a host overrides
 * only the ones it needs.
 */
interface FeedListener {
    fun onPageStarted(webView: WebView, url: String?) {}
    fun onPageFinished(webView: WebView, url: String?) {}

    /** state is the load progress (0 to 100); isLoading is true until it reaches 100. */
    fun onWebViewStateChanged(webView: WebView, state: Int, isLoading: Boolean) {}

    /** Only errors of the page itself are reported, not those of its sub-resources. */
    fun onReceivedHttpError(view: WebView, statusCode: Int, isHttpError: Boolean) {}
}
