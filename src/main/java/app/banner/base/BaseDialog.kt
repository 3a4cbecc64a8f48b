/*
 * A dialog that owns its own LifecycleRegistry and drives it from window events: ON_CREATE in
 * onCreate, ON_RESUME on attach, ON_PAUSE on detach and ON_DESTROY after dismiss. A ScreenStack
 * built on that registry receives start, resume and pause calls, which are gated by the host's
 * stateLifecycle, and it gets the first chance at each back press. show() copies the host
 * activity's window flags and system UI visibility onto the dialog window, so the dialog keeps the
 * host's fullscreen look over a dimmed background. Load and unload notifications go to
 * LoungeHelper's listener on the main thread.
 */
package app.banner.base

import app.core.common.util.log.Logger
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.board.ui.InvokeRunnable
import app.board.ui.LoungeHelper
import app.util.device.KeyboardDetector
import app.util.device.NavBarUtil
import com.navercorp.nng.android.sdk.R

abstract class BaseDialog(
    context: Context, val stateLifecycle: Lifecycle,
    themeResId: Int
) :
    Dialog(context, themeResId), LifecycleOwner, DialogLifecycleEvents,
    ScreenStack.StackObserver, KeyboardDetector.OnKeyboardVisibilityListener {

    private val logger = Logger.create("BaseDialog")

    /**
     * Stateless callback for the creation notification. It does nothing while
     * LoungeHelper.callbackListener is null.
     */
    private object SdkLoadedCallback : () -> Unit {
        override fun invoke() {
            LoungeHelper.callbackListener?.onSdkDidLoaded()
        }
    }

    private object SdkUnloadedCallback : () -> Unit {
        override fun invoke() {
            LoungeHelper.callbackListener?.onSdkDidUnloaded()
        }
    }

    /**
     * Unwraps at most one wrapper level of the dialog's context. A context wrapped twice before
     * reaching the Activity yields null, and then show() and onStart skip all window styling.
     */
    val activity: Activity?
        get() {
            val context = context
            return if (context is ContextThemeWrapper && context.baseContext is Activity) {
                context.baseContext as Activity
            } else if (context is ContextWrapper && context.baseContext is Activity) {
                context.baseContext as Activity
            } else if (context is Activity) context else null
        }

    /**
     * A single ON_RESUME or ON_PAUSE event moves this registry through the intermediate states
     * too, so its observers also receive ON_START or ON_STOP.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)

    // 백스택이 고려된 라이프 사이클.
    var observer: ScreenStack = ScreenStack(lifecycleRegistry)

    init {
        observer.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super<Dialog>.onCreate(savedInstanceState)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        // 초기화된 경우 메인 스레드에서 로드 콜백을 호출
        if (LoungeHelper.mainThreadEnabled) {
            // Off the main thread the callback is posted to uiHandler; on the main thread it runs
            // directly. When mainThreadEnabled is false, no load notification is sent.
            if (Thread.currentThread() != Looper.getMainLooper().thread) {
                LoungeHelper.uiHandler.post(InvokeRunnable(SdkLoadedCallback))
            } else {
                SdkLoadedCallback.invoke()
            }
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        // This also runs from onWindowFocusChanged, so the immersive flags are reapplied each time
        // focus returns. Nothing happens while the host is below STARTED, and the stack is resumed
        // only while the host is resumed.
        if (stateLifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            if (stateLifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) observer.onResume(this@BaseDialog)
            window?.also { childDialog ->
                this.activity?.also { activity ->
                    with(activity.window.decorView.systemUiVisibility) {
                        // OR only adds bits, so every flag already set on the host's decor view is
                        // kept, and the three fullscreen bits are added on top.
                        var flags = this or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        flags = flags or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        childDialog.decorView.systemUiVisibility = flags
                    }
                }
            }
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        if (stateLifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            observer.onResume(this@BaseDialog)
        }
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attaching moves the registry from CREATED straight to RESUMED. The stack is always
        // started, but it is resumed only while the host is resumed, so a dialog attached under a
        // paused host stays merely started in the stack.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        observer.onStart(this)
        if (stateLifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            observer.onResume(this)
        }
    }

    override fun onBackPressed() {
        // If handleBack returns true, the press is consumed. If it returns false, Dialog's default
        // handling runs, which cancels the dialog.
        if (!observer.handleBack()) {
            super.onBackPressed()
        }
    }

    open val dimAmount: Float
        get() = 0.7f

    override fun show() {
        window?.also { childDialog ->
            activity?.also { activity ->
                val parentWindow = activity.window

                val layoutParams: WindowManager.LayoutParams = childDialog.attributes
                // The host's flags are ORed with NOT_TOUCH_MODAL, WATCH_OUTSIDE_TOUCH and
                // DIM_BEHIND. Touches outside the dialog therefore reach the windows behind it,
                // which are dimmed by dimAmount (0.7 unless a subclass overrides it).
                layoutParams.flags =
                    (parentWindow.attributes.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            or WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                layoutParams.dimAmount = dimAmount

                layoutParams.windowAnimations = R.style.CustomDialog_Animation
                childDialog.attributes = layoutParams

                if (NavBarUtil.hasNavigationBar()){
                    childDialog.navigationBarColor = android.graphics.Color.TRANSPARENT
                }

                childDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                childDialog.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

                // 부모 화면의 시스템 UI 상태에 풀스크린 플래그를 더해 팝업에 적용.
                var flags = parentWindow.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                flags = flags or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

                // 표시되는 동안은 포커스를 받지 않도록 하고, 표시 후 해제한다.
                childDialog.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                )
                childDialog.decorView.systemUiVisibility = flags
            }
        }
        super.show()
        window?.also {
            // While FLAG_NOT_FOCUSABLE is set the window gets no key input. Clearing it after
            // super.show() lets the dialog receive keys and back presses.
            it.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            // Reapplies the immersive flags when focus returns, for example after the keyboard or
            // another window has taken focus.
            this@BaseDialog.onStart(this@BaseDialog)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Mirrors onAttachedToWindow: the stack is paused only if the host is resumed, and the top
        // record's fragment is then detached.
        if (stateLifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            observer.onPause(this)
        }
        this@BaseDialog.observer.topRecord?.fragment?.onDetach()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    override fun dismiss() {
        super.dismiss()
        // The registry is destroyed only after super.dismiss(). The unload notification is always
        // posted through postOnMainThread, with no mainThreadEnabled check.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        LoungeHelper.postOnMainThread(SdkUnloadedCallback)
    }
}
