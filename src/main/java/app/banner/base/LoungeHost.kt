package app.banner.base

import android.app.Activity
import android.view.View

/**
 * The screen that hosts the lounge pages (LoungeHelper.layerRef). A page can lay a full-screen view,
 * such as a playing video, over the host and take it away again.
 */
interface LoungeHost {
    fun addCustomView(activity: Activity, customView: View?)
    fun clearStackView()
}
