/*
 * Routes a host game's calls into the lounge. initModule stores the lounge id, the API base URL,
 * the application context and a main-thread handler in shared singletons that the later calls
 * read, so it has to run before any start call. Each start call then hands the activity to an
 * action or request that opens one screen of the lounge popup, and finishSdk dismisses that popup.
 */
package com.navercorp.nng.android.sdk

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.api.error.ApiErrorHandler
import app.api.repository.BoardRepository
import app.api.request.type.RequestMode
import app.board.ui.BannerLoader
import app.board.ui.LoadAuthorityAction
import app.board.ui.LoungeHelper
import app.board.ui.OpenUrlOnUi
import app.board.ui.OpenWebViewAction
import app.board.ui.PermissionAction
import app.board.ui.ShowFeedListDialogAction
import app.core.RequestFactory
import app.core.common.RequestOptions
import app.login.AppInitState
import app.login.LoginStateHandler
import app.login.NngSession
import app.login.ServiceType
import app.login.UserInfoLoader
import app.naver.login.LoginHandler
import app.naver.login.NaverLoginHelper
import app.screenshot.ScreenshotDetector
import app.util.device.ScreenUtil
import kotlin.jvm.internal.Ref

/**
 * The entry point a game app calls: initModule once, then the start calls open the lounge popup
 * over the given activity.
 */
object NNGLink {

    /** Wires the session, the API settings, the UI thread and the login handler. */
    fun initModule(activity: Activity, loungeId: String, apiBaseUrl: String) {
        NngSession.appContext = activity.applicationContext
        AppInitState.initialized = true
        AppInitState.loungeId = loungeId
        // The lounge id goes both to AppInitState and to the service config, and startBannerFeed
        // reads it back from the config through getService(NNG).
        NngSession.accessor.serviceConfig.loungeId = loungeId
        NngSession.accessor.serviceConfig.apiBaseUrl = apiBaseUrl
        ScreenUtil.instance = ScreenUtil(activity.applicationContext)
        // The handler is bound to the main looper, so work posted to it runs on the UI thread
        // whatever thread initModule was called from.
        LoungeHelper.uiHandler = Handler(Looper.getMainLooper())
        LoungeHelper.mainThreadEnabled = true
        // This stays the current activity until startBannerFeed replaces it with the activity
        // passed there.
        LoungeHelper.currentActivity = activity
        NaverLoginHelper.instance = NaverLoginHelper()
        NaverLoginHelper.naverLoginHandler = LoginHandler().apply {
            checker = UserInfoLoader()
            callback = LoginStateHandler(activity.applicationContext)
        }
    }

    fun setSdkLoadListener(listener: NNGCallbackListener?) {
        LoungeHelper.callbackListener = listener
    }

    fun setGameId(gameId: String?) {
        NngSession.gameId = gameId
    }

    /** The lounge's home: its banners. */
    fun startHome(activity: Activity) {
        PermissionAction(true, activity).invoke()
    }

    fun startBoard(activity: Activity, boardId: Int) {
        ShowFeedListDialogAction(activity, boardId).invoke()
    }

    fun startFeed(activity: Activity, feedId: Long) {
        // Both actions share one Ref holding the BoardRepository, so the authority check and the
        // page it opens use the same repository instance.
        val ref = Ref.ObjectRef<BoardRepository>()
        ref.element = BoardRepository()
        LoadAuthorityAction(ref, feedId, activity, OpenWebViewAction(ref, activity, feedId, false)).invoke()
    }

    fun startWrite(activity: Activity, boardId: Int, title: String, body: String, imageUri: Uri?) {
        LoungeHelper.actions.showLoungeDialog(activity, boardId, title, body, imageUri)
    }

    /** Opens the page of the first feed in the lounge's feed-link banners. */
    fun startBannerFeed(activity: Activity) {
        LoungeHelper.currentActivity = activity
        // The banners are asked for with the lounge id stored by initModule. The response goes to
        // BannerLoader with OpenUrlOnUi for this activity, and errors go to ApiErrorHandler.
        RequestFactory.newInstance().request(RequestMode.BANNERS, RequestOptions.DEFAULT)
            .banners(NngSession.accessor.serviceConfig.getService(ServiceType.NNG).loungeId)
            .enqueue(BannerLoader(OpenUrlOnUi(activity)), ApiErrorHandler())
    }

    fun startScreenShotDetector(activity: Activity) {
        ScreenshotDetector(activity).startObserving()
    }

    /** Closes the lounge popup; the listener hears onSdkDidUnloaded. */
    fun finishSdk() {
        // When no popup is open, loungeDialog is null and this does nothing.
        LoungeHelper.loungeDialog?.dismiss()
    }
}
