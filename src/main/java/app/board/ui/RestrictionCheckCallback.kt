/*
 * Runs after login for LoginThenShowAction. A failed login does nothing. A restricted user gets a
 * warning dialog with the restriction message. Any other user gets the write dialog through
 * ShowBodyDialogAction on the main thread.
 */
package app.board.ui

import android.os.Looper
import app.common.ui.dialog.DialogHelper

class RestrictionCheckCallback(val owner: LoungeHelper.LoungeActions.LoginThenShowAction) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        if (it) {
            val user = LoungeHelper.currentUser
            if (user != null && user.restricted) {
                // The message is null when no restriction details are set, and it is passed to the
                // dialog as it is.
                val restrictStatus = LoungeHelper.currentUser?.restriction
                val message = restrictStatus?.message
                DialogHelper.show(owner.activity, "현재 활동제한 상태입니다.\n활동제한 기간동안 해당라운지에서 글쓰기와 댓글쓰기, 채팅 등의 활동을 하실 수 없습니다.", message, null)
            } else {
                val action = ShowBodyDialogAction(this)
                // As in OpenWebViewAction, nothing is shown when mainThreadEnabled is false.
                if (LoungeHelper.mainThreadEnabled) {
                    if (Thread.currentThread() != Looper.getMainLooper().thread) {
                        LoungeHelper.uiHandler.post(InvokeRunnable(action))
                    } else {
                        action.invoke()
                    }
                }
            }
        }
    }
}
