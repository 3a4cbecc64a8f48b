/*
 * Handles navergamesdk-scheme links from lounge pages, dispatching on the URI host. A login host
 * requests login and, once login succeeds, reopens the page the WebView is showing through
 * WebViewOpener. A closePage host closes or pops the lounge dialog. Any other host returns false.
 */
package app.webview.plugin

import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import app.board.ui.InvokeRunnable
import app.board.ui.LoungeHelper
import app.board.ui.WebViewOpener

class GameSdkPlugin(override var pluginHost: WebServicePlugin.PluginHost) : WebServicePlugin() {

    override fun shouldOverrideUrlLoading(webView: WebView?, url: String?, parser: Any?): Boolean {
        val parentActivity = pluginHost.parentActivity
        var isGameSdk = false
        try {
            val uri = Uri.parse(url)
            when (uri.host) {
                "login" -> {
                    // The callback may run later, but the URL counts as handled as soon as login
                    // is requested, whatever the outcome.
                    LoungeHelper.actions.requireLogin(parentActivity) {
                        if(it){
                            webView?.copyBackForwardList()?.currentItem?.let { currentItem ->
                                LoungeHelper.currentActivity = parentActivity
                                val opener = WebViewOpener(true, parentActivity, currentItem.url)
                                // The page is reopened only when mainThreadEnabled is set. Off the
                                // main thread the opener is posted to uiHandler; on the main
                                // thread it runs directly.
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
                    isGameSdk = true
                }
                "closePage"-> {
                    LoungeHelper.loungeDialog?.closeOrPop();
                    isGameSdk = true
                }
            }
        }catch (ignored:Exception){

        }
        return isGameSdk
    }


    override fun canHandleUrl(url: String?): Boolean {

        val uri = Uri.parse(url)

        // The scheme matches by substring, and a null scheme gives false.
        return uri.scheme?.contains("navergamesdk")?:false

    }


}
