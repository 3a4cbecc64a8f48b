package app.board.ui

import androidx.lifecycle.LifecycleOwner
import app.banner.base.DialogLifecycleEvents
import app.banner.base.UploadFragment

/**
 * Runs body with the fragment once the fragment is created, i.e. attached to its activity. Create
 * happens only once, so body is not repeated when the fragment resumes again, for example after a
 * permission prompt.
 */
class FragmentObserver(
    private val body: (UploadFragment) -> Unit,
    private val fragment: UploadFragment
) : DialogLifecycleEvents {
    override fun onCreate(owner: LifecycleOwner) {
        body(fragment)
    }
}
