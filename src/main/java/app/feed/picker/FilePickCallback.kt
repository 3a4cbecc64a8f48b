package app.feed.picker

import android.net.Uri

/**
 * Permission result that starts the pick once the permission is granted.
 */
class FilePickCallback(
    private val filePicker: FilePicker,
    private val uploadMsg: (Uri?) -> Unit,
    private val type: String
) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) {
            filePicker.pickFile(uploadMsg, type)
        } else {
            filePicker.logger.log("uploadFile permission denied")
        }
    }
}
