/*
 * Builds the FeedWriteFragment for a dialog queued by ShowBodyDialogAction, prefilling title, body
 * and image URI from the LoginThenShowAction three owner links up.
 */
package app.board.ui

import android.app.Dialog
import app.feed.write.FeedWriteFragment

class DialogBodyFactory(private val owner: ShowBodyDialogAction) : (Dialog) -> FeedWriteFragment {
    override fun invoke(dialog: Dialog): FeedWriteFragment {
        val fragment = FeedWriteFragment(owner.owner.owner.activity)
        fragment.setTitle(owner.owner.owner.title)
        fragment.setBody(owner.owner.owner.body)
        fragment.setImageUri(owner.owner.owner.imageUri)
        return fragment
    }
}
