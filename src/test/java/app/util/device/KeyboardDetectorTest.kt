/*
 * Checks that KeyboardDetector turns layout passes into keyboard open and close reports, stores
 * the keyboard height for the current orientation in KeyboardHeightStore and resizes a stack
 * view's anchor while the keyboard is open. No real keyboard is involved: layoutPass lifts the
 * bottom of the fake visible display frame by the keyboard height, then fires the detector's
 * global layout listener directly. makeDetector zeroes both stored heights first, so the
 * assertions see only what the test itself caused.
 */
package app.util.device

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import app.banner.base.BaseStackView
import app.board.ui.KeyboardHeightStore
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.Config
import testsupport.LoungeTest

class KeyboardDetectorTest : LoungeTest() {
    private val store = KeyboardHeightStore()
    /**
     * Bottom edge, in px, of the visible display frame reported by the fake content view;
     * layoutPass sets it.
     */
    private var frameBottom = 0
    /**
     * Every isOpen value the listener received, in order, so a repeated report would show up as an
     * extra element.
     */
    private val reported = mutableListOf<Boolean>()
    private lateinit var detector: KeyboardDetector

    @Before
    fun makeDetector() {
        store.store(store.portraitKey, 0)
        store.store(store.landscapeKey, 0)
        detector = KeyboardDetector().apply {
            // The visible frame's bottom is set by the test.
            contentView = object : FrameLayout(activity) {
                // The width is fixed at 100 because only the bottom matters: the tests expect the
                // keyboard height to be the real screen height minus this bottom.
                override fun getWindowVisibleDisplayFrame(r: Rect) = r.set(0, 0, 100, frameBottom)
            }
            // Only isOpen is recorded; the heights and the translate value are not checked.
            onKeyBoardVisibilityChangeListener = object : KeyboardDetector.OnKeyboardVisibilityListener {
                override fun onKeyboardVisibilityChanged(isOpen: Boolean, windowHeight: Int, statusBarHeight: Int,
                    navigationBarHeight: Int, translate: Int) { reported += isOpen }
            }
        }
    }

    /** A layout pass with the keyboard covering [keyboard] px of the screen's bottom. */
    private fun layoutPass(keyboard: Int) {
        // Example: on a screen 800 px tall, a 350 px keyboard gives a frame bottom of 450.
        frameBottom = ScreenUtil.instance!!.realScreenSize.y - keyboard
        // The listener is called directly rather than through a real layout, so each call counts
        // as exactly one pass.
        detector.globalLayoutListener.onGlobalLayout()
    }

    @Test
    fun openAndCloseAreReportedOnceAndResizeTheAnchor() {
        val anchor = View(activity).apply { layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT) }
        object : BaseStackView(activity) {
            override fun restoreContent(savedInstanceState: Bundle?) {}
            override fun createContentView(inflater: LayoutInflater): View? = null
            override fun getAnchorViewUsingByKeyboardDetector() = anchor
        }.apply { keyboardDetector = detector }.registerKeyboardListener(anchor, null)
        System.gc() // the detector holds its listeners weakly

        // Two passes with the same 350 px keyboard must give a single open report.
        layoutPass(350)
        layoutPass(350)
        assertEquals(listOf(true), reported)
        // The test runs in the default portrait configuration, so only the portrait key receives
        // the height.
        assertEquals(350, store.load(store.portraitKey, 0))
        assertEquals(0, store.load(store.landscapeKey, 0))
        // While the keyboard is open, the anchor's height is cut to the visible area: screen
        // height minus 350.
        assertEquals(ScreenUtil.instance!!.realScreenSize.y - 350, anchor.layoutParams.height)

        layoutPass(200) // 300 px or less counts as closed
        assertEquals(listOf(true, false), reported)
        // Closing the keyboard gives the anchor back its MATCH_PARENT height.
        assertEquals(MATCH_PARENT, anchor.layoutParams.height)
    }

    @Test
    @Config(qualifiers = "land")
    fun landscapeHeightIsStoredForLandscape() {
        // Under the land qualifier the same kind of pass stores the height under the landscape
        // key; 320 px is just above the 300 px limit for a closed keyboard.
        layoutPass(320)
        assertEquals(320, store.load(store.landscapeKey, 0))
        // getKeyboardHeight is expected to return the height stored for the current orientation.
        assertEquals(320, detector.getKeyboardHeight())
    }
}
