/*
 * Closes the lounge dialog when asked to cancel, unless its top screen is a FeedWriteFragment
 * holding content; then it shows a confirmation dialog whose BackConfirmListener gets the screen
 * stack, and the lounge dialog stays open.
 */
package app.board.ui

import android.app.Activity
import app.banner.base.BackConfirmListener
import app.banner.base.ScreenStack
import app.common.ui.dialog.DialogHelper
import app.feed.write.FeedWriteFragment

class CancelPostAction(
    private val confirmed: Boolean
) : () -> Unit {
    override fun invoke() {
        // When confirmed is true, the dialog closes without any check.
        if (confirmed) {
            // Does nothing if no dialog is set.
            LoungeHelper.loungeDialog?.dismiss()
        } else {
            // Set only once the confirmation path is taken; every other outcome falls through to
            // the dismissal below.
            var isHandled = false
            val dialog = LoungeHelper.loungeDialog

            if (dialog != null) {
                val screenStack: ScreenStack? = dialog.observer

                if (screenStack != null) {
                    val topFragment = screenStack.topRecord?.fragment

                    // Any other top fragment, or no top record, leads to dismissal without asking.
                    if (topFragment is FeedWriteFragment) {
                        val writeFragment: FeedWriteFragment = topFragment

                        // a post with content asks for confirmation before closing
                        if (writeFragment.hasContent()) {
                            val activity: Activity? = LoungeHelper.currentActivity
                            if (activity != null) {
                                val msg = "글작성을 취소하시겠습니까?"
                                // The listener receives the stack, so it can act on the user's
                                // answer.
                                val listener = BackConfirmListener(
                                    screenStack = screenStack
                                )
                                DialogHelper.show(activity, msg, listener)
                            }
                            // Set even when currentActivity is null, so in that case no prompt
                            // shows and the dialog does not close.
                            isHandled = true
                        }
                    }
                }
            }

            if (!isHandled) {
                LoungeHelper.loungeDialog?.dismiss()
            }
        }
    }
}
