/*
 * Tests the write screen from opening to posting. Before each test, two boards are seeded (one
 * that needs membership to write), an access token is stored, and three bytes are registered under
 * the photo URI. open starts the write screen and waits until its writable boards have loaded.
 * Posting is checked by taking the next started service intent, running NNGStepwiseTaskService on
 * it by hand, and reading back the PostingData it carried. Alerts are read through message, which
 * only returns the text of a dialog that is still showing.
 */
package app.feed.write

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.banner.base.UploadFragment
import app.banner.view.FeedListFragment
import app.board.ui.LoungeHelper
import app.ui.dialog.MessageDialog
import app.ui.dialog.SelectorDialog
import app.ui.progress.ProgressDialogHelper
import app.upload.posting.PostingData
import com.navercorp.nng.android.sdk.NNGLink
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.api.entity.community.PhotoUriContent
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import com.navercorp.nng.android.sdk.upload.NNGStepwiseTaskService
import com.nhn.android.naverlogin.OAuthLogin
import com.nhn.android.naverlogin.ui.OAuthLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.ApiError
import stubs.server.BoardRow
import stubs.server.UserRow
import testsupport.LoungeTest
import java.io.ByteArrayInputStream
import java.time.Duration

class FeedWriteFragmentTest : LoungeTest() {
    /**
     * This content URI is backed by the bytes registered in loggedIn, so reading it yields those
     * three bytes.
     */
    private val photo = Uri.parse("content://app.gallery/photos/7.jpg")
    private val app get() = activity.application

    @Before
    fun loggedIn() {
        server.addBoard(BoardRow(1, "자유"))
        server.addBoard(BoardRow(2, "회원전용", joinToWrite = true))
        OAuthLogin.getInstance().accessToken = "token"
        shadowOf(activity.contentResolver).registerInputStream(photo, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
    }

    private fun top() = LoungeHelper.loungeDialog?.observer?.topRecord?.fragment

    private fun open(boardId: Int, title: String = "", body: String = "", uri: Uri? = null): FeedWriteFragment {
        NNGLink.startWrite(activity, boardId, title, body, uri)
        // writeableBoards being set marks the end of the board load, so checks on the board row do
        // not race it.
        waitUntil { (top() as? FeedWriteFragment)?.writeableBoards != null }
        return top() as FeedWriteFragment
    }

    /**
     * The board row sits at index TYPE_BOARD in the adapter's items.
     */
    private fun board(f: FeedWriteFragment) = f.adapter!!.items[f.TYPE_BOARD] as FeedWriteFragment.BoardContent
    private fun click(f: FeedWriteFragment, id: Int) = f.findViewById<View>(id).performClick()
    private fun alert() = ShadowDialog.getLatestDialog() as? MessageDialog
    /**
     * Returns null when no alert is showing, so a dismissed dialog does not leak its old text into
     * a later check.
     */
    private fun message() = alert()?.takeIf { it.isShowing }?.contentView?.text?.toString()

    private fun runService(): PostingData {
        val intent = shadowOf(app).nextStartedService
        // The service is created and its onStartCommand is called directly with the started
        // intent, using start id 1.
        Robolectric.buildService(NNGStepwiseTaskService::class.java, intent).create().get().onStartCommand(intent, 0, 1)
        // The intent's PARAM_STEP_DATA extra carries the posting data the screen built.
        return intent.getParcelableExtra("PARAM_STEP_DATA")!!
    }

    @Test
    fun writesAPostWithAPickedPhotoAndOpensIt() {
        val f = open(1, "제목", "본문")
        assertEquals("자유", board(f).boardName)
        click(f, R.id.nng_write_photo)
        idle()
        val ask = shadowOf(activity).nextStartedActivityForResult
        // This is the system permission request; only the camera permission is asked for here.
        val names = ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        assertEquals(Manifest.permission.CAMERA, names.single())
        // Granting the permission and then replaying the result into the hidden permission
        // fragment finishes the request; 0 is PackageManager.PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(*names)
        (activity.fragmentManager.findFragmentByTag("LIFECYCLE_PERMISSION_FRAGMENT_TAG") as UploadFragment)
            .onRequestPermissionsResult(ask.requestCode, names, intArrayOf(0))
        idle()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Returns the photo URI as the picker's result.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
        idle()
        assertEquals(photo, f.adapter!!.items.filterIsInstance<PhotoUriContent>().single().photoUri)

        // Submitting starts the upload service instead of posting inline; runService carries it
        // out.
        click(f, R.id.nng_write_done)
        runService()
        waitUntil { top() is WebViewFragment }
        val feed = server.feeds.single()
        assertEquals(listOf(1, "제목", "본문"), listOf(feed.boardId, feed.title, feed.text))
        // Only the ending of the stored image URL is fixed by this test.
        assertTrue(feed.imageUrl!!.endsWith("images/photo1.jpg"))
        assertEquals("글이 게시되었습니다. \n작성된 글로 이동중입니다.", ShadowToast.getTextOfLatestToast())
        // The page load can trail the fragment change, so the URL is awaited separately.
        waitUntil { shadowOf((top() as WebViewFragment).webView).lastLoadedUrl?.endsWith("feeds/${feed.id}") == true }
    }

    @Test
    fun submitAlertsOnTheFirstMissingFieldInTurn() {
        // Board id 0 opens the screen with no board chosen.
        val f = open(0)
        click(f, R.id.nng_write_done)
        assertEquals("게시판을 선택해 주세요.", message())
        click(f, R.id.nng_write_board)
        // The selector lists one TextView per board, and the one named for board 1 is clicked.
        val picker = ShadowDialog.getLatestDialog() as SelectorDialog
        (0 until picker.listItems.childCount).map { picker.listItems.getChildAt(it) as TextView }
            .single { it.text == "자유" }.performClick()
        waitUntil { board(f).boardId == 1 }
        click(f, R.id.nng_write_done)
        assertEquals("제목을 입력해 주세요.", message())
        f.findViewById<EditText>(R.id.nng_write_title).setText("제목")
        click(f, R.id.nng_write_done)
        assertEquals("본문을 입력해 주세요", message())
        // None of the refused submissions may start the upload service.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun aSecondPhotoIsRefusedAndAPhotoAloneIsEnough() {
        // One photo is already attached, so the photo button refuses another; with a title and no
        // body the post still goes through.
        val f = open(1, "제목", "", photo)
        click(f, R.id.nng_write_photo)
        assertEquals("이미지는 최대 1장만 첨부할 수 있습니다.", message())
        click(f, R.id.nng_write_done)
        // The posting data keeps the content URI string as its image URL.
        assertEquals(photo.toString(), runService().param.imageUrl)
    }

    @Test
    fun aJoinToWriteBoardAsksNonMembersToJoin() {
        // The user is not a member yet, so opening board 2 asks to join.
        val declined = open(2)
        assertEquals("라운지에 가입해야 글을 쓸 수 있는 게시판입니다. 가입하시겠습니까?", message())
        alert()!!.negativeButton.performClick()
        // Declining leaves no board selected.
        assertEquals(0, board(declined).boardId)

        val joined = open(2)
        alert()!!.positiveButton.performClick()
        waitUntil { board(joined).boardId == 2 }
        assertTrue(server.user.joined)
        // Once joined, the board opens directly with no prompt.
        val member = open(2)
        assertEquals("회원전용", board(member).boardName)
    }

    @Test
    fun loggedOutAsksLoginAndARestrictedUserGetsTheRestrictionAlert() {
        // Logging out clears the token stored in loggedIn, and the user is a joined member under a
        // restriction.
        OAuthLogin.getInstance().logout(null)
        server.user = UserRow("닉", joined = true, restricted = true, restrictionMessage = "7일 정지")
        NNGLink.startWrite(activity, 1, "", "", null)
        assertEquals("로그인 후 이용할 수 있습니다.", message())
        alert()!!.positiveButton.performClick()
        Robolectric.buildActivity(OAuthLoginActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        waitUntil { message() == "7일 정지" }
        assertTrue(alert()!!.titleView.text.startsWith("현재 활동제한 상태입니다."))
        // The restriction keeps the write screen from opening.
        assertFalse(top() is FeedWriteFragment)
    }

    @Test
    fun theServiceResultClosesTheProgressAndReports() {
        val failed = open(1, "제목", "본문")
        click(failed, R.id.nng_write_done)
        // The failure is set after submit but before the service runs, so the upload request
        // fails.
        server.failure = ApiError(500, 9000, "서버 점검 중입니다.")
        runService()
        waitUntil { message() == "서버 점검 중입니다." }
        assertFalse(ProgressDialogHelper.isShowing())
        // The screen stays open and nothing was posted.
        assertTrue(top() === failed && server.feeds.isEmpty())

        alert()!!.dismiss()
        click(failed, R.id.nng_write_done)
        // The progress dialog is checked only after the main looper advances by 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(ProgressDialogHelper.progressRef!!.get()!!.isShowing)
        LoungeHelper.loungeDialog!!.onBackPressed()
        // Two queued service starts are run here, yet exactly one feed is expected as the result.
        runService()
        runService()
        waitUntil { server.feeds.size == 1 && ShadowToast.getTextOfLatestToast() == "글이 게시되었습니다." }
        assertTrue(top() === failed)
    }

    @Test
    fun theBoardListsWriteButtonOpensTheWriteScreenOnItsBoard() {
        NNGLink.startBoard(activity, 1)
        // The list's boardId lets the wait confirm that the right board opened.
        waitUntil { (top() as? FeedListFragment)?.boardId == 1 }
        (top() as FeedListFragment).writeButton.performClick()
        waitUntil { (top() as? FeedWriteFragment)?.let { board(it).boardId } == 1 }
    }

    @Test
    fun backOrCloseWithContentAsksFirst() {
        open(1, "제목")
        // With a title typed, back asks before discarding the draft.
        LoungeHelper.loungeDialog!!.onBackPressed()
        assertEquals("글작성을 취소하시겠습니까?", message())
        alert()!!.negativeButton.performClick()
        // Cancel keeps the write screen open.
        assertTrue(top() is FeedWriteFragment)
        LoungeHelper.loungeDialog!!.closeButton.performClick()
        assertEquals("글작성을 취소하시겠습니까?", message())
        alert()!!.positiveButton.performClick()
        idle()
        // Confirming from the close button closes the whole lounge dialog.
        assertNull(LoungeHelper.loungeDialog)
    }
}
