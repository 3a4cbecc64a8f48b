/*
 * Watches the external images MediaStore collection and, when a new image's path contains
 * "screenshot", shows a confirmation dialog whose confirm action opens the lounge dialog for that
 * image's URI. startObserving registers one ScreenshotObserver that posts to the main looper.
 * onImageAdded picks how to read the path from the SDK level and read permission. The dialog being
 * shown lives in the companion's dialog field, which is shared across instances and cleared by
 * DialogPresenter on dismiss. Without read permission, the dialog is offered for any image-like
 * media URI, and confirming first requests the permission.
 */
package app.screenshot

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import app.analytics.Analytics
import app.analytics.ScreenName
import app.board.ui.InvokeRunnable
import app.board.ui.RemoveLifecycleFragment
import app.board.ui.LoungeHelper
import app.core.common.util.log.Logger
import app.screenshot.dialog.ImageParams
import app.screenshot.dialog.ScreenshotDetectDialog
import app.ui.dialog.MvpDialog
import app.util.device.Permission
import app.util.device.UploadManager

class ScreenshotDetector(val activity: Activity) {

    /**
     * A dialog that is still showing blocks a new one, so repeated change notifications don't
     * stack dialogs; function runs later from DialogPresenter on confirm.
     */
    private fun showDialog(uri: Uri, function: () -> Unit) {
        dialog?.let {
            if (it.isShowing) {
                return
            }
        }

        val uriString = uri.toString()
        val vm = ImageParams(uriString)
        val presenter = DialogPresenter(function)
        // A finishing activity gets no dialog, so the stored dialog becomes null, yet the screen
        // is still tracked in analytics.
        val dialog = if (!activity.isFinishing) {
            ScreenshotDetectDialog(activity).apply {
                viewModel = vm
                this.presenter = presenter

                show()
            }
        } else {
            null
        }
        Analytics.track(ScreenName.SCREENSHOT)
        Companion.dialog = dialog
    }

    /**
     * Registration happens at most once because observer is held in the companion, so a later call
     * from any instance only logs.
     */
    fun startObserving() {
        log.log("screenshot detector start")
        if (observer == null) {
            log.log("screenshot detector register")
            val contentResolver = activity.contentResolver
            // Passing a main-looper Handler makes the observer's onChange callbacks run on the UI
            // thread.
            val screenshotObserver = ScreenshotObserver(this, Handler(Looper.getMainLooper()))
            contentResolver.registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true,
                screenshotObserver
            )
            observer = screenshotObserver
        }
    }

    /**
     * enabled is a shared switch; while it is false every new image is ignored.
     */
    fun onImageAdded(uri: Uri) {
        if (!enabled) {
            return
        }

        if (SDK_INT >= Build.VERSION_CODES.M) {
            // with read permission, look up the file path; otherwise offer the dialog,
            // which asks for the permission on confirm
            if (UploadManager.instance.hasPermission(activity, Permission.STORAGE_READ)) {
                // On Q and later the path is built from RELATIVE_PATH plus DISPLAY_NAME; earlier
                // versions read the DATA column.
                if (SDK_INT >= Build.VERSION_CODES.Q) {
                    queryRelativePath(uri) {
                        handleScreenshotPath(it, uri)
                    }
                } else {
                    queryDataPath(uri) {
                        handleScreenshotPath(it, uri)
                    }
                }
            } else if (uri.host.equals("media", true) &&
                // inaccurate check
                uri.path?.contains("images") == true
            ) {
                showDialog(uri) {
                    UploadManager.instance.requestPermission(activity, Permission.STORAGE_READ) {
                            fulfilled ->
                        // run the body on the UI thread
                        val body = RemoveLifecycleFragment(activity)
                        // The body runs only when mainThreadEnabled is set, posted through
                        // uiHandler when called off the main thread.
                        if (LoungeHelper.mainThreadEnabled) {
                            if (Thread.currentThread() !== Looper.getMainLooper().thread) {
                                LoungeHelper.uiHandler.post(InvokeRunnable(body))
                            } else {
                                body.invoke()
                            }
                        }

                        // Once the permission is granted, the lounge dialog opens for every row
                        // the query returns, with no screenshot-name check.
                        if (fulfilled) {
                            if (SDK_INT >= Build.VERSION_CODES.Q) {
                                queryRelativePath(uri) { LoungeHelper.actions.showLoungeDialog(activity, url = uri) }
                            } else {
                                queryDataPath(uri) { LoungeHelper.actions.showLoungeDialog(activity, url = uri) }
                            }
                        }
                    }
                }
            }
        } else {
            // Below M there are no runtime permissions, so the DATA path is queried directly.
            queryDataPath(uri) { handleScreenshotPath(it, uri) }
        }
    }

    private fun handleScreenshotPath(path: String, uri: Uri) {
        // The match ignores case, so "Pictures/Screenshots/Screenshot_1.png" qualifies.
        if (path.contains("screenshot", true)) {
            showDialog(uri) {
                LoungeHelper.actions.showLoungeDialog(activity, url = uri)
            }
        }
    }

    /**
     * function is called once per returned row. A null cursor or a thrown exception means no call,
     * and the exception is only logged.
     */
    private fun queryDataPath(uri: Uri, function: (String) -> Unit) {
        val projections = arrayOf(MediaStore.Images.Media.DATA)
        try {
            activity.contentResolver.query(uri, projections, null, null, null)
                ?.use { cursor ->
                    @Suppress("DEPRECATION")
                    val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                    while (cursor.moveToNext()) {
                        function(cursor.getString(columnIndex))
                    }
                }
        } catch (e: Exception) {
            log.e(e)
        }
    }

    private fun queryRelativePath(uri: Uri, function: (String) -> Unit) {
        val projections = arrayOf(MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.RELATIVE_PATH)
        try {
            activity.contentResolver.query(uri, projections, null, null, null)?.use {
                val nameColumnIndex = it.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
                val pathColumnIndex = it.getColumnIndex(MediaStore.Images.Media.RELATIVE_PATH)
                while (it.moveToNext()) {
                    val name = it.getString(nameColumnIndex)
                    // The relative directory and the file name are joined, so a match in either
                    // part counts.
                    function(it.getString(pathColumnIndex) + name)
                }
                it.close()
            }
        } catch (e: Exception) {
            log.e(e)
        }
    }

    companion object {

        /**
         * JvmField makes these static fields shared by all detectors and by DialogShower.
         */
        @JvmField
        var observer: ContentObserver? = null
        @JvmField
        var dialog: Dialog? = null
        @JvmField
        val log = Logger.create("ScreenshotDetector")
        @JvmField
        var enabled = true
    }

    internal class DialogPresenter(val function: () -> Unit) : ImageParams.ConfirmListener {

        override fun onDismiss(di: DialogInterface?) {
            // Clearing allows the next screenshot to show a fresh dialog and keeps DialogShower
            // from reopening this one.
            dialog = null
        }

        override fun onConfirm(di: DialogInterface?, model: ImageParams) {
            // The dialog is dismissed before the action runs; the cast assumes it is an MvpDialog.
            di?.let { (it as MvpDialog<*, *>).dismiss() }
            function.invoke()
        }
    }
}
