package app.banner.view

import app.image.ImageLoader
import app.board.ui.LoungeHelper
import com.navercorp.nng.android.sdk.ui.custom.RoundRectImageView
import java.util.Locale

class BannerItemViewHolder(var adapter: BannerAdapter, itemView: RoundRectImageView) :
    BannerViewHolder(itemView) {

    override fun bind(item: BannerEntry) {
        this.itemView.setOnClickListener {
            // Position and template logging need a loaded response. Without one, only the plain
            // item click below is logged.
            adapter.bannerResponse?.also { response ->
                BannerAdapter.logger.logClick(
                    item.item,
                    BannerAdapter.logger.findPosition(response, item.item),
                    response.templateType.code.uppercase(Locale.getDefault())
                )
            }

            BannerAdapter.logger.logItemClick(item.item)
        }

        // This cast always succeeds, because the constructor only accepts a RoundRectImageView as
        // itemView.
        ImageLoader.load(
            LoungeHelper.currentActivity,
            item.item.imageUrl,
            itemView as RoundRectImageView,
            true
        )
    }
}
