/*
 * Base holder whose subclasses draw one BannerEntry into their view.
 */
package app.banner.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
	abstract fun bind(entry: BannerEntry)
}
