package app.board.ui

import android.app.Activity

class PermissionAction(
    private val isLogin: Boolean,
    val activity: Activity
) : () -> Unit {
    override fun invoke() {
        // isLogin selects showDialog (replace) or enqueueDialog (push). Both pass a null url.
        if (isLogin) {
            val presenter = LoungeHelper.DialogState.presenter
            presenter.showDialog(activity, null, PrimaryDialogFactory(this))
        } else {
            val presenter = LoungeHelper.DialogState.presenter
            presenter.enqueueDialog(activity, null, SecondaryDialogFactory(this))
        }
    }
}
