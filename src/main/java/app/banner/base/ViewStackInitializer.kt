/*
 * Run by the screen stack inside a transaction, it builds the first screen from a factory,
 * connects it to the activity, and queues an AddViewAction tagged with the view's name.
 */
package app.banner.base

import android.widget.FrameLayout
import app.banner.base.ScreenStack.StackTransaction
import com.navercorp.nng.android.sdk.ui.WebViewFragment

class ViewStackInitializer(private val activity: PopupActivity, private val function: (FrameLayout) -> BaseStackView, private val argument: Any?) :
    Function1<StackTransaction, Unit> {
    override fun invoke(transaction: StackTransaction) {
        val containerView = activity.contentView
        val stackView = function(containerView)
        if(argument != null){
            // The freshly built view is not attached yet, so the argument is stored and runs in
            // onAttachedToWindow.
            stackView.runOrDefer(argument)
        }
        if(stackView is WebViewFragment){
            stackView.pageFinishedListener = activity
        }
        val indicator = activity.indicator
        stackView.registerViewPagerCallback(indicator)
        val parentView = activity.contentView
        // The same content view serves as the factory's input and as the parent for the add
        // action.
        transaction.actions.add(AddViewAction(transaction, stackView, parentView))
        transaction.withTag(stackView.getTagName())
    }
}
