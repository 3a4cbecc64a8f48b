/*
 * Base holder for feed rows; its bind ignores both arguments, so subclasses override it to render.
 */
package app.feed.list

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.navercorp.nng.android.sdk.api.entity.community.SimpleFeed

internal open class FeedViewHolder(itemView: ViewGroup) : RecyclerView.ViewHolder(itemView) {

    open fun bind(feed: SimpleFeed?, isLast: Boolean) {

    }
}
