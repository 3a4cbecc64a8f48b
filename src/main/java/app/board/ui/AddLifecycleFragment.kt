/*
 * Adds a hidden UploadFragment, carrying a FragmentObserver that wraps body, to the activity's
 * fragment manager under a tag that RemoveLifecycleFragment later looks up.
 */
package app.board.ui

import android.app.Activity
import app.banner.base.UploadFragment

class AddLifecycleFragment(
    private val activity: Activity,
    private val body: (UploadFragment) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Stored in the shared DialogState, and the transaction below reads it back from there.
        LoungeHelper.DialogState.fragmentManager = activity.fragmentManager
        val uploadFragment = UploadFragment()
        val lifecycle = FragmentObserver(body, uploadFragment)
        uploadFragment.lifecycleObservers.add(lifecycle)

        LoungeHelper.DialogState.fragmentManager
            .beginTransaction()
            .add(uploadFragment, "LIFECYCLE_PERMISSION_FRAGMENT_TAG")
            .hide(uploadFragment)
            .commitAllowingStateLoss()
    }
}
