/*
 * Drives a RecyclerView from the mutable feeds list and picks one of two row layouts per item.
 * Blocked feeds get view type -1, a block layout and a BlockViewHolder; all others get type 0 and
 * a FeedItemViewHolder. Each bind tells the holder whether it is the last row. Binding that last
 * row also calls the end-reached listener, so a caller can append to feeds to load more.
 */
package app.feed.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.api.entity.community.SimpleFeed

internal class FeedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder {

        if (viewType == -1) {
            val itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nng_frag_feed_list_block_item, null, false) as ViewGroup
            return BlockViewHolder(parent.getContext(), itemView)
        }
        else {
            val itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nng_frag_feed_list_item, null, false) as ViewGroup
            return FeedItemViewHolder(parent.getContext(), itemView)
        }
    }

    override fun getItemCount(): Int {
        return feeds.size
    }

    override fun getItemViewType(position: Int): Int {
        if (feeds[position].isBlocked) {
            return -1
        }
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as FeedViewHolder
        if (position < feeds.size) {
            vh.bind(feeds[position], position == feeds.size - 1)
            // This runs on every bind of the last position, rebinds included, so the listener can
            // be called more than once for the same end.
            if (position == feeds.size - 1 && listener != null) {
                listener!!.onEndReached()
            }
        }
    }

    var feeds: ArrayList<SimpleFeed> = ArrayList()
    var listener: OnEndReachedListener? = null

    interface OnEndReachedListener {
        fun onEndReached()
    }
}
