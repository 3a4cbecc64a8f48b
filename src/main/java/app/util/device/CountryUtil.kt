package app.util.device

import android.content.Context
import android.telephony.TelephonyManager

object CountryUtil {

    private var simCountryCode: String? = null
    private var networkCountryCode: String? = null

    private var countryResolved = false

    /**
     * Returns the upper-case ISO country code of the device.
     *
     * Until [detectCountryCodes] has found a sim or network country code, the code is taken from the locale.
     * Afterwards the sim country code is used, else the network country code.
     *
     * @return The country code or null.
     */
    @JvmStatic
    fun getCountryCode(context: Context): String? {

        // Until detectCountryCodes finds a code, the locale country is returned, which is empty
        // when the locale has no country.
        if (!countryResolved) {

            val locale = context.resources.configuration.locale
            return locale.country.toUpperCase()

        } else {

            // The sim country is preferred over the network country.
            if (!simCountryCode.isNullOrEmpty()){
                return simCountryCode
            }else{
                if (!networkCountryCode.isNullOrEmpty()){
                    return networkCountryCode
                }else{
                    return null
                }
            }
        }
    }

    fun detectCountryCodes(context: Context) {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        simCountryCode = tm.simCountryIso.toUpperCase()
        networkCountryCode = tm.networkCountryIso.toUpperCase()

        if (!simCountryCode.isNullOrEmpty() || !networkCountryCode.isNullOrEmpty()){
            // The flag is never reset; if a later call finds both codes empty, getCountryCode
            // returns null.
            countryResolved = true
        }
    }

}
