package com.navercorp.nng.android.sdk.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.banner.base.BaseStackView
import app.board.ui.LoungeHelper
import app.feed.list.FeedListener
import app.webview.plugin.ExternalAppPlugin
import app.webview.plugin.ExternalHostPlugin
import app.webview.plugin.GameSdkPlugin
import app.webview.plugin.GlinkClosePlugin
import app.webview.plugin.LoginPlugin
import app.webview.plugin.LogoutFinishPlugin
import app.webview.plugin.WebServicePlugin

/**
 * A lounge page in the screen stack. The URL given through runOrDefer loads once the view is
 * attached. Every URL the page navigates to goes through the plugins first; the page's load events
 * go to pageFinishedListener.
 */
class WebViewFragment(activity: Activity) : BaseStackView(activity), WebServicePlugin.PluginHost {

    override val parentActivity: Activity = activity

    /** Created on the first attach; check isWebViewInitialized before use. */
    lateinit var webView: WebView

    val isWebViewInitialized: Boolean
        get() = this::webView.isInitialized

    var pageFinishedListener: FeedListener? = null

    /** Asked in this order: the SDK's own schemes, the lounge's logout links, the login site, app links, other hosts. */
    private val plugins: List<WebServicePlugin> = listOf(
        GameSdkPlugin(this),
        GlinkClosePlugin(this),
        LogoutFinishPlugin(this),
        LoginPlugin(this),
        ExternalAppPlugin(this),
        ExternalHostPlugin(this)
    )

    /** The page keeps its own state in the WebView, which lives as long as this view. */
    override fun restoreContent(savedInstanceState: Bundle?) {}

    @SuppressLint("SetJavaScriptEnabled")
    override fun createContentView(inflater: LayoutInflater): View? {
        if (!isWebViewInitialized) {
            webView = WebView(context).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webViewClient = PageClient()
                webChromeClient = ChromeClient()
            }
            addView(webView, createLayoutParams())
        }
        return webView
    }

    /** The keyboard shrinks the page rather than covering its input fields. */
    override fun getAnchorViewUsingByKeyboardDetector(): View? = webView

    /** A String is the URL to load; anything else goes to the default handling. */
    override fun runPendingAction(pendingObject: Any?) {
        if (pendingObject is String) {
            webView.loadUrl(pendingObject)
        } else {
            super.runPendingAction(pendingObject)
        }
    }

    private inner class PageClient : WebViewClient() {
        @Suppress("OVERRIDE_DEPRECATION") // the WebResourceRequest overload calls this one
        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            if (url == null) {
                return false
            }
            val plugin = plugins.firstOrNull { it.canHandleUrl(url) } ?: return false
            return plugin.shouldOverrideUrlLoading(view, url, null)
        }

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            pageFinishedListener?.onPageStarted(view, url)
        }

        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            pageFinishedListener?.onPageFinished(view, url)
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            super.onReceivedHttpError(view, request, errorResponse)
            if (request.isForMainFrame) {
                pageFinishedListener?.onReceivedHttpError(view, errorResponse.statusCode, true)
            }
        }
    }

    /** Reports load progress, and lays a page's full-screen view (a video) over the lounge host. */
    private inner class ChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            pageFinishedListener?.onWebViewStateChanged(view, newProgress, newProgress < 100)
        }

        override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
            val host = LoungeHelper.layerRef?.get()
            if (host == null) {
                callback?.onCustomViewHidden()
                return
            }
            host.addCustomView(parentActivity, view)
        }

        override fun onHideCustomView() {
            LoungeHelper.layerRef?.get()?.clearStackView()
        }
    }
}
