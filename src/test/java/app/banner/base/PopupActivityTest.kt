package app.banner.base

import android.content.Intent
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import com.navercorp.nng.android.sdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PopupActivityTest {

    @Test
    fun unknownTypeShowsTheEmptyFrame() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PopupActivity::class.java)
            .putExtra("TYPE", "nothing")
        val activity = Robolectric.buildActivity(PopupActivity::class.java, intent).setup().get()

        assertNotNull(activity.findViewById(R.id.back_btn))
        assertNotNull(activity.findViewById(R.id.close_btn))
        assertNotNull(activity.findViewById(R.id.indicator))
        assertEquals(0, activity.findViewById<FrameLayout>(R.id.content_view).childCount)
    }
}
