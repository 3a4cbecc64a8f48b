/*
 * Reacts to upload broadcasts by the event type in the broadType extra, also reading the
 * postingData and errorMessage extras. Failure and posting both close the progress dialog. Whether
 * that dialog was showing decides between a dialog and a toast on failure, and whether the posted
 * feed is opened after posting.
 */
package app.feed.write

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.common.ui.dialog.DialogHelper
import app.api.repository.BoardRepository
import app.ui.progress.ProgressDialogHelper
import app.upload.UploadEvent
import app.upload.posting.PostingData
import app.board.ui.OpenWebViewAction
import app.board.ui.LoadAuthorityAction
import app.board.ui.LoungeHelper
import app.util.device.ToastHelper
import kotlin.jvm.internal.Ref

internal class UploadResultReceiver(val fragment: FeedWriteFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            val event = intent.getSerializableExtra("broadType") as UploadEvent.BroadType
            val postingData =
                intent.getParcelableExtra<PostingData>("postingData")
            val errorMsg = intent.getStringExtra("errorMessage")
            when (event) {
                UploadEvent.BroadType.DISMISS -> ProgressDialogHelper.dismiss()
                UploadEvent.BroadType.FAILED -> {
                    val instance = ProgressDialogHelper
                    // Visibility is read before dismiss, because dismissing first would make
                    // isShowing report false and always pick the toast.
                    val visible = instance.isShowing()
                    instance.dismiss()
                    if (visible) {
                        DialogHelper.show(fragment.parentActivity, errorMsg)
                    } else {
                        ToastHelper.show(errorMsg)
                    }
                }
                UploadEvent.BroadType.POSTED -> {
                    val instance = ProgressDialogHelper
                    val msg: String
                    // Only while the progress dialog is showing does the receiver open the new
                    // feed and use the longer message; otherwise it shows the short message.
                    if (instance.isShowing()) {

                        instance.dismiss()
                        if (postingData != null && postingData.feed != null) {
                            val activity = fragment.parentActivity
                            val feedId = postingData.feed!!.feedId
                            LoungeHelper.currentActivity = activity
                            // One ObjectRef lets LoadAuthorityAction and OpenWebViewAction share a
                            // single BoardRepository. The authority load runs first and receives
                            // the open action to continue with.
                            val repository = Ref.ObjectRef<BoardRepository>()
                            repository.element = BoardRepository()
                            val openAction = OpenWebViewAction(repository, activity, feedId, true)
                            LoadAuthorityAction(repository, feedId, activity, openAction).invoke()
                        }
                        msg = "글이 게시되었습니다. \n작성된 글로 이동중입니다."
                    } else {
                        instance.dismiss()
                        msg = "글이 게시되었습니다."
                    }
                    ToastHelper.show(msg)
                }
                // STARTED makes no UI change here.
                UploadEvent.BroadType.STARTED -> {}
            }
        }
    }
}
