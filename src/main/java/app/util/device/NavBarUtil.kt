package app.util.device

import android.content.res.Resources
import android.os.Build

/**
 * Facts about the device's navigation bar and window types.
 */
object NavBarUtil {
    /** True when the system draws an on-screen navigation bar. */
    fun hasNavigationBar(): Boolean {
        val resources = Resources.getSystem()
        val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
        return id > 0 && resources.getBoolean(id)
    }

    /** True when PopupWindow.setWindowLayoutType is available (API 23+). */
    fun supportsWindowLayoutType(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
