package app.banner.base

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ActivityLifecycleTrackerTest {
    class GameActivity : Activity()

    class AwareActivity : Activity(), LifecycleAwareActivity {
        val heard = mutableListOf<String>()
        override fun onEnterForeground() { heard += "enter foreground" }
        override fun onEnterBackground() { heard += "enter background" }
    }

    @Test
    fun hostTrackerHearsItsMainActivityAndAwareActivitiesHearTheirOwn() {
        val heard = mutableListOf<String>()
        val game = buildActivity(GameActivity::class.java).create()
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : ActivityLifecycleTracker(game.get()) {
            override fun onForeground(activity: Activity) { heard += "foreground" }
            override fun onBackground(activity: Activity) { heard += "background" }
        })

        game.start().resume()
        val aware = buildActivity(AwareActivity::class.java).setup() // a second started activity: no change
        game.pause().stop()
        assertEquals(listOf("foreground"), heard)
        assertEquals(listOf<String>(), aware.get().heard)

        aware.pause().stop() // the last one stops, but it is not the main activity
        aware.restart().resume()
        assertEquals(listOf("foreground"), heard)
        assertEquals(listOf("enter background", "enter foreground"), aware.get().heard)

        aware.pause().stop()
        buildActivity(GameActivity::class.java).setup().pause().stop()
        assertEquals(listOf("foreground", "foreground", "background"), heard)
    }
}
