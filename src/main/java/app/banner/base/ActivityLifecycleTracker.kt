/*
 * Counts started activities through the application's activity callbacks to tell when the app as a
 * whole moves between foreground and background. onActivityStarted fires the foreground hooks when
 * the count is still zero and then increments it. onActivityStopped decrements first and fires the
 * background hooks when the count reaches zero. The abstract onForeground and onBackground run
 * only for the activity whose localClassName matches the constructor's activity, while any
 * LifecycleAwareActivity gets its own enter hook either way.
 */
package app.banner.base

import app.core.common.util.log.Logger
import android.app.Activity
import android.app.Application
import android.os.Bundle

abstract class ActivityLifecycleTracker(activity: Activity?) :
    Application.ActivityLifecycleCallbacks {

    private val logger = Logger.create("AppLifeCycleTracker")

    // 시작된 액티비티 수를 세어 백그라운드 포그라운드 모드를 체크하기 위해
    private var numStarted = 0

    /**
     * A stop with no counted start is clamped at zero. Without the clamp the count would go
     * negative, and the next start would miss the zero check.
     */
    private fun calculateStackedActivityNumber(isIncrement: Boolean) {
        if (isIncrement) numStarted++ else {
            if (--numStarted < 0) numStarted = 0
        }
    }

    abstract fun onBackground(activity: Activity)

    abstract fun onForeground(activity: Activity)

    private var mainActivityName: String? = null

    init {
        // With a null activity the name stays null and never equals a localClassName, so
        // onForeground and onBackground never fire.
        mainActivityName = activity?.localClassName
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        logger.log("AppLifeCycleTracker onActivityCreated $numStarted")
    }

    override fun onActivityStarted(activity: Activity) {
        logger.log("AppLifeCycleTracker onActivityStarted $numStarted")
        // Example: A is running (count 1) and opens B. B starts first (count 2) and then A stops
        // (count 1), so switching screens never reaches zero.
        if (numStarted == 0) {
            if (activity.localClassName == mainActivityName)
                onForeground(activity)

            if (activity is LifecycleAwareActivity) {
                activity.onEnterForeground()
            }
        }
        calculateStackedActivityNumber(true)
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {
        logger.log("AppLifeCycleTracker onActivityStopped $numStarted")
        calculateStackedActivityNumber(false)
        // 시작된 액티비티가 남지 않았으면.
        if (numStarted == 0) {
            if (activity.localClassName == mainActivityName)
                onBackground(activity)

            if (activity is LifecycleAwareActivity) {
                activity.onEnterBackground()
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle?) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        logger.log("AppLifeCycleTracker onActivityDestroyed $numStarted")

    }
}
