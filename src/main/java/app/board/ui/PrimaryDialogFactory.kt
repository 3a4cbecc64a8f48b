/*
 * Dialog content factory for PermissionAction, producing a BannerFragment on the action's
 * activity.
 */
package app.board.ui

import android.app.Dialog
import app.banner.view.BannerFragment

internal class PrimaryDialogFactory(private val owner: PermissionAction) : (Dialog) -> BannerFragment {
    override fun invoke(dialog: Dialog): BannerFragment {
        return BannerFragment(owner.activity)
    }
}
