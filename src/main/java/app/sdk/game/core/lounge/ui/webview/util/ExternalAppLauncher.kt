package app.sdk.game.core.lounge.ui.webview.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Opens a page's URL in another app through an Intent: `intent:` URLs as the app intent they
 * describe, `tel:` and `sms:` links only where the device has telephony, and any other URL
 * (`market:`, web pages) with ACTION_VIEW.
 */
object ExternalAppLauncher {

    /** True when some app on the device takes the URL. Throws on a malformed `intent:` URL. */
    fun canOpen(activity: Activity, url: String?): Boolean {
        val intent = intentFor(activity, url) ?: return false
        return activity.packageManager.resolveActivity(intent, 0) != null
    }

    /** Starts the app for the URL. Throws when no app takes it or the URL is malformed. */
    fun open(activity: Activity, url: String?) {
        val intent = intentFor(activity, url) ?: throw ActivityNotFoundException("No app for $url")
        activity.startActivity(intent)
    }

    private fun intentFor(activity: Activity, url: String?): Intent? {
        if (url.isNullOrEmpty()) {
            return null
        }
        val uri = Uri.parse(url)
        return when (uri.scheme?.lowercase()) {
            null -> null
            "intent" -> Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            "tel", "sms", "smsto", "mms", "mmsto" ->
                if (activity.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    Intent(Intent.ACTION_VIEW, uri)
                } else {
                    null
                }
            else -> Intent(Intent.ACTION_VIEW, uri)
        }
    }
}
