package app.util.device

import android.Manifest

/**
 * A runtime permission the lounge asks for, with the Android permission names it stands for.
 */
enum class Permission(val permissions: Array<String>) {
    CAMERA(arrayOf(Manifest.permission.CAMERA)),
    STORAGE_READ(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
}
