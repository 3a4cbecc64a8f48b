// Stand-in for the lounge API server (which can't be had here), used by the tests and the example:
// the data the server holds. The seed file (stubs/seed.json) has this shape; tests add rows directly.
package stubs.server

/** A row of the board list: a board, or a group heading when [group] is set (its [id] is unused). */
data class BoardRow(
    val id: Int = 0,
    val name: String = "",
    val group: Boolean = false,
    val joinToRead: Boolean = false,
    val joinToWrite: Boolean = false
)

/**
 * A feed. Id 0 takes the next free id; a blank [createdAt] ("yyyyMMddHHmmss") takes the current
 * time. An [imageUrl] without a scheme is a path on the server.
 */
data class FeedRow(
    val id: Long = 0,
    val boardId: Int = 0,
    val title: String = "",
    val text: String = "",
    val nickname: String = "",
    val createdAt: String = "",
    val imageUrl: String? = null,
    val video: Boolean = false,
    val attachCount: Int = 0,
    val blocked: Boolean = false,
    val buffCount: Int = 0,
    val commentCount: Int = 0
)

/** A banner; [type] is one of [LoungeServer.BANNER_TYPES], and tapping it opens [feedId]. */
data class BannerRow(val type: String = "ROLLING", val imageUrl: String = "", val feedId: Long = 0)

/** The signed-in user as the lounge sees them. */
data class UserRow(
    val nickname: String = "",
    val joined: Boolean = false,
    val restricted: Boolean = false,
    val restrictionMessage: String? = null
)

/** An answer with an HTTP error status; as [LoungeServer.failure] it is given [once] or to every request. */
class ApiError(val httpCode: Int, val errorCode: Int, override val message: String, val once: Boolean = true) :
    RuntimeException(message)

/** The seed file: images are base64 keyed by their path under "images/". */
class Seed(
    val loungeId: String = "",
    val loungeName: String = "",
    val templateType: String = "HOME",
    val layoutType: String = "DEFAULT",
    val user: UserRow = UserRow(),
    val boards: List<BoardRow> = emptyList(),
    val feeds: List<FeedRow> = emptyList(),
    val banners: List<BannerRow> = emptyList(),
    val images: Map<String, String> = emptyMap()
)
