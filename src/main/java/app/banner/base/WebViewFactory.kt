/*
 * Builds a WebViewFragment for the popup activity when the popup type is chosen; the container
 * goes unused.
 */
package app.banner.base

import android.widget.FrameLayout
import com.navercorp.nng.android.sdk.ui.WebViewFragment

class WebViewFactory(private val activity: PopupActivity) : Function1<FrameLayout, BaseStackView> {
    override fun invoke(container: FrameLayout): BaseStackView {
        return WebViewFragment(activity)
    }
}
