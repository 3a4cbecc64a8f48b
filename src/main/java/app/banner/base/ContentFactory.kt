/*
 * Builds a BannerFragment for the popup activity when the banner type is chosen; the container
 * goes unused.
 */
package app.banner.base

import android.widget.FrameLayout
import app.banner.view.BannerFragment

class ContentFactory(private val activity: PopupActivity) :  Function1<FrameLayout, BaseStackView> {
    override fun invoke(container: FrameLayout): BaseStackView {
        return BannerFragment(activity)
    }
}
