/*
 * Builds a device identifier from build properties, the hardware serial and the Android ID.
 * getDeviceId joins the digit string from buildPseudoId with Build.SERIAL and ANDROID_ID, hashes
 * the result with md5 and prefixes "M_". If hashing throws or gives an empty result, it returns
 * "H_" plus the pseudo id instead. One shared instance is reached through the companion's instance
 * property, which builds it from NngSession's context on first access.
 */
package app.util.device

import android.content.Context
import android.os.Build
import android.provider.Settings
import app.login.NngSession
import java.security.MessageDigest

class DeviceIdentifier(private val context: Context) {

    fun getDeviceId(): String? {
        val buildKey = buildPseudoId()

        val serial = Build.SERIAL
        val androidId =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // A null ANDROID_ID is appended as the text "null", so the key is never empty here.
        val key = buildKey + serial + androidId

        var deviceIdKey: String?

        try {
            val hash = md5(key)
            deviceIdKey = "M_$hash"
        } catch (e: Exception) {
            deviceIdKey = null
        }

        // Falls back to the pseudo id alone when hashing failed
        if (deviceIdKey == null || deviceIdKey.isEmpty()) {
            deviceIdKey = "H_" + buildPseudoId()
        }

        return deviceIdKey
    }

    /**
     * Returns the upper-case hex MD5 of the string; null or empty input is returned as is.
     */
    fun md5(string: String?): String? {

        if (string == null || string.isEmpty()) {
            return string
        }

        val hash: String?

        val temp = StringBuffer()

        val digest = MessageDigest.getInstance("MD5")

        val bytes = string!!.toByteArray(charset("UTF-8"))
        digest.update(bytes, 0, bytes.size)

        val md5Digest = digest.digest()

        // Each byte is masked to 0..255 and written as two hex digits, with a leading zero below
        // 0x10 (byte 0x0a gives "0a"). A 16-byte digest therefore yields 32 characters, which are
        // then upper-cased.
        for (i in md5Digest.indices) {
            val value = md5Digest[i].toInt() and 0xff
            if (value <= 0xf) {
                temp.append("0")
            }
            temp.append(Integer.toString(value, 16))
        }

        hash = temp.toString()

        return hash.toUpperCase()
    }

    fun buildPseudoId(): String? {

        // After the fixed prefix, each of the 13 Build fields adds one digit: its length modulo
        // 10. A MODEL of 12 characters adds 2, so the result is always 15 characters long.
        val ids =
            StringBuffer()
                .append("35")
                .append(Build.BOARD.length % 10)
                .append(Build.BRAND.length % 10)
                .append(Build.CPU_ABI.length % 10)
                .append(Build.DEVICE.length % 10)
                .append(Build.DISPLAY.length % 10)
                .append(Build.HOST.length % 10)
                .append(Build.ID.length % 10)
                .append(Build.MANUFACTURER.length % 10)
                .append(Build.MODEL.length % 10)
                .append(Build.PRODUCT.length % 10)
                .append(Build.TAGS.length % 10)
                .append(Build.TYPE.length % 10)
                .append(Build.USER.length % 10)

        return ids.toString()
    }


    companion object {

        private var cachedInstance: DeviceIdentifier? = null

        /**
         * Returns the cached instance, or creates one from NngSession.accessor.context and caches
         * it for later calls.
         */
        val instance: DeviceIdentifier
            get() {
                return cachedInstance ?: synchronized(this) {
                    DeviceIdentifier(NngSession.accessor.context).also {
                        cachedInstance = it
                    }
                }
            }
    }
}
