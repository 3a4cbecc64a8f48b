/*
 * Hosts a stack of BaseStackView screens inside one activity and feeds its own lifecycle events
 * into a LifecycleRegistry and into the ScreenStack that reads it. onCreate picks a screen factory
 * from the intent's TYPE extra and queues a ViewStackInitializer, which the stack runs once
 * started. Stack pushes and pops, along with web page start and finish, refresh the back button
 * and indicator. Between onCreate and onDestroy it publishes itself through LoungeHelper.
 */
package app.banner.base

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.banner.base.ScreenStack.StackObserver
import app.banner.base.ScreenStack.StackRecord
import app.board.ui.LoungeHelper
import app.feed.list.FeedListener
import app.feed.list.CustomViewContainer
import app.util.device.KeyboardDetector
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.ui.custom.IndicatorView
import java.lang.ref.WeakReference
import java.util.Locale

class PopupActivity : Activity(), LifecycleOwner, StackObserver, FeedListener,
    LoungeHost {

    override fun getLifecycle(): Lifecycle = lifecycleRegistry
    private val lifecycleRegistry = LifecycleRegistry(this)
    lateinit var viewStackManager: ScreenStack
    lateinit var rootView: ViewGroup
    lateinit var contentView: FrameLayout
    lateinit var backButton: ImageView
    lateinit var closeButton: ImageView
    lateinit var indicator: IndicatorView
    /**
     * Holds the container from the latest addCustomView call; clearStackView empties and removes
     * that container.
     */
    var currentStackView: ViewGroup? = null


    override fun clearStackView() {
        currentStackView?.removeAllViews()
        rootView.removeView(currentStackView)
    }

    override fun onBackPressed() {
        // The stack gets the first chance at back; only when it declines does the activity's
        // default handling run.
        if(!viewStackManager.handleBack()){
            super.onBackPressed()
        }
    }

    override fun onPopped(stackRecord: StackRecord, currentStackSize: Int) {
        updateButtons()
    }

    override fun addCustomView(activity: Activity, customView: View?){
        currentStackView = CustomViewContainer.CustomLayout(this)
        val params = CustomViewContainer.layoutParams
        currentStackView?.addView(customView, params)
        rootView.addView(currentStackView, params)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The static references are set before the stack or any screen exists, so code reached
        // during setup can already find this activity.
        LoungeHelper.currentActivity = this
        LoungeHelper.layerRef = WeakReference<LoungeHost>(this)

        viewStackManager = ScreenStack(lifecycleRegistry)
        // Registered before any transaction runs, so each push and pop calls updateButtons.
        viewStackManager.observers.add(this)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        // Must run before the queued initializer, which reads contentView and indicator from these
        // lateinit fields.
        initViews()
        val url = intent.getStringExtra("URL")
        val type = intent.getStringExtra("TYPE")

        // Only the first three enum constants are candidates, each compared in lowercase with
        // TYPE; a null or unmatched TYPE gives UNKNOWN, and nothing is queued.
        val contentType = ContentType.values().take(3).firstOrNull { it.name.lowercase(Locale.getDefault()) == type } ?: ContentType.UNKNOWN
        when (contentType) {
            ContentType.BANNER -> {
                val contentFragment = ContentFactory(this)
                // A null argument means the banner view gets nothing through runOrDefer.
                viewStackManager.runWhenStarted(ViewStackInitializer(this, contentFragment, null))
            }
            ContentType.POPUP -> {
                val contentFragment = WebViewFactory(this)
                // The URL extra becomes the view's deferred argument; if the extra is missing,
                // nothing is deferred.
                viewStackManager.runWhenStarted(ViewStackInitializer(this, contentFragment, url))
            }
            else -> {}
        }
    }

    private fun initViews(){
        val decorView: View = window.decorView
        // Immersive flags are set before the layout is inflated and set again on each focus change
        // in onWindowFocusChanged.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or  // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN or  // hide status bar
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        setContentView(R.layout.nng_popup_frame)

        rootView = findViewById(R.id.root)
        contentView = findViewById(R.id.content_view)
        backButton = findViewById(R.id.back_btn)
        closeButton = findViewById(R.id.close_btn)
        indicator = findViewById(R.id.indicator)
        KeyboardDetector()

        // The on-screen back button takes the same stack-first path as the system back key, while
        // the close button finishes the activity outright.
        backButton.setOnClickListener{onBackPressed()}
        closeButton.setOnClickListener{finish()}
    }

    override fun onPushed(stackRecord: StackRecord, currentStackSize: Int) {
        updateButtons()
    }


    override fun onPageStarted(webView: WebView, url: String?) {
        updateButtons()
    }

    override fun onPageFinished(webView: WebView, url: String?) {
        updateButtons()
    }

    override fun onReceivedHttpError(
        view: WebView,
        statusCode: Int,
        isHttpError: Boolean
    ) {
    }

    private fun updateButtons(){
        // Does nothing while the stack has no top record or that record holds no view; the lambda
        // parameter shadows the currentStackView field and stands for the top stack view.
        viewStackManager.topRecord?.fragment?.let { currentStackView ->
            val canGoBack = viewStackManager.canGoBack()
            backButton.visibility = if(canGoBack) View.VISIBLE else View.GONE
            val shouldShowIndicator = currentStackView.shouldShowIndicator()
            // The indicator follows the top view's own choice, which BaseStackView sets to false
            // by default.
            indicator.visibility = if(shouldShowIndicator) View.VISIBLE else View.GONE
        }
    }


    fun setKeyboardArea(view: View?){

    }

    fun fullScreenImmersive(view: View) {
        // IMMERSIVE_STICKY needs KitKat, so older versions leave the flags unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or  // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN or  // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LoungeHelper.currentActivity = null
        LoungeHelper.layerRef = null
        // isActive stays true from onStart through onStop and is reset only here.
        LoungeHelper.isActive = false
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        viewStackManager.onDestroy(this)
    }

    override fun onPause() {
        super.onPause()
        // Each lifecycle method moves the registry first and then forwards the same event to the
        // stack.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        viewStackManager.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        viewStackManager.onResume(this)
    }

    override fun onStart() {
        super.onStart()
        LoungeHelper.isActive = true
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // The stack only reads the registry's state, so it is told of the start to run the
        // transactions queued in onCreate.
        viewStackManager.onStart(this)
    }

    override fun onStop() {
        super.onStop()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        viewStackManager.onStop(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        val decorView: View = window.decorView
        fullScreenImmersive(decorView)
        super.onWindowFocusChanged(hasFocus)
    }
}
