/*
 * Attaches a stack view to its parent as a full-size child when both are non-null. It makes the
 * view visible, records the parent on it and sets it as the transaction's fragment.
 */
package app.banner.base

import android.view.View
import android.view.ViewGroup

class AddViewAction constructor(
    private val transaction : ScreenStack.StackTransaction,
    private val fragment: BaseStackView?,
    private val parentView: ViewGroup?
) : () -> Unit {
    
    override fun invoke() {
        fragment?.also { view ->
            parentView?.also {
                it.addView(view, ViewGroup.LayoutParams(-1, -1))
                view.parentView = it
                view.visibility = View.VISIBLE
                transaction.fragment = view
            }
        }
    }
}
