package app.banner.view

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.Analytics
import app.analytics.TrackEvent
import app.core.common.util.log.Logger
import app.ui.widget.RoundedImageView
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.api.entity.banner.BannerItem
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse

/**
 * Banner images, one row per entry. Items are appended, so several groups of one response can
 * share an adapter. In PAGER mode every row fills the pager; in BANNER mode rows are as tall as
 * their image.
 */
class BannerAdapter(private val mode: BannerAdapterMode) : RecyclerView.Adapter<BannerViewHolder>() {

    enum class BannerViewType { SQUARE, LIST }

    enum class BannerAdapterMode { BANNER, PAGER }

    val entries: MutableList<BannerEntry> = ArrayList()

    /**
     * The whole response the entries come from; click logs read its template and positions.
     */
    var bannerResponse: BannerResponse? = null

    fun updateItems(type: BannerViewType, items: List<BannerItem>) {
        items.forEach { entries.add(BannerEntry(type, it)) }
    }

    override fun getItemCount(): Int = entries.size

    override fun getItemViewType(position: Int): Int = entries[position].type.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val height = if (mode == BannerAdapterMode.PAGER) {
            ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            ViewGroup.LayoutParams.WRAP_CONTENT
        }
        return when (BannerViewType.values()[viewType]) {
            BannerViewType.SQUARE -> {
                val imageView = ImageView(parent.context)
                imageView.adjustViewBounds = mode == BannerAdapterMode.BANNER
                val container = FrameLayout(parent.context)
                container.addView(imageView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
                container.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                BannerImageViewHolder(this, container, imageView)
            }
            BannerViewType.LIST -> {
                val imageView = RoundedImageView(parent.context)
                imageView.setRadius(R.dimen.nng_spacing)
                imageView.adjustViewBounds = true
                imageView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                BannerItemViewHolder(this, imageView)
            }
        }
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        holder.bind(entries[position])
    }

    /**
     * Click logging for the banner views.
     */
    companion object logger {
        private val log = Logger.create("BannerAdapter")

        /**
         * Index of the item within its group of the response, or -1 when it is in none.
         */
        fun findPosition(response: BannerResponse, item: BannerItem): Int {
            val group = response.bannerGroups.firstOrNull { it.bannerItems.contains(item) }
            return group?.bannerItems?.indexOf(item) ?: -1
        }

        /**
         * Sends the banner click event with the feed id, the position and the template type.
         */
        fun logClick(item: BannerItem, index: Int, type: String) {
            Analytics.track(
                TrackEvent.BANNER_CLICK,
                mapOf("feed_id" to item.feedId, "position" to index, "template_type" to type)
            )
        }

        /**
         * Writes the clicked banner to the log, with or without a loaded response.
         */
        fun logItemClick(item: BannerItem) {
            log.log("banner clicked: feed %s, image %s", item.feedId, item.imageUrl)
        }
    }
}
