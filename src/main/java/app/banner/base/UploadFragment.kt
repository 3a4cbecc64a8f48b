/*
 * A headless fragment that mirrors its own lifecycle into a LifecycleRegistry and a list of
 * DialogLifecycleEvents observers. It also routes activity results to a file uploader and
 * permission results to UploadManager. On create, start and resume the registry moves before the
 * observers are called; on pause, stop and destroy the observers are called first. Observers
 * therefore see the registry already moved when a state is entered and not yet moved when it is
 * left.
 */
package app.banner.base

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.util.device.PermissionRequest
import app.util.device.UploadManager
import app.board.ui.LoungeHelper

class UploadFragment : Fragment(), LifecycleOwner {

    override fun getLifecycle(): Lifecycle = lifecycleRegistry
    private val lifecycleRegistry = LifecycleRegistry(this)

    companion object {
        /** Tag of the hidden fragment that drives the lounge popup's lifecycle. */
        const val LIFECYCLE_FRAGMENT_TAG = "LIFECYCLE_FRAGMENT_TAG"
    }

    private var fileUploader: UploadManager.FileUploader? = null
    internal var lifecycleObservers: ArrayList<DialogLifecycleEvents> = arrayListOf()

    fun setFileUploader(fileUploader: UploadManager.FileUploader){
        this.fileUploader = fileUploader
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the uploader whenever one is set; this method does no filtering by
        // request code.
        if(fileUploader != null){
            fileUploader!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        lifecycleObservers.forEach { it.onCreate(this) }
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleObservers.forEach { it.onDestroy(this) }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        // Cleared after the destroy notice, so no observer stays in the list past this point.
        lifecycleObservers.clear()
    }

    override fun onPause() {
        super.onPause()
        lifecycleObservers.forEach { it.onPause(this) }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val requests = PermissionRequest.RequestRegistry.requests
        // Collects the request code of each registered request by index; for example, with codes
        // 101 and 102 registered, a result for 102 goes to UploadManager and a result for 7 goes
        // to super.
        val isPermissionRequestCode = requestCode in (0 until requests.size()).map { requests.valueAt(it).requestCode }
        if(isPermissionRequestCode){
            // Needs LoungeHelper.currentActivity, which PopupActivity sets from onCreate to
            // onDestroy; a null value throws here.
            UploadManager.instance.handlePermissionResult(LoungeHelper.currentActivity!!, requestCode, grantResults)
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        lifecycleObservers.forEach { it.onResume(this) }
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        lifecycleObservers.forEach { it.onStart(this) }
    }

    override fun onStop() {
        super.onStop()
        lifecycleObservers.forEach { it.onStop(this) }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }
}
