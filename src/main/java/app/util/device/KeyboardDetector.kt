/*
 * Detects the on-screen keyboard opening and closing by watching layout passes of the popup's
 * content view. Once globalLayoutListener is registered on a view tree observer, each pass
 * compares the real screen height from ScreenUtil.instance with the bottom of the visible display
 * frame. It saves the measured height per orientation in KeyboardHeightStore and, only when the
 * open state changes, notifies the single listener and then each live weak listener.
 * getKeyboardHeight reads the saved height back, falling back to estimateKeyboardHeight.
 */
package app.util.device

import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.view.ViewTreeObserver
import android.widget.PopupWindow
import app.board.ui.KeyboardHeightStore
import app.core.common.util.log.Logger
import java.lang.ref.WeakReference

/**
 * KeyboardDetector detect keyboard open/hide.
 *
 *
 * This class is a bridge with the keyboard system listener.
 */
class KeyboardDetector : PopupWindow() {

    private val log = Logger.create("KeyboardDetector")

    /**
     * This lateinit listener must be assigned before the first state change, or the layout
     * callback throws when it tries to notify.
     */
    lateinit var onKeyBoardVisibilityChangeListener: OnKeyboardVisibilityListener

    var screenSize: Point? = null

    interface OnKeyboardVisibilityListener {
        fun onKeyboardVisibilityChanged(
            isOpen: Boolean,
            windowHeight: Int,
            statusBarHeight: Int,
            navigationBarHeight: Int,
            translate: Int
        )
    }

    var keyboardOpen = false
    var layoutChangeCount = 0

    /**
     * Listeners are held weakly; cleared references are skipped during notification but stay in
     * the list.
     */
    var listeners: MutableList<WeakReference<OnKeyboardVisibilityListener>> =
        ArrayList()

    /**
     * ScreenUtil.instance must already be set, or every layout pass throws IllegalStateException.
     */
    internal val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {

        layoutChangeCount++

        val currentScreen = ScreenUtil.instance
            ?: throw IllegalStateException("Not Initialized. Call CurrentScreen.initInstance() first")
        screenSize = currentScreen.realScreenSize

        val rect = Rect()
        contentView.getWindowVisibleDisplayFrame(rect)

        // check keyboard visibility
        // if keyboard is visible, rectangle's bottom will be smaller than screen height
        val heightDiff = screenSize!!.y - rect.bottom

        val open: Boolean
        // Example: a real height of 2000 with a visible bottom of 1200 gives 800, which counts as
        // open and stores 800 under the current orientation's key. A difference of 300 or less
        // counts as closed and stores nothing.
        if (heightDiff > 300) {
            // 키보드 높이를 store 에 저장
            open = (heightDiff > 300).also {
                if (isLandscape){
                    val heightStore = KeyboardHeightStore()
                    heightStore.store(heightStore.landscapeKey, heightDiff)
                }else{
                    val heightStore = KeyboardHeightStore()
                    heightStore.store(heightStore.portraitKey, heightDiff)
                }
            }
        }else{
            open = false
        }

        log.log("KeyBoardDetector KeyboardHeight=%s,landscape=%s, open=%s",
            getKeyboardHeight(), isLandscape, open)

        // Repeated layout passes in the same state return here, so listeners hear only
        // transitions.
        if (keyboardOpen == open) {
            keyboardOpen = open
            return@OnGlobalLayoutListener
        }

        keyboardOpen = open


        val screenUtil = ScreenUtil.instance
            ?: throw IllegalStateException("Not Initialized. Call CurrentScreen.initInstance() first")

        // The window height passed on is the real screen height minus the stored or estimated
        // keyboard height, not the measured difference.
        onKeyBoardVisibilityChangeListener.onKeyboardVisibilityChanged(
            open, screenUtil.realScreenSize.y - getKeyboardHeight(), screenUtil.statusBarHeight
        , screenUtil.getNavigationBarHeight(), 0
        )

        for (ref in listeners) {
            val callback = ref.get() ?: continue
            callback.onKeyboardVisibilityChanged(
                open,
                screenUtil.realScreenSize.y - getKeyboardHeight(),
                screenUtil.statusBarHeight,
                screenUtil.getNavigationBarHeight(),
                0
            )
        }
    }

    /**
     * A stored value of zero or less, including the default of 0 when nothing has been saved,
     * falls back to the estimate.
     */
    fun getKeyboardHeight(): Int {
        var keyboardHeight = 0

        if (isLandscape) {
            val heightStore = KeyboardHeightStore()
            keyboardHeight = heightStore.load(heightStore.landscapeKey, 0) as Int
            if (keyboardHeight <= 0) {
                keyboardHeight = estimateKeyboardHeight()
            }
        } else {
            val heightStore = KeyboardHeightStore()
            keyboardHeight = heightStore.load(heightStore.portraitKey, 0) as Int
            if (keyboardHeight <= 0) {
                keyboardHeight = estimateKeyboardHeight()
            }
        }

        return keyboardHeight
    }

    /**
     * Takes half of the smaller screen side in landscape and half of the larger side in portrait.
     * A portrait 1080x2340 screen gives 1170, and a landscape 2340x1080 screen gives 540. Before
     * any layout pass has set screenSize, it returns 480 in landscape or 640 in portrait.
     */
    fun estimateKeyboardHeight(): Int {

        val screenSize = screenSize
        if (screenSize != null) {
            val shortSide: Int

            if (isLandscape) {
                if (screenSize.x >= screenSize.y) {
                    shortSide = screenSize.y
                } else {
                    shortSide = screenSize.x
                }
            } else {
                if (screenSize.x <= screenSize.y) {
                    shortSide = screenSize.y
                } else {
                    shortSide = screenSize.x
                }
            }

            val shortPortionThreshold = (shortSide * 0.5).toInt()
            return shortPortionThreshold
        } else {
            return if (isLandscape) {
                480
            } else {
                640
            }
        }
    }

    /**
     * Reads contentView, so a content view must have been set first.
     */
    val isLandscape: Boolean
        get() = contentView.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

}
