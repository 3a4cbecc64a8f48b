/*
 * Tests the screenshot detector. Once started, it watches the media store, and an image insert
 * whose folder looks like a screenshot folder offers a ScreenshotDetectDialog. That dialog's write
 * button opens the write screen with the image attached. addImage inserts a row and notifies the
 * observers. The detector keeps its observer, dialog and enabled flag in fields on
 * ScreenshotDetector, so reset unregisters the observer and restores those fields after each test,
 * which stops one test's dialog or disabled flag from carrying into the next.
 */
package app.screenshot

import android.Manifest
import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore
import app.banner.base.UploadFragment
import app.board.ui.LoungeHelper
import app.feed.write.FeedWriteFragment
import app.screenshot.dialog.ScreenshotDetectDialog
import com.navercorp.nng.android.sdk.NNGLink
import com.navercorp.nng.android.sdk.api.entity.community.PhotoUriContent
import com.nhn.android.naverlogin.OAuthLogin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.LoungeTest

class ScreenshotDetectorTest : LoungeTest() {

    @Before
    fun loggedIn() {
        OAuthLogin.getInstance().accessToken = "token"
    }

    @After
    fun reset() {
        ScreenshotDetector.observer?.let { activity.contentResolver.unregisterContentObserver(it) }
        ScreenshotDetector.observer = null
        ScreenshotDetector.dialog = null
        ScreenshotDetector.enabled = true
    }

    /** Adds an image to the media store and tells its observers, as the media provider does. */
    private fun addImage(folder: String, name: String): Uri {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            // The folder goes in RELATIVE_PATH, and the tests vary it to tell screenshots apart
            // from camera shots.
            put(MediaStore.Images.Media.RELATIVE_PATH, folder)
        }
        val uri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        activity.contentResolver.notifyChange(uri, null)
        // Idling lets the observer callback, and any dialog it shows, run before the caller
        // checks.
        idle()
        return uri
    }

    private fun shown() = ShadowDialog.getShownDialogs().filterIsInstance<ScreenshotDetectDialog>()
    private fun writeScreen() = LoungeHelper.loungeDialog?.observer?.topRecord?.fragment as? FeedWriteFragment
    private fun photoOf(f: FeedWriteFragment) = f.adapter!!.items.filterIsInstance<PhotoUriContent>().single().photoUri

    @Test
    fun aScreenshotOffersToWriteWithIt() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        NNGLink.startScreenShotDetector(activity)
        val shot = addImage("Pictures/Screenshots/", "Screenshot_1.png")
        val dialog = shown().single()
        dialog.writeImageView.performClick()
        // Tapping write dismisses the offer dialog.
        assertFalse(dialog.isShowing)
        waitUntil { writeScreen() != null }
        assertEquals(shot, photoOf(writeScreen()!!))
    }

    @Test
    fun onlyScreenshotPathsShowOneDialogAtATimeWhileEnabled() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        NNGLink.startScreenShotDetector(activity)
        addImage("DCIM/Camera/", "IMG_1.jpg")
        // An image in the camera folder offers nothing.
        assertTrue(shown().isEmpty())
        addImage("Pictures/Screenshots/", "a.png")
        addImage("Pictures/Screenshots/", "b.png")
        // The second screenshot arrives while the first dialog is showing, so only one dialog is
        // open.
        assertEquals(1, shown().size)

        shown().single().dismiss()
        ScreenshotDetector.enabled = false
        addImage("Pictures/Screenshots/", "c.png")
        // getShownDialogs also lists dialogs that were since dismissed, so a count still at 1
        // means no new dialog appeared while disabled.
        assertEquals(1, shown().size)
    }

    @Test
    fun withoutStoragePermissionTheWriteButtonAsksForItFirst() {
        NNGLink.startScreenShotDetector(activity)
        // Without the permission any new media image offers the dialog.
        val image = addImage("DCIM/Camera/", "IMG_2.jpg")
        shown().single().writeImageView.performClick()
        idle()
        // The write screen does not open until the permission is settled.
        assertNull(writeScreen())
        val ask = shadowOf(activity).nextStartedActivityForResult
        val names = ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), names.toList())
        shadowOf(activity.application).grantPermissions(*names)
        val hidden = activity.fragmentManager.findFragmentByTag("LIFECYCLE_PERMISSION_FRAGMENT_TAG") as UploadFragment
        hidden.onRequestPermissionsResult(ask.requestCode, names, intArrayOf(0))
        waitUntil { writeScreen() != null }
        assertEquals(image, photoOf(writeScreen()!!))
        // The hidden permission fragment is removed once the result has been handled.
        assertNull(activity.fragmentManager.findFragmentByTag("LIFECYCLE_PERMISSION_FRAGMENT_TAG"))
    }
}
