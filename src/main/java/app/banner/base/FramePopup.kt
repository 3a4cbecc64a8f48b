/*
 * Hosts stacked screens in a dialog with back and close buttons and a page indicator, refreshing
 * them whenever observer reports a push or pop or a page finishes loading. onCreate inflates the
 * layout and shows a zero-size, untouchable KeyboardDetector popup whose global layout listener
 * reports keyboard changes back here, where the window's system UI flags are adjusted. dismiss
 * tears that popup down again. The back button pops the stack or closes the dialog, while the
 * close button dispatches a cancel action.
 */
package app.banner.base

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.lifecycle.Lifecycle
import app.board.ui.CancelPostAction
import app.board.ui.InvokeRunnable
import app.board.ui.LoungeHelper
import app.feed.list.FeedListener
import app.util.device.KeyboardDetector
import app.util.device.ScreenUtil
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.ui.custom.IndicatorView

class FramePopup constructor(context: Context, lifecycle: Lifecycle, resId: Int)
    : BaseDialog(context, lifecycle, resId), FeedListener {
    
    lateinit var keyboardDetector: KeyboardDetector
    
    internal lateinit var backButton: ImageView
    internal lateinit var closeButton: ImageView
    internal lateinit var contentView: FrameLayout
    internal lateinit var indicator: IndicatorView
    
    /**
     * With the keyboard hidden, the activity's current flags are copied, hide-navigation,
     * stable-layout and immersive-sticky are added, and the result is applied to this dialog's
     * decor view. With it shown in portrait, the flags are replaced by IMMERSIVE alone, dropping
     * the other bits; in landscape nothing changes. Without a dialog window or an activity,
     * nothing is applied.
     */
    override fun onKeyboardVisibilityChanged(isVisible: Boolean, windowHeight: Int, statusBarHeight: Int, navigationBarHeight: Int, translate: Int) {
        val isLandscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        var systemUiVisibility: Int
        val decorView: View
        
        if (!isVisible) {
            decorView = window?.decorView ?: return
            if (activity == null) {
                return
            }
            
            systemUiVisibility = activity!!.window!!.decorView!!.systemUiVisibility
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            if (isLandscape) {
                return
            }
            
            decorView = window?.decorView ?: return
            if (activity == null) {
                return
            }
            
            systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
        }
        
        decorView.systemUiVisibility = systemUiVisibility
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setContentView(R.layout.nng_popup_frame)
        val rootView = findViewById<View>(R.id.root)
        // The detector is set up before the views below are looked up; ScreenUtil must already be
        // initialized, or onCreate throws IllegalStateException.
        keyboardDetector = KeyboardDetector().apply {
            contentView = FrameLayout(rootView.context)
            setWindowLayoutMode(0, 0)
            
            // Not touchable or focusable, so taps and focus stay with the dialog.
            isTouchable = false
            isFocusable = false
            isOutsideTouchable = true
            
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
            inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            onKeyBoardVisibilityChangeListener = this@FramePopup
            val screenUtil = ScreenUtil.instance
                ?: throw IllegalStateException("Not Initialized. Call CurrentScreen.initInstance() first")
            screenSize = screenUtil.screenSize
            // This listener is what drives onKeyboardVisibilityChanged; dismiss removes it again.
            contentView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
            showAtLocation(rootView, Gravity.TOP, 0, 0)
        }
        
        contentView = findViewById(R.id.content_view)
        backButton = findViewById(R.id.back_btn)
        closeButton = findViewById(R.id.close_btn)
        indicator = findViewById(R.id.indicator)
        backButton.setOnClickListener { onBackPressed() }
        closeButton.setOnClickListener(CloseClickListener)
    }
    
    override fun onPushed(stackRecord: ScreenStack.StackRecord, count: Int) {
        updateButtons()
    }
    
    override fun onPopped(stackRecord: ScreenStack.StackRecord, count: Int) {
        updateButtons()
    }
    
    /**
     * With two or more records the top one is popped; with one or none the whole dialog is
     * dismissed.
     */
    fun closeOrPop() {
        if (observer.backStack.size > 1) {
            observer.popTop()
        } else {
            dismiss()
        }
    }
    
    /**
     * keyboardDetector is assigned in onCreate, so dismissing before onCreate would fail on the
     * lateinit property. Clearing the listeners leaves the detector holding no callback into this
     * dialog.
     */
    override fun dismiss() {
        super.dismiss()
        keyboardDetector.dismiss()
        keyboardDetector.contentView.viewTreeObserver.removeOnGlobalLayoutListener(keyboardDetector.globalLayoutListener)
        keyboardDetector.listeners.clear()
    }
    
    /****
     * 변경되어야 하는 뷰들에 대한 정리 메소드 호출.
     */
    fun updateButtons() {
        // Leaves the buttons unchanged when the stack is empty or its top record has no fragment.
        val fragment = observer.topRecord?.fragment ?: return
        backButton.visibility = if (observer.canGoBack()) View.VISIBLE else View.GONE
        indicator.visibility =
            if (fragment.shouldShowIndicator()) View.VISIBLE else View.GONE
    }
    
    override fun onPageFinished(webView: WebView, url: String?) {
        updateButtons()
    }
    
    override fun onWebViewStateChanged(webView: WebView, state: Int, isLoading: Boolean) {
    
    }
    
    override fun onPageStarted(webView: WebView, url: String?) {
    
    }
    
    /**
     * Unlike the back-confirm path, this passes false to CancelPostAction, and like it, does
     * nothing when LoungeHelper.mainThreadEnabled is false.
     */
    internal object CloseClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            CancelPostAction(false).also {
                // Run on the UI thread, posting when called from another thread
                if (LoungeHelper.mainThreadEnabled) {
                    if (Thread.currentThread() != Looper.getMainLooper().thread) {
                        LoungeHelper.uiHandler.post(InvokeRunnable(it))
                    } else {
                        it.invoke()
                    }
                }
            }
        }
    }
}
