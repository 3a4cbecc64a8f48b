/*
 * Covers device helpers: the device id hash, the order of country detection, a date formatter's
 * December rule, the network flag gated on AppInitState, and screen and bar sizes under different
 * display qualifiers. Each test sets up the emulated system state, calls the helper, and compares
 * the result with a value rebuilt from the same inputs.
 */
package app.util.device

import android.graphics.Point
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import app.login.AppInitState
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.LoungeTest
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Calendar

class DeviceUtilTest : LoungeTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun deviceIdIsMd5OfPseudoIdSerialAndAndroidId() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        val id = DeviceIdentifier.instance
        // The expected id is the MD5 of the pseudo id, Build.SERIAL and the ANDROID_ID set above,
        // joined in that order.
        val md5 = MessageDigest.getInstance("MD5").digest((id.buildPseudoId() + Build.SERIAL + "a1b2c3").toByteArray())
        // BigInteger with signum 1 reads the digest as unsigned, and %032X pads to 32 uppercase
        // hex digits, so a digest that starts with a zero byte still gives 32 characters after M_.
        assertEquals("M_" + String.format("%032X", BigInteger(1, md5)), id.getDeviceId())
    }

    @Test
    fun countryComesFromTheLocaleUntilSimOrNetworkGiveOne() {
        val tm = shadowOf(app.getSystemService(TelephonyManager::class.java))
        fun country() = CountryUtil.run { detectCountryCodes(app); getCountryCode(app) }
        // With both ISO codes empty, the locale's country is used.
        tm.setSimCountryIso("")
        tm.setNetworkCountryIso("")
        assertEquals(app.resources.configuration.locale.country.uppercase(), country())
        tm.setNetworkCountryIso("jp")
        assertEquals("JP", country())
        // Once both are set, the SIM country wins over the network country, and results are
        // uppercased.
        tm.setSimCountryIso("kr")
        assertEquals("KR", country())
    }

    @Test
    fun decemberTurnsEveryDoubleZeroInto12() {
        val dec = Calendar.getInstance().apply { set(2023, Calendar.DECEMBER, 5, 0, 30) }.time
        val nov = Calendar.getInstance().apply { set(2023, Calendar.NOVEMBER, 5, 0, 0) }.time
        // With the flag true in December, hour 00 prints as 12; false keeps 00, and in November
        // the flag changes nothing.
        assertEquals("12:30", DateUtil.formatDate(dec, "HH:mm", true))
        assertEquals("00:30", DateUtil.formatDate(dec, "HH:mm", false))
        assertEquals("00:00", DateUtil.formatDate(nov, "HH:mm", true))
    }

    @Test
    fun networkIsOffUntilInitializedThenFromConnectivityManager() {
        AppInitState.initialized = false
        assertFalse(NetworkUtil.isConnected)
        AppInitState.initialized = true
        assertTrue(NetworkUtil.isConnected)
        // Clearing the active network makes the flag false again even when initialized.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertFalse(NetworkUtil.isConnected)
    }

    @Test
    fun screenSizesAndBarHeights() {
        val screen = ScreenUtil.instance!!
        assertEquals(app.resources.displayMetrics.run { Point(widthPixels, heightPixels) }, screen.realScreenSize)
        assertEquals(24, screen.statusBarHeight)
        assertEquals(48, screen.getNavigationBarHeight())
        // Under 100 px wide the size falls back to 480x800 (portrait) or 800x480.
        RuntimeEnvironment.setQualifiers("w60dp-h90dp-mdpi")
        assertEquals(Point(480, 800), screen.screenSize)
        RuntimeEnvironment.setQualifiers("w90dp-h60dp-land-mdpi")
        assertEquals(Point(800, 480), screen.realScreenSize)
    }
}
