package app.util.device

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.view.WindowManager

/**
 * Reads screen and system bar sizes in pixels from the given context.
 */
class ScreenUtil(private val context: Context) {

    /**
     * Returns the current screen size.
     * Note that this size is the application usable size and it does not include the navigation bar
     * area or the status bar area which may be displayed in some devices.
     *
     * @return The current screen size.
     */
    val screenSize: Point
        get() {
            var size: Point? = null
            try {
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = wm.defaultDisplay
                size = Point()
                // getSize excludes system decoration, so this can be smaller than the real size.
                display.getSize(size)
            } catch (e: Exception) {
                size = null
            }

            // On any failure, or a width under 100 px, a default of 800x480 (landscape) or 480x800
            // (portrait) is returned, so callers never get null.
            if (size == null || size.x < 100) {
                size =
                        if (isLandscape) {
                            Point(800, 480)
                        } else {
                            Point(480, 800)
                        }
            }
            return size
        }

    val isLandscape: Boolean
        get() = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE


    /**
     * Returns the platform navigation bar dimension in pixels, or 0 below Lollipop or when the
     * resource is not found.
     */
    fun getNavigationBarHeight(): Int {
        val result = 0

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            val resourceId =
                context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0) {
                return context.resources.getDimensionPixelSize(resourceId)
            }
        }
        return result
    }


    /**
     * Returns the real screen size. This application usable size and it includes the navigation bar
     * area and the status bar area which may be displayed in some devices.
     *
     * @return The real screen size.
     */
    val realScreenSize: Point
        get() {
            // getRealSize needs API 17, so older devices get the usable size instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                var size: Point? = null
                try {
                    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    val d = wm.defaultDisplay

                    size = Point()

                    // If getRealSize throws, the Point stays 0x0, fails the 100 px check and
                    // becomes the default size.
                    try {
                        d.getRealSize(size)
                    } catch (ignored: Exception) {
                    }

                } catch (e: Exception) {
                    size = null
                }

                if (size == null || size.x < 100) {
                    size =
                            if (isLandscape) {
                                Point(800, 480)
                            } else {
                                Point(480, 800)
                            }
                }

                return size
            }

            return screenSize
        }

    /**
     * Return status bar height(px)
     */
    val statusBarHeight: Int
        get() {

            // Stays 0 below Lollipop or when the platform dimension is not found.
            var result = 0

            // Retrieve the status bar Height
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                val resourceId =
                    context.resources.getIdentifier("status_bar_height", "dimen", "android")
                if (resourceId > 0) {
                    result = context.resources.getDimensionPixelSize(resourceId)
                }
            }
            return result
        }

    companion object {

        /**
         * Null until assigned elsewhere; KeyboardDetector throws IllegalStateException while it is
         * null.
         */
        @JvmField
        var instance: ScreenUtil? = null
    }
}
