package app.banner.base

import androidx.lifecycle.LifecycleOwner

/**
 * Lifecycle events that UploadFragment forwards to the popup and its screen stack. Each event has
 * an empty default, so an observer overrides only the ones it needs.
 */
interface DialogLifecycleEvents {
    fun onCreate(owner: LifecycleOwner) {}
    fun onStart(owner: LifecycleOwner) {}
    fun onResume(owner: LifecycleOwner) {}
    fun onPause(owner: LifecycleOwner) {}
    fun onStop(owner: LifecycleOwner) {}
    fun onDestroy(owner: LifecycleOwner) {}
}
