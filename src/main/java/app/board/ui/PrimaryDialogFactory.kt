package app.board.ui

import android.app.Dialog
import app.banner.view.BannerFragment

/**
 * Builds a banner fragment from the owning action's payload. The dialog is not used.
 */
class PrimaryDialogFactory(private val owner: ShowBannerDialogAction) : (Dialog) -> BannerFragment {
    override fun invoke(dialog: Dialog): BannerFragment {
        return BannerFragment(owner.payload)
    }
}
