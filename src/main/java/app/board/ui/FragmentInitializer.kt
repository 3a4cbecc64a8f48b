/*
 * Prepares a stack fragment inside a screen-stack transaction: it hands over any argument, wires
 * the popup's keyboard detector, indicator and, for web views, page-finished listener, then queues
 * an add into the popup's content view.
 */
package app.board.ui

import app.banner.base.AddViewAction
import app.banner.base.BaseStackView
import app.banner.base.FramePopup
import app.banner.base.ScreenStack
import com.navercorp.nng.android.sdk.ui.WebViewFragment

class FragmentInitializer(private val pageListener: FramePopup, private val fragment: BaseStackView, private val argument: Any?) : (ScreenStack.StackTransaction) -> Unit {
    override fun invoke(transaction: ScreenStack.StackTransaction) {
        // A null argument is skipped, so runOrDefer only ever receives a value.
        if (argument != null) {
            fragment.runOrDefer(argument)
        }

        if (fragment is WebViewFragment) {
            fragment.pageFinishedListener = pageListener
        }

        fragment.keyboardDetector = pageListener.keyboardDetector
        fragment.registerViewPagerCallback(pageListener.indicator)

        val container = pageListener.contentView
        transaction.actions.add(AddViewAction(transaction, fragment, container))
        // The tag comes from the fragment itself, so the transaction can later be found by it.
        transaction.withTag(fragment.getTagName())
    }
}
