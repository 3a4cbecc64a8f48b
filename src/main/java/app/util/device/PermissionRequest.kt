package app.util.device

import android.util.SparseArray

/**
 * One pending permission request. It stays in [RequestRegistry.requests] under its request code
 * until the result arrives.
 */
class PermissionRequest(
    val requestCode: Int,
    val permissions: Array<String>,
    val callback: (Boolean) -> Unit
) {
    object RequestRegistry {
        val requests = SparseArray<PermissionRequest>()
    }
}
