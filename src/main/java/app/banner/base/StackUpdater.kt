/*
 * Runs one StackTransaction against a ScreenStack: the action configures it, its queued actions
 * run and are cleared, then its fragment is registered by tag and its record, if any, replaces the
 * current top with pop and push notifications.
 */
package app.banner.base

import android.view.View

/**
 * 스택구조를 변화시킨다. (하나의 transaction에만 한다.)
 */
class StackUpdater(
    val screenStack: ScreenStack,
    val action: ScreenStack.StackTransaction.() -> Unit
) : Runnable {

    override fun run() {
        val transaction = ScreenStack.StackTransaction(screenStack)
        action(transaction)
        for (tr in transaction.actions) tr.invoke()
        transaction.actions.clear()
        val fragment = transaction.fragment
        if (fragment != null && fragment.getTagName().isNotEmpty()) {
            // The fragment is shown only when the stack already has a top record; it is added to
            // the map either way.
            val backTop = screenStack.topRecord
            if (backTop != null) {
                fragment.show()
            }
            // 맵에 추가한다.
            screenStack.fragmentViewMap[fragment.getTagName()] = fragment
        }
        val pushed = transaction.record
        if (pushed != null) {
            // 최상위 fragment가 있으면 숨기고 스택에서 뺀다.
            val top = screenStack.topRecord
            top?.fragment?.let {
                // Only a top that holds a fragment is popped; e.g. at size 2 the pop notifies with
                // 1, then the push notifies with 2.
                val removed = screenStack.backStack.pop()
                it.visibility = View.GONE
                it.onStackEnter()
                it.viewPagerCallback?.onShown(false)
                //맵에도 삭제한다.
                screenStack.fragmentViewMap.remove(removed.toString())
                //notify
                screenStack.notifyPopped(removed, screenStack.backStack.size)
            }
            //push
            screenStack.backStack.push(pushed)
            screenStack.notifyPushed(pushed, screenStack.backStack.size)
        }
        transaction.fragment = null
    }
}
