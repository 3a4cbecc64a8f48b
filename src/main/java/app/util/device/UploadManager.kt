package app.util.device

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import app.board.ui.AddLifecycleFragment
import app.board.ui.RemoveLifecycleFragment

/**
 * Asks for runtime permissions through a hidden UploadFragment, which reports the result back to
 * [handlePermissionResult].
 */
class UploadManager {

    /** Receives the activity result of a pick started from the hidden UploadFragment. */
    interface FileUploader {
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }

    private var nextRequestCode = FIRST_REQUEST_CODE

    /** Always true below Android 6, where permissions are granted at install. */
    fun hasPermission(activity: Activity, permission: Permission): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        return permission.permissions.all {
            activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Reports true at once when the permission is already held. Otherwise a hidden fragment asks
     * for it and the callback hears the user's answer.
     */
    fun requestPermission(activity: Activity, permission: Permission, callback: (Boolean) -> Unit) {
        if (hasPermission(activity, permission)) {
            callback(true)
            return
        }
        val request = PermissionRequest(nextRequestCode++, permission.permissions, callback)
        PermissionRequest.RequestRegistry.requests.put(request.requestCode, request)
        AddLifecycleFragment(activity, PermissionRequestFunction(request)).invoke()
    }

    /**
     * Removes the hidden fragment and reports whether every permission was granted. An empty
     * result (the request was interrupted) counts as denied.
     */
    fun handlePermissionResult(activity: Activity, requestCode: Int, grantResults: IntArray) {
        val requests = PermissionRequest.RequestRegistry.requests
        val request = requests.get(requestCode) ?: return
        requests.remove(requestCode)
        RemoveLifecycleFragment(activity).invoke()
        val granted = grantResults.isNotEmpty() &&
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        request.callback(granted)
    }

    companion object {
        private const val FIRST_REQUEST_CODE = 0x100

        val instance = UploadManager()
    }
}
