package com.navercorp.nng.android.sdk.api.entity.community

import android.net.Uri
import com.navercorp.nng.android.sdk.api.entity.paging.Pageable
import java.io.Serializable

/**
 * The signed-in user as the lounge sees them (GET lounges/{loungeId}/user).
 */
class SimpleUser(
    val nickname: String?,
    /** Membership state; "JOIN" once the user has joined the lounge. */
    val status: String?,
    /** Why the user is restricted, if they are. */
    val restriction: UserRestriction?,
    /** True when the user may not post. */
    val restricted: Boolean
)

class UserRestriction(
    /** The message shown to a restricted user. */
    val message: String?
)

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
    /** Every board, including the "BOARD_GROUP" heading rows. */
    val boards: List<Board>?,
    /** The boards the user can write to. */
    val writableBoards: List<Board>?
)

/**
 * A row of the board list: a board, or a group heading (type "BOARD_GROUP") that has no board.
 */
class Board(
    /** The board; null for group headings, whatever the declared type says. */
    val board: BoardInfo,
    /** The row's display name. */
    val name: String,
    /** The row type, "BOARD_GROUP" for headings. */
    val type: String?
)

class BoardInfo(
    val boardId: Int,
    val name: String,
    /** True when only lounge members can read the board. */
    val joinToRead: Boolean,
    /** True when only lounge members can write to the board. */
    val joinToWrite: Boolean
)

/**
 * The "all boards" pseudo-board, id 0.
 */
fun allBoard(): BoardInfo = BoardInfo(0, "전체 게시판", false, false)

fun allBoardName(): String = allBoard().name

/**
 * A page of feeds (GET lounges/{loungeId}/boards/{boardId}/feeds), JSON
 * {"feeds": {"content": [...], "paging": {...}}}.
 */
class Feeds(val feeds: Pageable<SimpleFeed>?)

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
class BoardAuthority(val authority: BoardAuthorityType)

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
