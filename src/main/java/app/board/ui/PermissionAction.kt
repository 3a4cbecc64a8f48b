package app.board.ui

import android.app.Activity

class PermissionAction(
    private val isLogin: Boolean,
    val activity: Activity
) : () -> Unit {
    override fun invoke() {
        // isLogin selects show or hide. Both pass a null url.
        if (isLogin) {
            val presenter = LoungeHelper.dialogState.presenter
            presenter.show(activity, null, PrimaryDialogFactory(this))
        } else {
            val presenter = LoungeHelper.dialogState.presenter
            presenter.hide(activity, null, SecondaryDialogFactory(this))
        }
    }
}
