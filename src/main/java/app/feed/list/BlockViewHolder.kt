/*
 * Holder for blocked feed rows; it keeps the base bind, which draws nothing.
 */
package app.feed.list

import android.content.Context
import android.view.ViewGroup

internal class BlockViewHolder : FeedViewHolder {
    constructor(context: Context, itemView: ViewGroup) : super(itemView) {

    }
}
