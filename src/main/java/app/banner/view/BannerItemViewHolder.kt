/*
 * Binds a banner entry whose whole item view is a RoundedImageView. The click logging is the same
 * as in BannerImageViewHolder, but the listener sits on itemView. The image loads through
 * ImageLoader, with no check that the current activity exists or is finishing.
 */
package app.banner.view

import app.image.ImageLoader
import app.board.ui.LoungeHelper
import app.ui.widget.RoundedImageView
import java.util.Locale

class BannerItemViewHolder(var adapter: BannerAdapter, itemView: RoundedImageView) :
    BannerViewHolder(itemView) {

    override fun bind(item: BannerEntry) {
        this.itemView.setOnClickListener {
            // With no response on the adapter, only the item click is logged; findPosition and the
            // template code are not used.
            adapter.bannerResponse?.also { response ->
                BannerAdapter.logger.logClick(
                    item.item,
                    BannerAdapter.logger.findPosition(response, item.item),
                    response.templateType.code.uppercase(Locale.getDefault())
                )
            }

            BannerAdapter.logger.logItemClick(item.item)
        }

        // This cast always succeeds, because the constructor only accepts a RoundedImageView as
        // itemView.
        ImageLoader.load(
            LoungeHelper.currentActivity,
            item.item.imageUrl,
            itemView as RoundedImageView,
            true
        )
    }
}
