/*
 * Hands links that are not ordinary web URLs to other apps on the device. canHandleUrl claims
 * them, and shouldOverrideUrlLoading asks ExternalAppLauncher whether the link can be opened. If
 * it can, the method launches it and reports the load as consumed. Any failure while checking or
 * launching returns false, so the WebView keeps the link.
 */
package app.webview.plugin

import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import android.webkit.URLUtil
import android.webkit.WebView
import app.sdk.game.core.lounge.ui.webview.util.ExternalAppLauncher
import java.util.regex.Pattern

class ExternalAppPlugin(
        override var pluginHost: WebServicePlugin.PluginHost
) : WebServicePlugin() {

    override fun shouldOverrideUrlLoading(webView: WebView?, url: String?, parser: Any?): Boolean {
        val currentActivity = pluginHost.parentActivity

        // If canOpen throws, the method returns false at once, before any telephony probe or
        // launch.
        val isExternalUri = try {
            ExternalAppLauncher.canOpen(currentActivity, url)
        } catch (e: Exception) {
            return false
        }
        try {
            if (!isExternalUri) {
                val canTelephony = if (currentActivity != null) {
                    val pm = currentActivity.getPackageManager()
                    val tm = currentActivity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val hasTelephonyFeature = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                    val hasPhoneType = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
                    // A device counts as able to place calls when either the telephony feature is
                    // declared or the telephony service reports a phone type other than none.
                    hasTelephonyFeature || hasPhoneType
                } else {
                    false
                }
                if (!canTelephony) {
                    val isSmsUrl = Pattern.matches("(sms|mms):.*", url)
                    val isTelUrl = Pattern.matches("tel:.*", url)
                    // no telephony on this device: sms/tel links are left to the WebView
                    if (isSmsUrl || isTelUrl) {
                        return false
                    }
                }
            }
            if (isExternalUri) {
                ExternalAppLauncher.open(currentActivity, url)
                return true
            }
        } catch (ignored: Exception) {
        }
        return isExternalUri
    }

    /**
     * A URL is claimed when URLUtil.isValidUrl rejects it. For example, tel:123 and a null URL
     * give true, while an https link gives false.
     */
    override fun canHandleUrl(url: String?): Boolean {
        return !URLUtil.isValidUrl(url)
    }

}
