/*
 * A stacked view that lists a lounge's feeds for one board at a time, with pull-to-refresh, paging
 * at the end of the list, a board picker dialog and a write button. createContentView finds and
 * wires the views, and onContentReady builds the adapter and the refresh listener.
 * runPendingAction takes a board id, marks board loading and hands the id to a loader. selectBoard
 * then sets boardId, currentBoardInfo and the title, clears the loading flag and reloads from the
 * first page. loadFeeds and the adapter's end-of-list callback share nextPage and pagingFinished,
 * and loadBoards fills the boards list that showBoardPicker and selectBoard read.
 */
package app.banner.view

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.board.ui.LoungeHelper
import app.analytics.Analytics
import app.analytics.ScreenName
import app.analytics.TrackEvent
import app.api.ApiCallback
import app.api.request.type.RequestMode
import app.api.error.ApiErrorHandler
import app.api.repository.BoardRepository
import app.core.common.RequestOptions
import app.login.AppInitState
import app.login.ServiceType
import app.util.device.ToastHelper
import app.banner.base.BaseStackView
import app.ui.dialog.ListModel.BoardListItem
import app.feed.list.FeedAdapter
import app.webview.plugin.WebViewFileUploader
import app.common.ui.dialog.DialogHelper
import app.naver.login.NaverLoginHelper
import app.core.RequestFactory
import app.login.NngSession
import com.navercorp.nng.android.sdk.R
import com.navercorp.nng.android.sdk.api.entity.community.Board
import com.navercorp.nng.android.sdk.api.entity.community.BoardInfo
import com.navercorp.nng.android.sdk.api.entity.community.Boards
import com.navercorp.nng.android.sdk.api.entity.community.Feeds
import com.navercorp.nng.android.sdk.api.entity.community.SimpleFeed
import com.navercorp.nng.android.sdk.api.entity.community.allBoard
import com.navercorp.nng.android.sdk.api.entity.community.allBoardName
import com.navercorp.nng.android.sdk.api.entity.paging.Page
import com.navercorp.nng.android.sdk.ui.custom.CommonApiErrorLayout
import com.navercorp.nng.android.sdk.ui.custom.QuickHeaderView
import com.nhn.android.naverlogin.OAuthLogin
import com.nhn.android.naverlogin.data.OAuthLoginState
import java.util.concurrent.atomic.AtomicBoolean

class FeedListFragment(context: Context) : BaseStackView(context) {

    companion object {
        /**
         * 전체 게시판 ID 값은 0
         */
        const val ALL_BOARDS_ID = 0
    }

    lateinit var root: View
    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    lateinit var recyclerView: RecyclerView

    lateinit var headerView: QuickHeaderView

    lateinit var writeButton: View

    lateinit var titleView: TextView

    lateinit var titleButton: View

    lateinit var errorContainer: CommonApiErrorLayout

    internal lateinit var adapter: FeedAdapter

    /**
     * Stays null until loadBoards succeeds. While it is null, showBoardPicker shows nothing and
     * selectBoard sends any positive id down the unknown-board path.
     */
    var boards: Boards? = null

    /**
     * Paging cursor: loadFeeds asks for its next value, and it is reset to Page.first() on every
     * clearing load.
     */
    var nextPage: Page = Page.first()

    /**
     * Set to true in runPendingAction and back to false once a board is chosen in selectBoard.
     * While it is true, feed errors neither show the error layout nor stop the refresh indicator.
     */
    var onBoardLoading = AtomicBoolean(false)

    /**
     * Read by the write button for joinToWrite. It is null before the first selection, so the join
     * check is skipped until then.
     */
    var currentBoardInfo: BoardInfo? = null

    /**
     * Board id used by the write button, refresh, paging and retry. ALL_BOARDS_ID (0) means all
     * boards.
     */
    var boardId = 0

    /**
     * Set once a response has no further page. It blocks end-of-list loads until a clearing load
     * resets it.
     */
    var pagingFinished = false

    var sendSceneEnter = false

    var openPage = false

    lateinit var webViewFileUploader: WebViewFileUploader

    override fun createContentView(inflater: LayoutInflater): View =
        inflater.inflate(R.layout.nng_frag_feed_list, this, true).also {
            root = it
            swipeRefreshLayout = it.findViewById(R.id.nng_swipe_refresh_layout)
            headerView = it.findViewById(R.id.nng_list_header)

            recyclerView = it.findViewById(R.id.nng_recycler_view)
            // The header listens to list scrolling, so its state follows the list.
            recyclerView.addOnScrollListener(headerView.scrollListener)

            writeButton = it.findViewById(R.id.write_btn)
            writeButton.setOnClickListener {
                val categoryId = boardId
                Analytics.track(TrackEvent.ARTICLE_LIST_WRITE,
                    hashMapOf(
                        "lounge_id" to AppInitState.loungeId,
                        "board_id" to categoryId))

                // Nothing happens if there is no current activity or the login is not completed.
                LoungeHelper.actions.requireLogin(context) { logged ->
                    LoungeHelper.currentActivity?.let { activity ->
                        if (logged) {
                            val user = LoungeHelper.currentUser
                            // Restricted users only get the restriction dialog and cannot write.
                            if (user != null && user.restricted) {
                                DialogHelper.show(activity, "현재 활동제한 상태입니다.\n활동제한 기간동안 해당라운지에서 글쓰기와 댓글쓰기, 채팅 등의 활동을 하실 수 없습니다.", LoungeHelper.currentUser?.restriction?.message, null)
                            } else {
                                // For boards flagged joinToWrite, users whose state is not "JOIN" get
                                // the join prompt instead of the write dialog.
                                if (currentBoardInfo?.joinToWrite == true) {
                                    if (LoungeHelper.currentUser?.status != "JOIN") LoungeHelper.actions.joinLounge(
                                        "라운지에 가입해야 글을 쓸 수 있는 게시판입니다. 가입하시겠습니까?",
                                        LoungeSelectHandler(
                                            activity,
                                            this@FeedListFragment,
                                            logged
                                        ),
                                        { }
                                    )
                                    else {
                                        LoungeHelper.actions.showLoungeDialog(activity, channelId = boardId)
                                    }
                                } else LoungeHelper.actions.showLoungeDialog(activity, channelId = boardId)
                            }
                        }
                    }
                }
            }
            it.findViewById<View>(R.id.header_button).setOnClickListener {
                // The current title is passed so the picker can mark the board that is already
                // selected.
                val prevSelected = titleView.text.toString()
                Analytics.track(TrackEvent.ARTICLE_LIST_SELECT_BOARD)
                showBoardPicker(prevSelected)
            }

            // It is fine that titleView is assigned after the header listener above, because that
            // listener only reads it on a click.
            titleView = it.findViewById(R.id.header_title)

            errorContainer = it.findViewById(R.id.error_layout)

            // 15dp 만큼 새로고침 표시 위치를 내린다
            val offset = (root.context.resources.displayMetrics.density * 15.0f + 0.5f).toInt()
            swipeRefreshLayout.setProgressViewOffset(
                false,
                swipeRefreshLayout.progressViewStartOffset + offset,
                swipeRefreshLayout.progressViewEndOffset)

            root.layoutParams = createLayoutParams().apply {
                gravity = Gravity.CENTER
            }
        }

    override fun restoreContent(beforeAttachedData: Bundle?) {
    }

    override fun onContentReady() {
        super.onContentReady()

        // The adapter is only created here. Calling loadFeeds, addFeeds or showError before
        // onContentReady touches an uninitialized lateinit and throws.
        adapter = FeedAdapter().apply {
            listener = object : FeedAdapter.OnEndReachedListener {
                override fun onEndReached() {
                    if (!pagingFinished) {
                        // clear=false appends the next page to the current items.
                        loadFeeds(boardId, false)
                    }
                }
            }
        }

        swipeRefreshLayout.setOnRefreshListener {
            // clear=true resets paging and replaces the list with the first page.
            loadFeeds(boardId, true)
        }

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        webViewFileUploader = WebViewFileUploader(LoungeHelper.currentActivity)
    }

    fun loadFeeds(quickMenuId: Int, clear: Boolean) {
        if (clear) {
            // A clearing load starts from the first page again and re-enables paging.
            nextPage = Page.first()
            pagingFinished = false
        }

        val serviceRegistry = NngSession.accessor.serviceConfig
        // Takes a snapshot of the cursor. The success callback replaces the field later, so a
        // request uses the page it started with.
        val page = nextPage
        val feedService = RequestFactory.newInstance().request(RequestMode.COMMUNITY, RequestOptions.DEFAULT)
        val nngService = serviceRegistry.getService(ServiceType.NNG)
        val activity = LoungeHelper.currentActivity
        // Without a current activity no call is built, and neither callback runs.
        val feedCall = if (activity != null) {
            // The OAuth login state picks the logged-in endpoint or the anonymous one. Both
            // receive the lounge id, the board id and the same sort key.
            if (OAuthLogin.getInstance().getState(activity) == OAuthLoginState.OK)
                feedService.feedsLoggedIn(nngService.loungeId, quickMenuId, "NEW", page.next)
            else
                feedService.feeds(nngService.loungeId, quickMenuId, "NEW", page.next)
        } else null

        feedCall?.enqueue(object : ApiCallback() {
            override fun onSuccess(response: Any?) {
                swipeRefreshLayout.isRefreshing = false

                // Null content becomes an empty list, so a clearing load still empties the list
                // when no feeds come back.
                val simpleFeeds = (response as Feeds).feeds?.content
                if (simpleFeeds != null)
                    addFeeds(simpleFeeds, clear)
                else
                    addFeeds(mutableListOf(), clear)

                // Paging stops when the response carries no page data, no next page, or a next
                // page marked last. Only otherwise is the next page stored for the next
                // end-of-list load.
                val pageable = response.feeds
                if (pageable != null) {
                    val nextPage = pageable.paging
                    if (nextPage != null && !nextPage.last) {
                        // Qualified with the class name because the local val nextPage shadows the
                        // field.
                        this@FeedListFragment.nextPage = nextPage
                    } else {
                        pagingFinished = true
                    }
                } else {
                    pagingFinished = true
                }
            }
        }, object : ApiErrorHandler() {
            override fun onError(httpCode: Int, errorCode: Int, errorMessage: String) {
                super.onError(httpCode, errorCode, errorMessage)
                // Errors that happen while a board is still loading are kept silent.
                if (!onBoardLoading.get()) {
                    showError(true, errorMessage)
                    swipeRefreshLayout.isRefreshing = false
                }
            }
        })
    }

    override fun runPendingAction(pendingData: Any?) {
        // Only an Int board id triggers loading, but super runs for any pending data.
        if (pendingData is Int) {
            val categoryId = pendingData
            val boardRepository = BoardRepository()

            // Set before the loader runs, so feed errors stay hidden until selectBoard clears it.
            onBoardLoading.set(true)

            writeButton.visibility = View.VISIBLE

            val boardsLoader = BoardsLoader(this@FeedListFragment, boardRepository, categoryId, true)
            // 로그인 상태라면 네이버 로그인 확인을 거친 뒤 게시판을 불러온다
            if (OAuthLogin.getInstance().getState(context) == OAuthLoginState.OK) {
                val callback = BooleanCallbackAdapter(boardsLoader)
                // When logged in, a missing login helper is a hard failure rather than a silent
                // skip.
                if (NaverLoginHelper.instance == null) {
                    throw IllegalStateException("Not Initialized NaverLogin")
                }
                // If checker is null, fetch is not called and boardsLoader never runs.
                NaverLoginHelper.naverLoginHandler.checker?.fetch(callback)
            } else boardsLoader.invoke()
        }
        super.runPendingAction(pendingData)
    }

    fun showBoardPicker(prevListBoard: String) {
        // This local shadows the field and holds only the plain board list.
        val boards: List<Board>? = boards?.boards

        if (boards != null) {
            val items = mutableListOf<BoardListItem>().apply {
                // The all-boards entry always comes first, ahead of the lounge's boards.
                add(BoardListItem(BoardListItem.Type.ITEM_ITEM, "전체 게시판"))

                for (board in boards) {
                    when {
                        // BOARD_GROUP entries become headers. Other entries become items only if
                        // they carry board info, and those without it are left out.
                        board.type == "BOARD_GROUP" -> add(BoardListItem(BoardListItem.Type.ITEM_HEADER, board.name))
                        else -> board.board?.let { info -> add(BoardListItem(BoardListItem.Type.ITEM_ITEM, info.name)) }
                    }
                }
            }

            LoungeHelper.currentActivity?.apply {
                DialogHelper.show(this, "게시판 선택", items, prevListBoard, View.OnClickListener {
                    when (it) {
                        is TextView -> {
                            // The all-boards label maps straight to ALL_BOARDS_ID.
                            if (it.text.toString() == "전체 게시판") {
                                selectBoard(ALL_BOARDS_ID, false)
                                return@OnClickListener
                            }

                            // The clicked label is matched back to a board by its name, not its
                            // id.
                            for (item in items) {
                                if (item.text == it.text) {
                                    val boardName: String = it.text.toString()
                                    for (board in boards) {
                                        if (board.board?.name == boardName) {
                                            // board.board is non-null here because its name just
                                            // matched a non-null string.
                                            selectBoard(board.board!!.boardId, false)
                                        }
                                    }
                                }
                            }
                        }
                        else -> return@OnClickListener
                    }
                }, DialogInterface.OnDismissListener {
                })
            }

        }
    }

    /**
     * @param loungeName 말 그대로 loungeName
     * @param callback 라운지 가입 안내 팝업에 대한 버튼 액션 추가
     */
    fun showJoinedDialog(loungeName: String, callback: () -> Unit) {
        val msg = "$loungeName 라운지에 가입했습니다"
        LoungeHelper.currentActivity?.apply {
            // The callback runs when the dialog button is clicked.
            DialogHelper.show(this, msg, DialogInterface.OnClickListener { _, _ -> callback() })
        }
    }

    fun addFeeds(feeds: List<SimpleFeed>, clear: Boolean) {
        if (clear) {
            adapter.feeds.clear()
        }
        adapter.feeds.addAll(feeds)
        // The whole list is rebound, whether items were appended or replaced.
        adapter.notifyDataSetChanged()
    }

    /**
     * afterBoardLoaded runs on success and on error, so callers go on either way. On error, boards
     * keeps its previous value. Without an activity, neither callback runs.
     */
    fun loadBoards(afterBoardLoaded: (() -> Unit)) {
        val repository = BoardRepository()
        LoungeHelper.currentActivity?.let { activity ->

            repository.fetchBoards(activity)?.enqueue(object : ApiCallback() {
                override fun onSuccess(response: Any?) {
                    boards = response as Boards
                    afterBoardLoaded()
                }
            }, object : ApiErrorHandler() {
                override fun onError(httpCode: Int, errorCode: Int, errorMessage: String) {
                    super.onError(httpCode, errorCode, errorMessage)
                    afterBoardLoaded()
                }
            })

        }
    }

    fun showError(show: Boolean, msg: String?) {
        if (show) {
            // Showing an error also empties the list, so old feeds do not stay visible under the
            // error layout.
            adapter.feeds.clear()
            adapter.notifyDataSetChanged()
        }

        errorContainer.visibility = if (show) View.VISIBLE else View.GONE
        // With a null msg only the visibility changes and no retry action is set.
        msg?.let {
            errorContainer.showError(it, View.OnClickListener {
                // Retry hides the error and reloads the current board from the first page.
                errorContainer.visibility = View.GONE
                loadFeeds(boardId, true)
            })
        }
    }

    fun selectBoard(categoryId: Int, fallbackToAll: Boolean) {
        Analytics.track(TrackEvent.BOARD_LIST_SELECT,
            hashMapOf(
                "lounge_id" to AppInitState.loungeId,
                "board_id" to categoryId))

        // Reads the boardId field rather than a parameter, which is why boardId is assigned before
        // any call to it.
        val loadThisBoard: (boardName: String, boardInfo: BoardInfo, isFavorite: Boolean) -> Unit = { boardName, boardInfo, isFavorite ->
            showError(false, null)

            currentBoardInfo = boardInfo

            titleView.text = boardName

            onBoardLoading.set(false)

            loadFeeds(boardId, true)

        }

        // Assigned first, so every branch below, including the asynchronous ones, loads this id
        // unless a branch overrides it.
        boardId = categoryId

        // Ids of 0 or less, for example -1, open all boards. Positive ids are looked up in boards.
        when {
            // 전체 게시판
            categoryId <= 0 -> loadThisBoard(allBoardName(), allBoard(), true)
            else -> {

                // True when the id also appears among writableBoards.
                var isFavorite = false
                boards?.writableBoards?.forEach { fav ->
                    if (fav.board?.boardId == categoryId)
                        isFavorite = true
                }

                val targetBoard = boards?.boards?.find {
                    it.board?.boardId == categoryId
                }

                if (targetBoard != null) {
                    // Non-null because find matched on board?.boardId.
                    val targetInfo = targetBoard.board!!
                    // 가입이 필요한 게시판은 로그인과 라운지 가입 여부를 확인한다
                    if (targetInfo.joinToRead) {
                        // Without a current activity nothing is loaded, and the method still
                        // returns below.
                        LoungeHelper.currentActivity?.let {
                            LoungeHelper.actions.requireLogin(it) { value ->
                                when {
                                    // Logged-in members load the board at once. Everyone else gets
                                    // the join prompt, whose two actions share joinCallback.
                                    value -> {
                                        val joinCallback = BoardJoinCallback(this@FeedListFragment, fallbackToAll, loadThisBoard, targetInfo, isFavorite)
                                        if (LoungeHelper.currentUser?.status != "JOIN") LoungeHelper.actions.joinLounge(
                                            "라운지에 가입해야 글을 볼 수 있는 게시판입니다.\n가입하시겠습니까?",
                                            LoungeClickAction(joinCallback),
                                            MoveToAllBoardAction(joinCallback)
                                        )
                                        else loadThisBoard(targetInfo.name, targetInfo, isFavorite)
                                    }
                                    // When the login is not completed and fallbackToAll is set,
                                    // this falls back to all boards with a toast. If neither case
                                    // holds, no branch runs and the view keeps its previous
                                    // content.
                                    fallbackToAll -> {
                                        boardId = ALL_BOARDS_ID
                                        loadThisBoard(allBoardName(), allBoard(), true)
                                        ToastHelper.show("전체게시판으로 이동합니다.")
                                    }
                                }
                            }
                        }
                        // The outcome arrives in the login callback, so the method stops here.
                        return
                    }
                    loadThisBoard(targetInfo.name, targetInfo, isFavorite)
                    return
                }

                // Unknown id, for example any positive id while boards is still null: repeats
                // loadThisBoard's steps for all boards, without hiding the error layout, and shows
                // a toast.
                boardId = ALL_BOARDS_ID
                titleView.text = allBoardName()
                currentBoardInfo = allBoard()
                onBoardLoading.set(false)
                ToastHelper.show("잘못된 게시판 아이디 값입니다.")
                loadFeeds(boardId, true)
            }
        }
    }

    override fun onStackEnter() {
        // Resets the flag each time the view enters the stack.
        sendSceneEnter = false
    }

    override fun onShow() {
        // Tracks the screen view on every show.
        Analytics.track(ScreenName.ARTICLE_LIST)
    }

    override fun getTagName(): String = "FeedListFragment"

}
