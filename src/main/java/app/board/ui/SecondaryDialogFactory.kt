/*
 * Builds a BannerFragment on PermissionAction's activity, the same content as
 * PrimaryDialogFactory.
 */
package app.board.ui

import android.app.Dialog
import app.banner.view.BannerFragment

internal class SecondaryDialogFactory(private val owner: PermissionAction) : (Dialog) -> BannerFragment {
    override fun invoke(dialog: Dialog): BannerFragment {
        return BannerFragment(owner.activity)
    }
}
