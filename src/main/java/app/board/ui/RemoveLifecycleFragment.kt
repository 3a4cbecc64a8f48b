/*
 * Removes the tagged fragment that AddLifecycleFragment attached, after storing the activity's
 * fragment manager in DialogState; a missing fragment means nothing happens.
 */
package app.board.ui

import android.app.Activity

class RemoveLifecycleFragment(
    private val activity: Activity
) : () -> Unit {
    override fun invoke() {
        val fragmentManager = activity.fragmentManager
        LoungeHelper.DialogState.fragmentManager = fragmentManager
        val lifecycleFragment = fragmentManager.findFragmentByTag("LIFECYCLE_PERMISSION_FRAGMENT_TAG")

        if (lifecycleFragment != null) {
            // Committed allowing state loss, the same way it was added.
            LoungeHelper.DialogState.fragmentManager
                .beginTransaction()
                .remove(lifecycleFragment).commitAllowingStateLoss()
        }
    }
}
