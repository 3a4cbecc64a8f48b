/*
 * Drives the lounge feed page end to end against the stub server. Each test seeds boards and
 * feeds, opens the lounge dialog through an entry point, and then watches the dialog's fragment
 * stack through the helpers below. The first test taps a list row and checks that back first walks
 * the page's web history before popping back to the list. The second checks that the login prompt
 * and then the join prompt come in that order before a members-only feed opens. The third checks
 * that an unknown feed id only shows a toast.
 */
package app.board.ui

import app.banner.view.FeedListFragment
import app.ui.dialog.MessageDialog
import com.navercorp.nng.android.sdk.NNGLink
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import com.nhn.android.naverlogin.ui.OAuthLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.BoardRow
import stubs.server.FeedRow
import testsupport.LoungeTest

class FeedPageTest : LoungeTest() {
    /**
     * The value is non-null asserted, so it may only be read while the lounge dialog is open;
     * topPage is the null-tolerant form used inside waits.
     */
    private val stack get() = LoungeHelper.loungeDialog!!.observer
    private fun topPage() = LoungeHelper.loungeDialog?.observer?.topRecord?.fragment as? WebViewFragment
    /**
     * Expected page address: for id 5 it is the server's base URL followed by
     * lounges/<LOUNGE_ID>/feeds/5.
     */
    private fun pageUrl(id: Long) = "${server.baseUrl}lounges/$LOUNGE_ID/feeds/$id"
    private fun confirmLatest(message: String) {
        // Waits for the newest dialog to be a showing MessageDialog whose text starts with the
        // message, then presses its positive button. Matching by prefix lets longer message text
        // pass, and the idle afterwards lets work posted by the click run before the next step.
        waitUntil { (ShadowDialog.getLatestDialog() as? MessageDialog)?.let { it.isShowing && it.contentView.text.startsWith(message) } == true }
        (ShadowDialog.getLatestDialog() as MessageDialog).positiveButton.performClick()
        idle()
    }

    @Test
    fun rowTapOpensThePageOnTheStackAndBackGoesBackInHistoryThenPops() {
        server.addBoard(BoardRow(id = 1, name = "자유"))
        val id = server.addFeed(FeedRow(boardId = 1, title = "안녕"))
        NNGLink.startBoard(activity, 1)
        waitUntil { (stack.topRecord?.fragment as? FeedListFragment)?.adapter?.itemCount == 1 }
        val list = stack.topRecord!!.fragment as FeedListFragment
        // A holder is created and bound by hand for position 0, so the row's click listener can be
        // fired without depending on list layout.
        val holder = list.adapter.onCreateViewHolder(list.recyclerView, list.adapter.getItemViewType(0))
        list.adapter.onBindViewHolder(holder, 0)
        holder.itemView.performClick()

        waitUntil { topPage() != null }
        val page = topPage()!!
        assertEquals(pageUrl(id), shadowOf(page.webView).lastLoadedUrl)
        // Two entries are expected: the feed list with the opened page above it.
        assertEquals(2, stack.backStack.size)
        // Two history entries let the web view go back, so the first back press is spent on web
        // history instead of popping the page.
        shadowOf(page.webView).pushEntryToHistory(pageUrl(id))
        shadowOf(page.webView).pushEntryToHistory(pageUrl(id) + "#comments")
        LoungeHelper.loungeDialog!!.backButton.performClick()
        assertEquals(1, shadowOf(page.webView).goBackInvocations)
        // Going back in history keeps the same page on top of the stack.
        assertEquals(page, topPage())
        LoungeHelper.loungeDialog!!.backButton.performClick()
        assertEquals(list, stack.topRecord!!.fragment)
        LoungeHelper.loungeDialog!!.closeButton.performClick()
        waitUntil { LoungeHelper.loungeDialog == null }
    }

    @Test
    fun membersOnlyFeedAsksLoginThenJoinThenOpens() {
        server.addBoard(BoardRow(id = 2, name = "회원", joinToRead = true))
        val id = server.addFeed(FeedRow(boardId = 2, title = "비밀"))
        NNGLink.startFeed(activity, id)
        confirmLatest("로그인 후 이용할 수 있습니다.")
        // The intent started by the login prompt is run as a real activity, and the join prompt is
        // only expected once that login step has run.
        Robolectric.buildActivity(OAuthLoginActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        confirmLatest("라운지에 가입해야 글을 볼 수 있는 게시판입니다.")
        waitUntil { topPage() != null }
        // Confirming the join must have reached the server and updated the cached user's status
        // before the page loads.
        assertTrue(server.user.joined)
        assertEquals("JOIN", LoungeHelper.currentUser!!.status)
        assertEquals(pageUrl(id), shadowOf(topPage()!!.webView).lastLoadedUrl)
    }

    @Test
    fun missingFeedToastsAndOpensNothing() {
        server.addBoard(BoardRow(id = 1, name = "자유"))
        // No feed with this id was added, so the server has nothing to return for it.
        NNGLink.startFeed(activity, 404)
        waitUntil { ShadowToast.getTextOfLatestToast() == "글이 삭제되었거나 찾을 수 없습니다." }
        // The lounge dialog never opens for a missing feed.
        assertNull(LoungeHelper.loungeDialog)
    }
}
