/*
 * Coordinates the lounge popup for an activity: one shared FramePopup is created on demand, driven
 * by a hidden UploadFragment's lifecycle, and filled with BaseStackView screens either at once or
 * after that lifecycle reaches STARTED. LoungeActions gates opening on a Naver OAuth login check
 * and offers a join confirmation that sends a join request. State lives in the LoungeHelper
 * singleton: currentActivity must be set, as showLoungeDialog does, before requireLogin or
 * joinLounge do anything, and mainThreadEnabled with uiHandler must be set before the thread
 * helpers run anything. Dismissing the popup removes its fragment and clears loungeDialog, so the
 * next request builds a fresh popup.
 */
package app.board.ui

import android.app.Activity
import android.app.Dialog
import android.app.Fragment
import android.app.FragmentManager
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import app.banner.base.AddViewAction
import app.banner.base.BaseStackView
import app.banner.base.FramePopup
import app.banner.base.LoungeHost
import app.banner.base.StackUpdater
import app.banner.base.UploadFragment
import app.api.ApiCallback
import app.api.error.ApiErrorHandler
import app.api.request.type.RequestMode
import app.core.RequestFactory
import app.core.common.RequestOptions
import app.login.NngSession
import app.login.ServiceType
import app.naver.login.NaverLoginHelper
import app.util.device.ToastHelper
import app.common.ui.dialog.DialogHelper
import com.navercorp.nng.android.sdk.NNGCallbackListener
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.api.entity.community.SimpleLounge
import com.navercorp.nng.android.sdk.api.entity.community.SimpleUser
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import com.nhn.android.naverlogin.OAuthLogin
import com.nhn.android.naverlogin.data.OAuthLoginState
import java.lang.ref.WeakReference

object LoungeHelper {
    val actions = LoungeActions()
    /**
     * Gates both runOnUiThread and postOnMainThread; while false, every function passed to them is
     * silently dropped.
     */
    var mainThreadEnabled = false
    /**
     * Must be assigned before mainThreadEnabled is set to true, otherwise posting throws
     * UninitializedPropertyAccessException.
     */
    lateinit var uiHandler: Handler
    var callbackListener: NNGCallbackListener? = null
    var isActive = false
    var layerRef: WeakReference<LoungeHost>? = null
    /**
     * Shared by the presenter, the dismiss listener and ShowDialogAction; non-null means the
     * current popup is reused instead of a new one being built.
     */
    var loungeDialog: FramePopup? = null
    var dialog: Dialog? = null
    var currentUser: SimpleUser? = null
    /**
     * Read by requireLogin, joinLounge and findLifecycleFragment; when it is null those calls do
     * nothing or return null.
     */
    var currentActivity: Activity? = null

    /**
     * fragmentManager and dismissListener are lateinit and only assigned inside createDialog, so
     * reading them before the first popup is built throws.
     */
    internal object DialogState {
        lateinit var fragmentManager: FragmentManager
        lateinit var dismissListener: DialogInterface.OnDismissListener
        val presenter = DialogPresenter()

        internal class DialogPresenter {
            // Overwrites the shared fragmentManager with this activity's manager on every call, so
            // the dismiss listener always works against the activity of the latest popup.
            fun createDialog(activity: Activity): FramePopup {
                fragmentManager = activity.fragmentManager
                val activityWindow = activity.window
                // Remember whether hardware acceleration was already on, so it is only cleared when we set it
                val activityFlagPreserved =
                    activityWindow.attributes.flags and WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED != 0
                if (!activityFlagPreserved) {
                    activity.window.setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    )
                }

                // The hidden UploadFragment exists only to supply a lifecycle; the popup observes
                // it, and that lifecycle is what showDialog and enqueueDialog wait on before
                // adding screens.
                val uploadFragment = UploadFragment()
                val dialog = FramePopup(
                    activity,
                    uploadFragment.lifecycle,
                    R.style.Theme_NNG_Android_Translucent
                )
                uploadFragment.lifecycleObservers.add(dialog)
                // commitAllowingStateLoss lets the fragment be added even after the activity saved
                // its state, at the cost of the transaction not being restored.
                fragmentManager.beginTransaction().add(
                    uploadFragment,
                    UploadFragment.LIFECYCLE_FRAGMENT_TAG
                ).hide(uploadFragment).commitAllowingStateLoss()
                // Undoes everything createDialog set up: empties the content view, removes the
                // lifecycle fragment, restores the window flag and drops loungeDialog so later
                // calls rebuild the popup.
                dismissListener = DialogInterface.OnDismissListener {
                    (loungeDialog?.contentView as ViewGroup).removeAllViews()
                    val lifecycleFragment =
                        fragmentManager
                            .findFragmentByTag(UploadFragment.LIFECYCLE_FRAGMENT_TAG)
                    if (lifecycleFragment is UploadFragment) {
                        // The fragment is only removed while loungeDialog is still non-null, since
                        // the null assignment below happens afterwards.
                        if (loungeDialog is FramePopup) {
                            fragmentManager
                                .beginTransaction()
                                .remove(lifecycleFragment)
                                .commitAllowingStateLoss()
                        }
                    }
                    if (!activityFlagPreserved) {
                        activity.window.clearFlags(
                            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        )
                    }
                    loungeDialog = null
                }
                dialog.setOnDismissListener(dismissListener)
                return dialog
            }

            // Replaces what the popup shows: host.observer is cleared before the new screen is
            // added, which enqueueDialog does not do. outerCallback, when non-null, is handed to
            // the screen through runOrDefer.
            fun showDialog(
                context: Activity,
                outerCallback: Any?,
                body: (Dialog) -> BaseStackView
            ) {
                // Lazily builds the popup; a popup that has not been dismissed keeps being reused,
                // even if a different activity is passed.
                if (loungeDialog == null) {
                    loungeDialog = createDialog(context)
                }
                loungeDialog?.let { host ->
                    val screenStack = host.observer
                    val task = StackUpdater(screenStack) {
                        val popup = body(host)
                        if (outerCallback != null) {
                            popup.runOrDefer(outerCallback)
                        }
                        if (popup is WebViewFragment) {
                            popup.pageFinishedListener = host
                        }
                        popup.keyboardDetector = host.keyboardDetector
                        popup.registerViewPagerCallback(host.indicator)
                        host.observer.clear()
                        val container = host.contentView
                        actions.add(AddViewAction(this, popup, container))
                        withTag(popup.getTagName())
                    }
                    // Run right away once started, otherwise keep it until the lifecycle starts
                    if (screenStack.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        task.run()
                    } else {
                        screenStack.pendingActions.push(task)
                    }
                    // show is only called when the popup is hidden and still has a window, so
                    // repeated calls do not show it twice.
                    if (!host.isShowing) {
                        if (host.window != null) {
                            host.show()
                        }
                    }
                }
            }

            // Same setup as showDialog, but the screen is added through runWhenStarted without
            // clearing host.observer, so it joins what is already there.
            fun enqueueDialog(
                context: Activity,
                outerCallback: Any?,
                body: (Dialog) -> BaseStackView
            ) {
                if (loungeDialog == null) {
                    loungeDialog = createDialog(context)
                }
                loungeDialog?.let { host ->
                    host.observer.runWhenStarted {
                        val popup = body(host)
                        if (outerCallback != null) {
                            popup.runOrDefer(outerCallback)
                        }
                        if (popup is WebViewFragment) {
                            popup.pageFinishedListener = host
                        }
                        popup.keyboardDetector = host.keyboardDetector
                        popup.registerViewPagerCallback(host.indicator)
                        val container = host.contentView
                        actions.add(AddViewAction(this, popup, container))
                        withTag(popup.getTagName())
                    }
                    if (!host.isShowing) {
                        if (host.window != null) {
                            host.show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Entry points for opening the lounge, checking login and joining a lounge; every one depends
     * on currentActivity.
     */
    class LoungeActions {

        /**
         * Opens the write screen filled with title, body and imageUri once the user is logged in
         * and not restricted (RestrictionCheckCallback). payload reaches the write screen through
         * runOrDefer.
         */
        class LoginThenShowAction(
            val activity: Activity,
            val payload: Any?,
            val title: String,
            val body: String,
            val imageUri: Uri?
        ) : () -> Unit {
            /**
             * The callback itself is wrapped, so the write screen is opened by
             * RestrictionCheckCallback only after login succeeds.
             */
            override fun invoke() {
                actions.requireLogin(activity, RestrictionCheckCallback(this))
            }
        }

        /**
         * Returns null when there is no current activity or it has no fragment manager; otherwise
         * looks the fragment up by the same tag createDialog used.
         */
        fun findLifecycleFragment(): Fragment? {
            val activity = currentActivity
            if (activity == null || activity.fragmentManager == null) {
                return null
            }
            return currentActivity?.fragmentManager!!
                .findFragmentByTag(UploadFragment.LIFECYCLE_FRAGMENT_TAG)
        }

        /**
         * channelId travels as the action's payload; with the defaults an empty title and body and
         * no image are passed.
         */
        fun showLoungeDialog(
            activity: Activity,
            channelId: Int = 0,
            title: String = "",
            body: String = "",
            url: Uri? = null
        ) {
            // Stored before the UI hop because requireLogin reads currentActivity and does nothing
            // when it is null.
            currentActivity = activity
            runOnUiThread {
                LoginThenShowAction(activity, channelId, title, body, url).invoke()
            }
        }

        /**
         * Calls callback(true) at once when the OAuth state is already OK; otherwise asks for
         * confirmation, where cancel gives callback(false). With no current activity the callback
         * is never invoked.
         */
        fun requireLogin(context: Context, callback: (Boolean) -> Unit) {
            currentActivity?.let { activity ->
                if (OAuthLoginState.OK == OAuthLogin.getInstance().getState(activity)) {
                    callback(true)
                } else {
                    DialogHelper.show(
                        activity,
                        null,
                        "로그인 후 이용할 수 있습니다.",
                        R.string.navergame_lounge_confirm,
                        DialogInterface.OnClickListener { _, _ ->
                            val login: (Boolean) -> Unit = { success: Boolean ->
                                callback(success)
                            }
                            // Throws IllegalStateException on confirm when NaverLoginHelper has
                            // not been initialized.
                            val loginInstance = NaverLoginHelper.instance
                                ?: throw IllegalStateException("Not Initialized NaverLogin")
                            // The state is checked again because the user may have logged in while
                            // the dialog was open; only otherwise does the login flow start.
                            if (OAuthLoginState.OK == OAuthLogin.getInstance().getState(context)) {
                                login(true)
                            } else {
                                loginInstance.loginWithCallback(context, login)
                            }
                        },
                        R.string.navergame_lounge_cancel,
                        DialogInterface.OnClickListener { _, _ -> callback(false) },
                        null,
                        null,
                        true
                    )
                }
            }
        }

        /**
         * Asks the user to join; confirming sends a join request, while the cancel button and
         * dismissing the dialog both call cancel.
         */
        fun joinLounge(
            content: String,
            callback: (SimpleLounge) -> Unit,
            cancel: () -> Unit
        ) {
            currentActivity?.let { activity ->
                DialogHelper.show(
                    activity,
                    "가입필수",
                    content,
                    R.string.navergame_lounge_join,
                    DialogInterface.OnClickListener { _, _ ->
                        val serviceConfig = NngSession.accessor.serviceConfig
                        // Only the else branch builds a request, for the loungeId of the NNG
                        // service; NAVER_ID and GLINK give a null call, so enqueue is skipped and
                        // neither callback nor cancel runs.
                        val joinCall = when (ServiceType.NNG) {
                            ServiceType.NAVER_ID, ServiceType.GLINK -> {
                                null
                            }

                            else -> {
                                RequestFactory.newInstance().request(
                                    RequestMode.JOIN,
                                    RequestOptions.DEFAULT
                                ).joinLounge(serviceConfig.getService(ServiceType.NNG).loungeId)
                            }
                        }
                        joinCall?.enqueue(object : ApiCallback() {
                            override fun onSuccess(response: Any?) {
                                val data = response as SimpleLounge
                                // LoungeJoinCallback ignores the boolean it receives and always
                                // passes this lounge to callback; if checker is null, fetch never
                                // runs and callback is not called.
                                val joinCallback = LoungeJoinCallback(callback, data)
                                if (NaverLoginHelper.instance == null) {
                                    throw IllegalStateException("Not Initialized NaverLogin")
                                }
                                NaverLoginHelper.naverLoginHandler.checker?.fetch(joinCallback)
                            }
                        }, object : ApiErrorHandler() {
                            override fun onError(httpCode: Int, errorCode: Int, errorMessage: String) {
                                super.onError(httpCode, errorCode, errorMessage)
                                // The error message is shown as a toast after the base handler has
                                // run.
                                ToastHelper.show(errorMessage)
                            }
                        })
                    },
                    R.string.navergame_lounge_cancel,
                    DialogInterface.OnClickListener { _, _ ->
                        cancel()
                    },
                    DialogInterface.OnCancelListener {
                        cancel()
                    },
                    null,
                    true
                )
            }
        }
    }

    /**
     * Posts function to the main thread even when called there, so it runs after the current work.
     * Nothing is posted while mainThreadEnabled is false.
     */
    fun postOnMainThread(function: () -> Unit) {
        if (mainThreadEnabled) {
            // Always posts, so a call made on the main thread still runs only after the current
            // message finishes.
            uiHandler.post(InvokeRunnable(function))
        }
    }

    /**
     * Unlike postOnMainThread, a call already on the main thread runs immediately and inline; from
     * any other thread it is posted to uiHandler.
     */
    fun runOnUiThread(function: () -> Unit) {
        if (!mainThreadEnabled) {
            return
        } else if (Thread.currentThread() != Looper.getMainLooper().thread) {
            uiHandler.post(InvokeRunnable(function))
        } else {
            function()
        }
    }
}
