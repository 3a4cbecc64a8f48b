package app.webview.plugin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import app.board.ui.RemoveLifecycleFragment
import app.util.device.UploadManager

/**
 * Hands the file picked for a page's file input back to the page, then removes the hidden
 * fragment the pick ran from.
 */
class WebViewFileUploader(private val activity: Activity?) : UploadManager.FileUploader {
    /** The page's pending file chooser; it hears the picked uris, or null when cancelled. */
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        filePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
        filePathCallback = null
        activity?.let { RemoveLifecycleFragment(it).invoke() }
    }
}
