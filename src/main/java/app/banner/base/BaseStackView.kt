/*
 * A FrameLayout base for screens kept on a view stack, driving subclass hooks from window attach
 * and detach. On attach it restores content, asks the subclass for a content view, may register a
 * keyboard listener on an anchor view, then runs any action deferred by runOrDefer. Its own
 * attached flag, set on attach and cleared on detach, decides whether runOrDefer acts now or
 * waits, and also backs isAttachedToWindow. Saved state is wrapped in a Bundle that a later attach
 * passes to restoreContent.
 */
package app.banner.base

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.util.device.KeyboardDetector
import java.lang.ref.WeakReference
import app.core.common.util.log.Logger

abstract class BaseStackView : FrameLayout {
    /**
     * Holds at most one deferred action; a second runOrDefer call before attach replaces the
     * first.
     */
    private var pendingObject: Any? = null
    var viewPagerCallback: PageChangeListener? = null

    interface PageChangeListener {
        fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
        fun onPageSelected(position: Int)
        fun onPageStateChanged(state: Int)
        fun onPageSizeChanged(w: Int, h: Int)
        fun onShown(shown: Boolean)
    }

    fun registerViewPagerCallback(viewPagerCallback: PageChangeListener) {
        this.viewPagerCallback = viewPagerCallback
    }

    override fun dispatchWindowFocusChanged(hasFocus: Boolean) {
        super.dispatchWindowFocusChanged(hasFocus)
    }

    /**
     * Set first in onAttachedToWindow and cleared first in onDetachedFromWindow, so hooks run
     * during attach see true and those run during detach see false.
     */
    var attached = false
    var keyboardDetector: KeyboardDetector? = null
    private val superStateKey = "bundle_super"
    var savedInstanceState: Bundle? = null
    private val logger = Logger.create("BaseStackView")

    var parentView: ViewGroup? = null

    /**
     * 프래그먼트 초기화를 위한 인자값을 담고있다.
     */
    var arguments: Bundle? = null


    /**
     * Makes the view visible, then calls the subclass hook, then tells the registered page
     * listener, if any, that it is shown.
     */
    fun show() {
        visibility = View.VISIBLE
        onShow()
        viewPagerCallback?.onShown(true)
    }

    open fun onStackEnter() {}
    open fun onShow() {}
    abstract fun restoreContent(savedInstanceState: Bundle?)
    open fun onContentReady() {}
    abstract fun createContentView(inflater: LayoutInflater): View?

    fun createLayoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
    }

    open fun getAnchorViewUsingByKeyboardDetector(): View? {
        return null
    }

    /**
     * With the default null anchor nothing is registered; with no detector the listener is still
     * kept here but never reaches a detector.
     */
    open fun registerKeyboardListener(contentView: View, savedInstanceState: Bundle?) {
        val anchorView = getAnchorViewUsingByKeyboardDetector()
        anchorView?.let {
            keyboardListener = KeyboardListener(it, this)
            keyboardDetector?.listeners?.add(WeakReference(keyboardListener))
        }
    }

    // The detector holds its listeners weakly, so this view keeps its own alive.
    private var keyboardListener: KeyboardListener? = null

    open fun shouldShowIndicator(): Boolean {
        return false
    }

    /**
     * Walks down the focusedChild chain and returns the first view that itself has focus; for
     * example this, then a LinearLayout child holding focus, then an EditText that isFocused
     * returns the EditText. It returns null when no view on the chain has focus.
     */
    val deepestFocusedChild: View?
        get() {
            var current: View? = this
            while (current != null) {
                if (current.isFocused) return current
                current = if (current is ViewGroup) current.focusedChild else null
            }
            return null
        }

    /**
     * Used as the stack transaction tag, e.g. a hash code of 12345 gives "Stack_12345".
     */
    open fun getTagName(): String {
        return "Stack_" + hashCode()
    }

    open fun onDestroyView() {
    }

    open fun onDetach() {
    }

    class KeyboardListener(
        private val anchorView: View,
        private val owner: BaseStackView
    ) : KeyboardDetector.OnKeyboardVisibilityListener {
        override fun onKeyboardVisibilityChanged(
            isOpen: Boolean,
            wHeight: Int,
            sHeight: Int,
            nHeight: Int,
            aTop: Int
        ) {
            // Fills the array with the anchor's window coordinates; index 1 is its top edge.
            val position = IntArray(2)
            anchorView.getLocationInWindow(position)
            owner.logger.log(
                "KeyboardDetector isOpen=$isOpen wHeight=$wHeight sHeight=$sHeight nHeight=$nHeight aTop=$aTop"
            )

            val layoutParams = anchorView.layoutParams
            if (isOpen) {
                // Fits the anchor between its top and the reported height, e.g. wHeight 1200 with
                // the anchor top at 300 gives a height of 900.
                layoutParams.height = wHeight - position[1]
            } else {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            // A height set on existing layout params only takes effect after a new layout pass.
            anchorView.requestLayout()
        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    interface Callback {
        fun onPendingRun()
    }

    /**
     * By default only Callback objects are acted on; any other value, such as a URL string, is
     * ignored unless a subclass overrides this.
     */
    open fun runPendingAction(pendingObject: Any?) {
        (pendingObject as? BaseStackView.Callback)?.onPendingRun()
    }

    fun runOrDefer(pendingObject: Any?) {
        if (attached) {
            runPendingAction(pendingObject)
        } else {
            this.pendingObject = pendingObject
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
        // Receives the Bundle from the last onSaveInstanceState or onRestoreInstanceState, or null
        // if neither ran.
        restoreContent(savedInstanceState)
        val inflater = LayoutInflater.from(context)
        val contentView = createContentView(inflater)
        // A null content view skips both keyboard registration and onContentReady.
        contentView?.let {
            registerKeyboardListener(it, savedInstanceState)
            onContentReady()
        }
        // Runs after onContentReady and is then cleared, so a later attach does not repeat it.
        pendingObject?.let {
            runPendingAction(it)
            pendingObject = null
        }
    }

    override fun onDetachedFromWindow() {
        attached = false
        onDetach()
        // Subclass cleanup runs before parentView and arguments are dropped, so both hooks can
        // still read them.
        onDestroyView()
        parentView = null
        arguments = null
        super.onDetachedFromWindow()
    }

    /**
     * Reports the flag kept by this class's attach and detach callbacks rather than the
     * framework's own state.
     */
    override fun isAttachedToWindow(): Boolean {
        return attached
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isAttachedToWindow()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        // The new Bundle is also kept in the field, so a later attach hands it to restoreContent.
        savedInstanceState = Bundle()
        val superParcelable = super.onSaveInstanceState()
        savedInstanceState?.putParcelable(superStateKey, superParcelable)
        return savedInstanceState
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is Bundle) {
            super.onRestoreInstanceState(state)
            return
        }
        savedInstanceState = state
        // Unwraps the framework state stored under superStateKey; a Bundle without that key is
        // passed to super as it is.
        state.getParcelable<Parcelable?>(superStateKey)?.let {
            super.onRestoreInstanceState(it)
        } ?: super.onRestoreInstanceState(state)
    }
}
