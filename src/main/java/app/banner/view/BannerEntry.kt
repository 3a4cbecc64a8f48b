/*
 * Pairs a banner item with the view type it is drawn as.
 */
package app.banner.view

import app.banner.view.BannerAdapter.BannerViewType
import com.navercorp.nng.android.sdk.api.entity.banner.BannerItem

class BannerEntry(val type: BannerViewType, val item: BannerItem)
