/*
 * Binds a banner entry to a plain ImageView inside a ViewGroup item. Each click logs an item
 * click, plus a position-aware click with the uppercased template code when the adapter holds a
 * response. The image loads through ImageLoader against LoungeHelper's current activity.
 */
package app.banner.view

import app.image.ImageLoader
import android.view.ViewGroup
import android.widget.ImageView
import app.board.ui.LoungeHelper
import java.util.Locale

class BannerImageViewHolder(
    var adapter: BannerAdapter,
    itemView: ViewGroup,
    var imageView: ImageView
) : BannerViewHolder(itemView) {

    override fun bind(item: BannerEntry) {
        // The listener is replaced on every bind, so a recycled holder logs the entry it was bound
        // to most recently.
        imageView.setOnClickListener {
            adapter.bannerResponse?.also { response ->
                BannerAdapter.logger.logClick(
                    item.item,
                    BannerAdapter.logger.findPosition(response, item.item),
                    response.templateType.code.uppercase(Locale.getDefault())
                )
            }

            BannerAdapter.logger.logItemClick(item.item)
        }

        // Loading is skipped when there is no current activity or it is finishing. The view is
        // then left untouched and still shows whatever it held before.
        LoungeHelper.currentActivity?.run {
            if (!isFinishing)
                ImageLoader.load(
                    LoungeHelper.currentActivity, item.item.imageUrl, imageView, true
                )
        }
    }
}
