package app.feed.picker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.board.ui.AddLifecycleFragment
import app.board.ui.RemoveLifecycleFragment
import app.core.common.util.log.Logger
import app.util.device.UploadManager

/**
 * Lets the user pick one file of a MIME type. The pick runs from a hidden UploadFragment, whose
 * activity result comes back to [onActivityResult].
 */
class FilePicker(val context: Context) : UploadManager.FileUploader {
    val logger = Logger.create("FilePicker")
    private var uploadMsg: ((Uri?) -> Unit)? = null

    /** uploadMsg hears the picked file's uri, or null when the pick is cancelled. */
    fun pickFile(uploadMsg: (Uri?) -> Unit, type: String) {
        this.uploadMsg = uploadMsg
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(type)
        AddLifecycleFragment(context as Activity) { fragment ->
            fragment.setFileUploader(this)
            fragment.startActivityForResult(intent, REQUEST_PICK_FILE)
        }.invoke()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_PICK_FILE) {
            return
        }
        val uri = if (resultCode == Activity.RESULT_OK) data?.data else null
        logger.log("uploadFile result %s", uri)
        RemoveLifecycleFragment(context as Activity).invoke()
        uploadMsg?.invoke(uri)
        uploadMsg = null
    }

    companion object {
        private const val REQUEST_PICK_FILE = 0x200
    }
}
