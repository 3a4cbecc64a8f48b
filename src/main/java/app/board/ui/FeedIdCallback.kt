/*
 * Runs the given callback only when a successful response carries a feed id greater than zero.
 */
package app.board.ui

import app.api.ApiCallback
import com.navercorp.nng.android.sdk.api.entity.community.FeedId

internal class FeedIdCallback(
     private val callback: () -> Unit
): ApiCallback() {
    override fun onSuccess(response: Any?) {
        val data = (response as FeedId)
        if (data.feedId > 0) {
            callback()
        }
    }
}
