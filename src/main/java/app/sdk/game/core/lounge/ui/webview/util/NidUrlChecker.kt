package app.sdk.game.core.lounge.ui.webview.util

import android.net.Uri

/**
 * Tells the pages of the login site (nid.naver.com and its subdomains) from other pages.
 */
object NidUrlChecker {
    private const val NID_HOST = "nid.naver.com"

    fun isNidUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase()
        if (scheme != "http" && scheme != "https") {
            return false
        }
        val host = uri.host?.lowercase() ?: return false
        return host == NID_HOST || host.endsWith(".$NID_HOST")
    }
}
