/*
 * Handles the attach-image click. It refuses when the adapter already holds four items; otherwise
 * it creates a FilePicker on the fragment and starts an image pick behind a camera permission
 * request. A picked URI replaces any item at index 3 and is appended as a PhotoUriContent, so this
 * path never grows the list past four items.
 */
package app.feed.write

import android.app.Activity
import android.net.Uri
import android.view.View
import app.common.ui.dialog.DialogHelper
import app.analytics.Analytics
import app.analytics.TrackEvent
import app.feed.picker.FilePickCallback
import app.feed.picker.FilePicker
import app.util.device.Permission
import app.util.device.UploadManager
import app.board.ui.LoungeHelper
import com.navercorp.nng.android.sdk.api.entity.community.PhotoUriContent

internal class ImagePickClickListener(val fragment: FeedWriteFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // A list of exactly four items counts as full here: a dialog is shown and no picker is
        // created or tracked.
        if (fragment.adapter != null && fragment.adapter!!.items.size == 4) {
            DialogHelper.show(
                LoungeHelper.currentActivity,
                "이미지는 최대 1장만 첨부할 수 있습니다."
            )
            return
        }
        Analytics.track(TrackEvent.WRITE_IMAGE)
        fragment.filePicker =
            FilePicker(fragment.context)
        val filePicker = fragment.filePicker
        if (filePicker != null) {
            // A null URI leaves the list unchanged and skips the refresh.
            val uploadMsg: (Uri?) -> Unit = { uri ->
                if (uri != null) {
                    // At size 4 the item at index 3 is removed before the add, so the size stays 4
                    // instead of reaching 5.
                    if (fragment.adapter != null && fragment.adapter!!.items.size == 4) {
                        if (fragment.adapter != null) {
                            fragment.adapter!!.items.removeAt(3)
                        }
                    }
                    if (fragment.adapter != null) {
                        fragment.adapter!!.items.add(PhotoUriContent(uri))
                    }
                    if (fragment.adapter != null) {
                        fragment.adapter!!.notifyDataSetChanged()
                    }
                }
            }
            val type = "image/*"
            filePicker.logger.log("uploadFile start")
            // The cast requires the picker's context to be an Activity; any other context throws
            // ClassCastException before the permission request.
            val activity = filePicker.context as Activity
            // Image and video picks need the camera permission first
            if (type == "video/*" || type == "image/*") {
                UploadManager.instance.requestPermission(
                    activity,
                    Permission.CAMERA,
                    FilePickCallback(filePicker, uploadMsg, type)
                )
            } else {
                filePicker.pickFile(uploadMsg, type)
            }
        }
    }
}
