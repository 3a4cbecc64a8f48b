package com.navercorp.nng.android.sdk.api.entity.community

import android.net.Uri
import com.navercorp.nng.android.sdk.api.entity.paging.Pageable
import java.io.Serializable

/**
 * The signed-in user as the lounge sees them (GET lounges/{loungeId}/user).
 */
class SimpleUser(
    val nickname: String?,
    private val status: String?,
    private val restriction: UserRestriction?,
    private val restricted: Boolean
) {
    /** Membership state; "JOIN" once the user has joined the lounge. */
    fun a(): String? = status

    /** Why the user is restricted, if they are. */
    fun c(): UserRestriction? = restriction

    /** True when the user may not post. */
    fun d(): Boolean = restricted
}

class UserRestriction(private val message: String?) {
    /** The message shown to a restricted user. */
    fun a(): String? = message
}

/**
 * The lounge the user joined (POST lounges/{loungeId}/join).
 */
class SimpleLounge(private val name: String?) {
    fun name(): String? = name
}

/**
 * The boards of a lounge (GET lounges/{loungeId}/boards).
 */
class Boards(
    private val boards: List<Board>?,
    private val writableBoards: List<Board>?
) {
    /** Every board, including the "BOARD_GROUP" heading rows. */
    fun a(): List<Board>? = boards

    /** The boards the user can write to. */
    fun b(): List<Board>? = writableBoards
}

/**
 * A row of the board list: a board, or a group heading (type "BOARD_GROUP") that has no board.
 */
class Board(
    private val board: BoardInfo,
    private val name: String,
    private val type: String?
) {
    /** The board; null for group headings, whatever the declared type says. */
    fun a(): BoardInfo = board

    /** The row's display name. */
    fun b(): String = name

    /** The row type, "BOARD_GROUP" for headings. */
    fun c(): String? = type
}

class BoardInfo(
    val boardId: Int,
    private val name: String,
    private val joinToRead: Boolean,
    private val joinToWrite: Boolean
) {
    fun a(): Int = boardId

    fun b(): String = name

    /** True when only lounge members can read the board. */
    fun c(): Boolean = joinToRead

    /** True when only lounge members can write to the board. */
    fun d(): Boolean = joinToWrite
}

/**
 * The "all boards" pseudo-board, id 0.
 */
fun allBoard(): BoardInfo = BoardInfo(0, "전체 게시판", false, false)

fun allBoardName(): String = allBoard().b()

fun a(): BoardInfo = allBoard()

fun b(): BoardInfo = allBoard()

/**
 * A page of feeds (GET lounges/{loungeId}/boards/{boardId}/feeds), JSON
 * {"feeds": {"content": [...], "paging": {...}}}.
 */
class Feeds(private val feeds: Pageable<SimpleFeed>?) {
    fun a(): Pageable<SimpleFeed>? = feeds
}

class SimpleFeed(
    val isBlocked: Boolean,
    val user: SimpleUser?,
    val content: SimpleFeedContent?
)

class SimpleFeedContent(
    val feedId: Long,
    val title: String?,
    /** "yyyyMMddHHmmss" */
    val createdAt: String?,
    val buffCount: Int,
    val commentCount: Int,
    val representContent: RepresentContent?
)

/**
 * The attachment shown as the feed's thumbnail.
 */
class RepresentContent(
    val thumbnailUrl: String?,
    val type: RepresentType,
    val attachCount: Int
)

enum class RepresentType { IMAGE, VIDEO }

/**
 * Who may read a feed (GET lounges/{loungeId}/feeds/{feedId}/authority).
 */
class BoardAuthority(private val authority: BoardAuthorityType) {
    fun a(): BoardAuthorityType = authority
}

enum class BoardAuthorityType { ALL, MEMBER }

/**
 * The id of a posted feed (POST lounges/{loungeId}/feeds).
 */
class FeedId(val feedId: Long)

/**
 * Body of POST lounges/{loungeId}/gameId.
 */
class GameIdParam(val gameId: String)

/**
 * Body of POST lounges/{loungeId}/feeds; rides in PostingData to the upload service.
 */
class FeedSimpleWriteParam : Serializable {
    var boardId: Int = 0
    var title: String? = null
    var text: String? = null
    var imageUrl: String? = null
}

/**
 * An item of the write screen.
 */
abstract class Content

class TextContent(val text: String?) : Content()

class PhotoUriContent(val photoUri: Uri?) : Content()
