/*
 * Keeps a back stack of screen records for a lifecycle-bound host, each record pairing a tag with
 * a BaseStackView. runWhenStarted builds a StackTransaction, runs its queued actions, then hides
 * the previous top and pushes the new record, deferring the whole task until the lifecycle reaches
 * STARTED. popTop removes the top record via the main thread and reveals the one beneath, and each
 * push and pop is reported to the registered observers with the new stack size. Lifecycle
 * callbacks forward show, pause and detach events to the top view.
 */
package app.banner.base

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.board.ui.CancelPostAction
import app.board.ui.InvokeRunnable
import app.board.ui.LoungeHelper
import app.feed.write.FeedWriteFragment
import app.common.ui.dialog.DialogHelper
import app.ui.progress.ProgressDialogHelper
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import java.util.Stack

class ScreenStack constructor(internal val lifecycle: Lifecycle) : DialogLifecycleEvents, StackingListener {
    val observers = ArrayList<StackObserver>()
    
    /**
     * Views keyed by their non-empty tag name, used to detach every view on clear or destroy.
     */
    internal val fragmentViewMap = HashMap<String, BaseStackView>()
    val backStack = Stack<StackRecord>()
    /**
     * Tasks from runWhenStarted queued while the lifecycle was below STARTED.
     */
    internal val pendingActions = Stack<Runnable>()
    
    val topRecord get() = if (backStack.isEmpty()) null else backStack.peek()
    
    /**
     * Stack extends Vector, so forEach runs pending tasks in queue order: with A queued before B,
     * A runs first.
     */
    override fun onStart(owner: LifecycleOwner) {
        val body: () -> Unit = {
            pendingActions.forEach { it.run() }
            pendingActions.clear()
        }
        // Run on the UI thread, posting when called from another thread
        if (LoungeHelper.mainThreadEnabled) {
            if (Thread.currentThread() != Looper.getMainLooper().thread) {
                LoungeHelper.uiHandler.post(InvokeRunnable(body))
            } else {
                body()
            }
        }
    }
    
    /**
     * Inside block, the caller queues actions on the transaction; withTag's action reads the
     * transaction's fragment when it runs, so an AddViewAction queued ahead of it puts the added
     * view into the record.
     */
    fun runWhenStarted(block: StackTransaction.() -> Unit) {
        val task = Runnable {
            val transaction = StackTransaction(this)
            transaction.block()
            transaction.actions.forEach { it.invoke() }
            transaction.actions.clear()
            
            val fragment = transaction.fragment
            if (fragment != null && fragment.getTagName().isNotEmpty()) {
                topRecord?.also {
                    fragment.show()
                }
                
                fragmentViewMap[fragment.getTagName()] = fragment
            }
            
            // A push happens only when an action set record: the current top is hidden and told
            // onStackEnter and onShown(false) before the new record goes on, and observers get the
            // new size, e.g. 2 after the second push.
            transaction.record?.also {
                topRecord?.fragment?.also {
                    it.visibility = View.GONE
                    it.onStackEnter()
                    it.viewPagerCallback?.onShown(false)
                    it.visibility = View.GONE
                }
                backStack.push(it)
                notifyPushed(it, backStack.size)
            }
            transaction.fragment = null
        }
        
        // When already STARTED the task runs at once on the calling thread; otherwise onStart runs
        // it later.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            task.run()
        } else {
            pendingActions.push(task)
        }
    }
    
    override fun onResume(owner: LifecycleOwner) {
        topRecord?.fragment?.onShow()
    }
    
    /**
     * True when the top is an initialized WebViewFragment with history, or when at least two
     * records exist; a single plain record gives false.
     */
    fun canGoBack(): Boolean {
        val fragment = topRecord?.fragment
        if (fragment != null) {
            if ((fragment is WebViewFragment) && fragment.isWebViewInitialized && fragment.webView.canGoBack()) {
                return true
            } else if (backStack.size > 1) {
                return true
            }
        }
        return false
    }
    
    override fun onPause(owner: LifecycleOwner) {
        topRecord?.fragment?.onStackEnter()
    }
    
    /**
     * Checks in order: a showing progress dialog is dismissed, web history goes back, a
     * FeedWriteFragment with content asks for confirmation, and otherwise the top is popped if
     * another record lies beneath. False means nothing was handled, e.g. a single record with no
     * web history.
     */
    fun handleBack(): Boolean {
        if (ProgressDialogHelper.isShowing()) {
            ProgressDialogHelper.dismiss()
            return true
        }
        
        val fragment = topRecord?.fragment
        if (fragment != null) {
            if (fragment is WebViewFragment && fragment.isWebViewInitialized && fragment.webView.canGoBack()) {
                if (fragment.isWebViewInitialized) {
                    fragment.webView.goBack()
                }
                return true
            } else if (fragment is FeedWriteFragment && fragment.hasContent()) {
                LoungeHelper.currentActivity?.also { activity ->
                    DialogHelper.show(
                        activity,
                        "글작성을 취소하시겠습니까?",
                        DialogInterface.OnClickListener { _, _ ->
                            if (backStack.size > 1) {
                                popTop()
                            } else {
                                val action = CancelPostAction(true)
                                // Run on the UI thread, posting when called from another thread
                                if (LoungeHelper.mainThreadEnabled) {
                                    if (Thread.currentThread() != Looper.getMainLooper().thread) {
                                        LoungeHelper.uiHandler.post(InvokeRunnable(action))
                                    } else {
                                        action.invoke()
                                    }
                                }
                            }
                        }
                    )
                }
                return true
            } else if (backStack.size > 1) {
                popTop()
                return true
            }
        }
        
        return false
    }
    
    /**
     * The emptiness check is repeated inside body because a posted body runs later, after the
     * stack may have changed.
     */
    fun popTop() {
        if (backStack.size == 0) {
            return
        }
        val body: () -> Unit = {
            synchronized(this@ScreenStack) {
                if (!backStack.isEmpty()) {
                    // A top record with no fragment is not popped.
                    backStack.peek().fragment?.also {
                        val record = backStack.pop()
                        fragmentViewMap.remove(record.toString())
                        
                        it.parentView?.removeView(it)
                        notifyPopped(record, backStack.size)
                        // The record now on top is shown again, undoing the GONE set when it was
                        // covered by a push.
                        topRecord?.fragment?.also { fragment ->
                            fragment.show()
                            fragment.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
        // Run on the UI thread, posting when called from another thread
        if (LoungeHelper.mainThreadEnabled) {
            if (Thread.currentThread() != Looper.getMainLooper().thread) {
                LoungeHelper.uiHandler.post(InvokeRunnable(body))
            } else {
                body()
            }
        }
    }
    
    /**
     * Views are detached from their parentView first, then queued tasks, records and the map are
     * all dropped, so tasks still pending never run.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        ArrayList<BaseStackView>().also { list ->
            fragmentViewMap.keys.forEach { key ->
                fragmentViewMap[key]?.also { list.add(it) }
            }
            list.forEach { view ->
                view.parentView?.removeView(view)
            }
            list.clear()
        }
        
        pendingActions.clear()
        backStack.clear()
        fragmentViewMap.clear()
    }
    
    /**
     * Detaches every view and empties the stack, as onDestroy does, but keeps pendingActions: the
     * transaction that clears the stack may itself be running from them.
     */
    fun clear() {
        fragmentViewMap.values.toList().forEach { view ->
            (view.parent as? ViewGroup)?.removeView(view)
        }
        backStack.clear()
        fragmentViewMap.clear()
    }
    
    fun addObserver(observer: StackObserver) {
        observers.add(observer)
    }
    
    override fun onCreate(owner: LifecycleOwner) {
    }
    
    override fun onStop(owner: LifecycleOwner) {
        topRecord?.fragment?.onDetach()
    }
    
    interface StackObserver {
        fun onPushed(stackRecord: StackRecord, count: Int)
        fun onPopped(stackRecord: StackRecord, count: Int)
    }
    
    class StackRecord constructor(var tagName: String?, var fragment: BaseStackView?) {
        /**
         * Used as the key popTop removes from fragmentViewMap; a null tagName falls back to a
         * fixed text.
         */
        override fun toString(): String {
            return tagName ?: "BackStack TagName"
        }
    }
    
    class StackTransaction constructor(val listener: StackingListener) {
        var record: StackRecord? = null
        var fragment: BaseStackView? = null
        val actions = arrayListOf<() -> Unit>()
        
        /**
         * The record is made when the queued action runs, not when withTag is called, using the
         * fragment at that moment.
         */
        fun withTag(tag: String): StackTransaction = also {
            actions.add {
                record = StackRecord(tag, fragment)
            }
        }
    }
    
    override fun notifyPushed(record: StackRecord, count: Int) {
        observers.forEach {
            it.onPushed(record, count)
        }
    }
    
    override fun notifyPopped(record: StackRecord, count: Int) {
        observers.forEach {
            it.onPopped(record, count)
        }
    }
}
