/*
 * Click handler for a confirm dialog that dispatches CancelPostAction(true) to the main thread,
 * running it at once when already there. When LoungeHelper.mainThreadEnabled is false, the click
 * does nothing.
 */
package app.banner.base

import android.content.DialogInterface
import android.os.Looper
import app.board.ui.CancelPostAction
import app.board.ui.InvokeRunnable
import app.board.ui.LoungeHelper

class BackConfirmListener(private val screenStack: ScreenStack) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        val action = CancelPostAction(true)
        // Run on the UI thread, posting when called from another thread
        if (LoungeHelper.mainThreadEnabled) {
            if (Thread.currentThread() != Looper.getMainLooper().thread) {
                LoungeHelper.uiHandler.post(InvokeRunnable(action))
            } else {
                action.invoke()
            }
        }
    }
}
