package app.banner.base

/**
 * An activity that wants to hear when the app as a whole enters the foreground or the background
 * (see ActivityLifecycleTracker).
 */
interface LifecycleAwareActivity {
    fun onEnterForeground()
    fun onEnterBackground()
}
