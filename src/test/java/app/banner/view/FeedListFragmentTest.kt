/*
 * Tests the feed list that the lounge library shows inside its dialog. Each test seeds the
 * in-memory LoungeServer from LoungeTest with boards and feeds, opens a board through NNGLink, and
 * reads back the adapter's feeds and the visible texts of bound rows. API answers arrive on other
 * threads, so each step that loads data ends in waitUntil. Clicks, scrolls and touches are
 * followed by idle() so that the main looper runs their effects before anything is asserted.
 */
package app.banner.view

import android.app.Dialog
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.board.ui.LoungeHelper
import app.ui.dialog.MessageDialog
import app.ui.dialog.SelectorDialog
import com.navercorp.nng.android.sdk.NNGLink
import com.navercorp.nng.android.sdk.R
import com.nhn.android.naverlogin.OAuthLogin
import com.nhn.android.naverlogin.ui.OAuthLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubs.server.ApiError
import stubs.server.BoardRow
import stubs.server.FeedRow
import testsupport.LoungeTest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FeedListFragmentTest : LoungeTest() {

    /**
     * The result is the last FeedListFragment among the direct children of the dialog's content
     * view. The !! and last() throw while no dialog or fragment exists yet, which is why start()
     * wraps this call in runCatching.
     */
    private fun fragment(): FeedListFragment =
        LoungeHelper.loungeDialog!!.contentView.let { c ->
            (0 until c.childCount).map { c.getChildAt(it) }.filterIsInstance<FeedListFragment>().last()
        }

    /**
     * Collects texts depth-first in child order. A TextView that is itself not VISIBLE is skipped,
     * so an assertion lists only the texts the row shows.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> if (v.visibility == View.VISIBLE) listOf(v.text.toString()) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun titles() = fragment().adapter.feeds.map { it.content?.title }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not bound, so the list is
     * scrolled there and laid out first. Scrolling to the last row is also how the tests reach the
     * end of the list.
     */
    private fun row(position: Int): View {
        val list = fragment().recyclerView
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Starts the board and waits until its title and first page are shown. */
    private fun start(boardId: Int, title: String) {
        NNGLink.startBoard(activity, boardId)
        // The title must match first, because a fragment left from an earlier board could already
        // hold items.
        waitUntil { LoungeHelper.loungeDialog != null && runCatching { fragment().titleView.text == title }.getOrDefault(false) }
        waitUntil { fragment().adapter.itemCount > 0 }
    }

    /**
     * Gives a time in the server's "yyyyMMddHHmmss" form, ms milliseconds before now. Milliseconds
     * are truncated, so the time parsed back can be up to 999 ms later than the real one.
     */
    private fun ago(ms: Long) = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date(System.currentTimeMillis() - ms))

    private fun boards() {
        // This row is a group heading, so its id is unused. Board 3 can only be read by members.
        server.addBoard(BoardRow(name = "소식", group = true))
        server.addBoard(BoardRow(1, "자유"))
        server.addBoard(BoardRow(2, "공지"))
        server.addBoard(BoardRow(3, "회원", joinToRead = true))
    }

    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun click(dialog: MessageDialog, positive: Boolean) {
        (if (positive) dialog.positiveButton else dialog.negativeButton).performClick()
        idle()
    }

    @Test
    fun startBoardListsTheBoardsFeeds() {
        boards()
        server.addFeed(FeedRow(boardId = 2, title = "공지 글"))
        server.addFeed(FeedRow(boardId = 1, title = "오래된 글", nickname = "다", createdAt = ago(3 * 86_400_000L)))
        server.addFeed(FeedRow(boardId = 1, title = "영상", nickname = "나", createdAt = ago(2 * 3_600_000L + 60_000),
            imageUrl = "images/v.png", video = true))
        server.addFeed(FeedRow(boardId = 1, title = "차단", blocked = true))
        // The extra second (and the extra minute on the video row) covers the milliseconds that
        // the seconds-only format drops, so the elapsed time stays past 5 minutes and 2 hours.
        server.addFeed(FeedRow(boardId = 1, title = "사진 글", nickname = "가", createdAt = ago(5 * 60_000L + 1000),
            imageUrl = "images/p.png", attachCount = 3, buffCount = 7, commentCount = 4))

        start(1, "자유")

        // The server gives ids 1 to 5 in the order the feeds were added and lists board 1 newest
        // id first. The notice on board 2 is left out.
        assertEquals(listOf("사진 글", "차단", "영상", "오래된 글"), titles())
        // Reading order is the attach count 3, title, nickname, relative time, buff count 7 and
        // comment count 4.
        assertEquals(listOf("3", "사진 글", "가", "5분 전", "7", "4"), texts(row(0)))
        // A blocked row shows only the blocked notice, not its title or counts.
        assertEquals(listOf("차단된 게시글입니다."), texts(row(1)))
        val video = row(2)
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.nng_attach_video).visibility)
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.nng_image_thumb).visibility)
        // No attach count text appears, although the server sends attachCount 1 for every row that
        // has an image.
        assertEquals(listOf("영상", "나", "2시간 전", "0", "0"), texts(video))
        val old = row(3)
        // This row has no imageUrl, so the server sends no representContent and the thumbnail is
        // gone.
        assertEquals(View.GONE, old.findViewById<View>(R.id.nng_image_thumb).visibility)
        // A feed three days old shows a month.day date in the default locale instead of a relative
        // time.
        assertEquals(SimpleDateFormat("MM.dd").format(Date(System.currentTimeMillis() - 3 * 86_400_000L)),
            old.findViewById<TextView>(R.id.nng_create_at).text.toString())
    }

    @Test
    fun theShownListHearsTheHostResume() {
        boards()
        server.addFeed(FeedRow(boardId = 1, title = "자유 글"))
        start(1, "자유")
        fun sceneLogs() = ShadowLog.getLogsForTag("Analytics").count { "screen ARTICLE_LIST" in it.msg }
        // Starting the board may already have logged the screen, so only the increase caused by
        // the resume is checked.
        val before = sceneLogs()
        host.pause().resume()
        assertEquals(before + 1, sceneLogs())
    }

    @Test
    fun reachingTheEndPagesUntilTheLastAndPullingRefreshesPageOne() {
        boards()
        // This gives ids 1 to 25. With 10 feeds a page, page one holds 25 to 16, page two 15 to 6
        // and the last page 5 to 1.
        repeat(25) { server.addFeed(FeedRow(boardId = 1, title = "글 ${it + 1}")) }
        start(1, "자유")
        val f = fragment()

        f.recyclerView.scrollBy(0, 200)
        idle()
        // Scrolling down moves the header up by its full height, out of view.
        assertEquals(-f.headerView.height.toFloat(), f.headerView.translationY)

        // Each pass binds the last row, which makes the fragment ask for the next page. The
        // server's page key is the last id sent.
        for (count in listOf(20, 25)) {
            row(f.adapter.itemCount - 1)
            waitUntil { f.adapter.itemCount == count }
        }
        assertEquals("글 1", titles().last())
        // The last page came: reaching the end again asks nothing more.
        server.addFeed(FeedRow(boardId = 1, title = "새 글"))
        row(24)
        Thread.sleep(300)
        idle()
        assertEquals(25, f.adapter.itemCount)

        row(0)
        assertEquals(0f, f.headerView.translationY)
        // The refresh asks for page one again, which now starts with id 26 and holds 10 feeds.
        pull(f)
        waitUntil { f.adapter.itemCount == 10 }
        assertEquals("새 글", titles().first())
    }

    private fun pull(f: FeedListFragment) {
        val view = f.swipeRefreshLayout
        val t = SystemClock.uptimeMillis()
        val x = view.width / 2f
        // Every event shares one timestamp. The drag starts 5 px from the top and moves down in 20
        // px steps to the full height.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5f, 0))
        for (y in 20..view.height step 20) view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y.toFloat(), 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, view.height.toFloat(), 0))
        assertTrue(view.isRefreshing)
        // The spinner's settle animation tells the listener when it ends, at a drawn frame; nothing
        // is drawn here, so its end is called as the frame would.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(
            (0 until view.childCount).map { view.getChildAt(it) }.single { it !== f.recyclerView })
        idle()
    }

    @Test
    fun thePickerReloadsTheChosenBoardAndAllBoards() {
        boards()
        server.addFeed(FeedRow(boardId = 1, title = "자유 글"))
        server.addFeed(FeedRow(boardId = 2, title = "공지 글"))
        start(1, "자유")

        fun pick(name: String) {
            // The header button opens the SelectorDialog board picker.
            fragment().findViewById<View>(R.id.header_button).performClick()
            idle()
            val picker = latestDialog() as SelectorDialog
            assertTrue(picker.isShowing)
            val items = (0 until picker.listItems.childCount).map { picker.listItems.getChildAt(it) }
            // "전체 게시판" comes first, then every row of the server's board list in the order it was
            // added, the group heading included.
            assertEquals(listOf("전체 게시판", "소식", "자유", "공지", "회원"), items.flatMap { texts(it) })
            items.filterIsInstance<TextView>().first { it.text == name }.performClick()
            idle()
            assertTrue(!picker.isShowing)
        }

        pick("공지")
        waitUntil { titles() == listOf("공지 글") }
        assertEquals("공지", fragment().titleView.text.toString())

        pick("전체 게시판")
        // For all boards, the server returns every board except the join-to-read ones for a user
        // who has not joined, newest id first.
        waitUntil { titles() == listOf("공지 글", "자유 글") }
        assertEquals("전체 게시판", fragment().titleView.text.toString())
    }

    @Test
    fun anUnknownBoardIdToastsAndShowsAllBoards() {
        boards()
        server.addFeed(FeedRow(boardId = 1, title = "자유 글"))
        server.addFeed(FeedRow(boardId = 3, title = "회원 글"))
        server.addFeed(FeedRow(boardId = 2, title = "공지 글"))
        // Board 99 does not exist, so the title to wait for is the all-boards one.
        start(99, "전체 게시판")

        assertEquals("잘못된 게시판 아이디 값입니다.", ShadowToast.getTextOfLatestToast())
        // "회원 글" is missing because board 3 is join-to-read and the user has not joined.
        assertEquals(listOf("공지 글", "자유 글"), titles())
    }

    /** A join-to-read board: login prompt, the OAuth stand-in's login, the join prompt. */
    private fun startJoinToRead(): MessageDialog {
        boards()
        // The default UserRow has not joined, so both the login prompt and the join prompt appear.
        server.user = server.user.copy(nickname = "손님")
        server.addFeed(FeedRow(boardId = 1, title = "자유 글"))
        server.addFeed(FeedRow(boardId = 3, title = "회원 글"))
        // The board is opened directly, because no list appears before the prompts.
        NNGLink.startBoard(activity, 3)
        waitUntil { (ShadowDialog.getLatestDialog() as? MessageDialog)?.isShowing == true }
        val login = latestDialog() as MessageDialog
        assertEquals("로그인 후 이용할 수 있습니다.", login.contentView.text.toString())
        click(login, true)
        val intent = shadowOf(activity).nextStartedActivity
        Robolectric.buildActivity(OAuthLoginActivity::class.java, intent).setup()
        // Waits for a dialog other than the login prompt to be showing, which is the join prompt.
        waitUntil { latestDialog() !== login && latestDialog().isShowing }
        val join = latestDialog() as MessageDialog
        assertEquals("가입필수", join.titleView.text.toString())
        assertEquals("라운지에 가입해야 글을 볼 수 있는 게시판입니다.\n가입하시겠습니까?", join.contentView.text.toString())
        return join
    }

    @Test
    fun joiningAJoinToReadBoardNamesTheLoungeAndLoadsTheBoard() {
        val join = startJoinToRead()
        click(join, true)
        waitUntil { latestDialog() !== join && latestDialog().isShowing }
        val joined = latestDialog() as MessageDialog
        // The server's join answer gives the lounge name, "테스트 라운지", which is set in LoungeTest.
        assertEquals("테스트 라운지 라운지에 가입했습니다", joined.contentView.text.toString())
        assertEquals("JOIN", LoungeHelper.currentUser?.status)
        click(joined, true)
        waitUntil { titles() == listOf("회원 글") }
        assertEquals("회원", fragment().titleView.text.toString())
    }

    @Test
    fun decliningTheJoinFallsBackToAllBoards() {
        click(startJoinToRead(), false)
        // Board 3 stays hidden from the all-boards list because the user declined to join.
        waitUntil { titles() == listOf("자유 글") }
        assertEquals("전체 게시판", fragment().titleView.text.toString())
        assertEquals("전체게시판으로 이동합니다.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLoggedInMemberOpensAJoinToReadBoardWithoutPrompts() {
        boards()
        server.user = server.user.copy(joined = true)
        server.addFeed(FeedRow(boardId = 3, title = "회원 글"))
        // A stored access token makes OAuthLogin report OK, so no login prompt is shown. The
        // server user has already joined, so no join prompt is shown either.
        OAuthLogin.getInstance().accessToken = "token"
        start(3, "회원")

        assertEquals(listOf("회원 글"), titles())
        assertEquals("JOIN", LoungeHelper.currentUser?.status)
        assertTrue(latestDialog() !is MessageDialog)
    }

    @Test
    fun aServerErrorShowsTheErrorLayoutWhoseRetryReloads() {
        boards()
        server.addFeed(FeedRow(boardId = 1, title = "자유 글"))
        // The failure is set once by default, so only the next API request fails. Image requests
        // do not spend it.
        server.failure = ApiError(500, 5000, "서버 점검 중입니다.")
        NNGLink.startBoard(activity, 0)
        waitUntil { LoungeHelper.loungeDialog != null && runCatching { fragment().errorContainer.visibility == View.VISIBLE }.getOrDefault(false) }
        val error = fragment().errorContainer
        assertTrue(texts(error).contains("서버 점검 중입니다."))

        // The retried request finds the failure already cleared and gets the feeds.
        error.findViewWithText("다시 시도").performClick()
        waitUntil { titles() == listOf("자유 글") }
        assertEquals(View.GONE, error.visibility)
    }

    private fun View.findViewWithText(text: String): View =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single()
}
