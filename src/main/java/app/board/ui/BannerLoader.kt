/*
 * Turns a successful banner API response into a feed URL and hands it to callback; no callback
 * happens when no FEED_LINK group has items.
 */
package app.board.ui

import android.app.Activity
import app.api.ApiCallback
import app.api.request.type.RequestMode
import app.core.RequestFactory
import app.core.common.RequestOptions
import app.login.NngSession
import app.login.ServiceType
import com.navercorp.nng.android.sdk.api.entity.banner.BannerType
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse

class BannerLoader(
    private val callback: (String) -> Unit
) : ApiCallback() {
    override fun onSuccess(obj: Any?) {
        // The cast throws ClassCastException if obj is null or of another type.
        val response = obj as BannerResponse
        var url: String? = null

        if (response.bannerGroups.isNotEmpty()) {
            // The loop does not stop at a match, so the last FEED_LINK group with items decides
            // the url; for example, two such groups yield the second group's feed.
            for (group in response.bannerGroups) {
                val bannerType = group.bannerType

                // Only FEED_LINK groups produce a url.
                if (bannerType == BannerType.FEED_LINK) {
                    if (group.bannerItems.isNotEmpty()) {
                        val activity: Activity = LoungeHelper.currentActivity!!
                        // Only the first item's feedId is used.
                        val feedId: Long = group.bannerItems[0].feedId
                        val component = NngSession.accessor.serviceConfig
                        url = RequestFactory.newInstance()
                            .request(RequestMode.DEFAULT, RequestOptions.DEFAULT)
                            .getFeedUrl(component.getService(ServiceType.NNG).loungeId, feedId)
                            .url
                    }
                }
            }
        }

        if (url != null) {
            callback(url)
        }
    }
}
