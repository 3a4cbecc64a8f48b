// Stand-in for the lounge API server (which can't be had here), used by the tests and the example:
// an HTTP server on a free localhost port that answers the paths of app.core.LoungeApi from the
// data it holds in memory. Not the real server.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale

class LoungeServer(var loungeId: String, var loungeName: String) {
    var templateType = "HOME"
    var layoutType = "DEFAULT"
    @Volatile var user = UserRow()
    /** Set by a test: the next request (or every request, when not [ApiError.once]) answers this error. */
    @Volatile var failure: ApiError? = null
    /** The game id last posted. */
    @Volatile var gameId: String? = null
        private set
    val feeds: List<FeedRow> get() = synchronized(this) { feedRows.toList() }

    private val boards = mutableListOf<BoardRow>()
    private val feedRows = mutableListOf<FeedRow>()
    private val banners = mutableListOf<BannerRow>()
    private val images = mutableMapOf<String, ByteArray>()
    private val gson = Gson()
    private var server: HttpServer? = null

    val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}/"

    fun start(): LoungeServer {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    @Synchronized fun addBoard(row: BoardRow) { boards += row }

    @Synchronized fun addBanner(row: BannerRow) { banners += row }

    @Synchronized fun addImage(path: String, bytes: ByteArray) { images[path] = bytes }

    /** Adds [row] as the newest feed (see [FeedRow] for id 0 and a blank createdAt); returns its id. */
    @Synchronized fun addFeed(row: FeedRow): Long {
        val id = if (row.id > 0) row.id else (feedRows.maxOfOrNull { it.id } ?: 0) + 1
        val createdAt = row.createdAt.ifBlank { SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date()) }
        feedRows += row.copy(id = id, createdAt = createdAt)
        return id
    }

    /** Fills the server from a seed JSON (the shape of [Seed]). */
    @Synchronized fun seed(json: String) {
        val seed = gson.fromJson(json, Seed::class.java)
        loungeId = seed.loungeId
        loungeName = seed.loungeName
        templateType = seed.templateType
        layoutType = seed.layoutType
        user = seed.user
        seed.boards.forEach(::addBoard)
        seed.feeds.forEach { addFeed(it) }
        seed.banners.forEach(::addBanner)
        seed.images.forEach { (path, data) -> addImage(path, Base64.getDecoder().decode(data)) }
    }

    @Synchronized private fun handle(exchange: HttpExchange) {
        try {
            val segments = exchange.requestURI.path.trim('/').split('/')
            if (segments.size == 2 && segments[0] == "images") return serveImage(exchange, segments[1])
            // Images are left out, so that a failure set for an API call is not spent on a picture.
            failure?.let { if (it.once) failure = null; throw it }
            if (segments.size < 3 || segments[0] != "lounges") throw ApiError(404, 404, "없는 주소입니다.")
            if (segments[1] != loungeId) throw ApiError(404, 3003, "라운지를 찾을 수 없습니다.")
            // The route is the method and the path after the lounge id, numbers replaced by "*".
            val route = exchange.requestMethod + " " +
                segments.drop(2).joinToString("/") { if (it.toLongOrNull() != null) "*" else it }
            val number = segments.drop(2).firstOrNull { it.toLongOrNull() != null }?.toLong() ?: 0
            val content: JsonElement = when (route) {
                "GET user" -> userJson()
                "POST gameId" -> JsonObject().also { gameId = body(exchange)["gameId"]?.asString }
                "POST join" -> JsonObject().apply {
                    user = user.copy(joined = true)
                    addProperty("name", loungeName)
                }
                "GET feeds/*/authority" -> JsonObject().apply {
                    val boardId = feed(number).boardId
                    val board = boards.firstOrNull { it.id == boardId && !it.group }
                    addProperty("authority", if (board?.joinToRead == true) "MEMBER" else "ALL")
                }
                "GET feeds/*" -> return feedPage(exchange, feed(number))
                "GET boards/*/feeds" -> feedsJson(number.toInt(), exchange.requestURI.rawQuery, user.joined)
                "GET boards/*/feeds/guest" -> feedsJson(number.toInt(), exchange.requestURI.rawQuery, false)
                "GET boards" -> boardsJson(member = true)
                "GET boards/guest" -> boardsJson(member = false)
                "GET banners" -> bannersJson()
                "POST photos" -> upload(exchange)
                "POST feeds" -> post(body(exchange))
                else -> throw ApiError(404, 404, "없는 주소입니다.")
            }
            send(exchange, 200, "application/json", JsonObject().apply { add("content", content) }.toString())
        } catch (e: RuntimeException) {
            val error = e as? ApiError ?: ApiError(400, 1001, "잘못된 요청입니다.")
            val json = JsonObject().apply { addProperty("errorCode", error.errorCode); addProperty("message", error.message) }
            send(exchange, error.httpCode, "application/json", json.toString())
        }
    }

    private fun feed(id: Long) =
        feedRows.firstOrNull { it.id == id } ?: throw ApiError(404, 3001, "글이 삭제되었거나 찾을 수 없습니다.")

    private fun body(exchange: HttpExchange): JsonObject =
        JsonParser.parseString(String(exchange.requestBody.readBytes(), Charsets.UTF_8)).let {
            if (it.isJsonObject) it.asJsonObject else throw ApiError(400, 1001, "잘못된 요청입니다.")
        }

    private fun userJson() = JsonObject().apply {
        addProperty("nickname", user.nickname)
        addProperty("status", if (user.joined) "JOIN" else "NONE")
        val restriction = JsonObject().apply { addProperty("message", user.restrictionMessage) }
        add("restriction", if (user.restricted) restriction else JsonNull.INSTANCE)
        addProperty("restricted", user.restricted)
    }

    private fun boardJson(row: BoardRow) = JsonObject().apply {
        add("board", if (row.group) JsonNull.INSTANCE else JsonObject().apply {
            addProperty("boardId", row.id)
            addProperty("name", row.name)
            addProperty("joinToRead", row.joinToRead)
            addProperty("joinToWrite", row.joinToWrite)
        })
        addProperty("name", row.name)
        addProperty("type", if (row.group) "BOARD_GROUP" else "BOARD")
    }

    /** Every row; the second list has the boards one can write to (for guests, those needing no join). */
    private fun boardsJson(member: Boolean) = JsonObject().apply {
        add("boards", JsonArray().apply { boards.forEach { add(boardJson(it)) } })
        add("writableBoards", JsonArray().apply {
            boards.filter { !it.group && (member || !it.joinToWrite) }.forEach { add(boardJson(it)) }
        })
    }

    /** Newest first, [PAGE_SIZE] a page; the page key is the id of the last feed of the previous page. */
    private fun feedsJson(boardId: Int, query: String?, joined: Boolean): JsonObject {
        val board = boards.firstOrNull { it.id == boardId && !it.group }
        if (board?.joinToRead == true && !joined) {
            throw ApiError(403, 2001, "라운지에 가입해야 글을 볼 수 있는 게시판입니다.")
        }
        val hidden = boards.filter { it.joinToRead && !joined }.map { it.id }.toSet()
        val pageKey = query?.split('&')?.firstOrNull { it.startsWith("page=") }?.substringAfter('=')
        val after = if (pageKey.isNullOrEmpty()) Long.MAX_VALUE
            else pageKey.toLongOrNull() ?: throw ApiError(400, 1002, "잘못된 페이지입니다.")
        val matching = feedRows.sortedByDescending { it.id }
            .filter { (if (boardId == 0) it.boardId !in hidden else it.boardId == boardId) && it.id < after }
        val page = matching.take(PAGE_SIZE)
        val last = matching.size <= PAGE_SIZE
        val pageable = JsonObject().apply {
            add("content", JsonArray().apply { page.forEach { add(feedJson(it)) } })
            add("paging", JsonObject().apply {
                addProperty("next", if (last) null else page.last().id.toString())
                addProperty("last", last)
            })
        }
        return JsonObject().apply { add("feeds", pageable) }
    }

    private fun feedJson(row: FeedRow) = JsonObject().apply {
        addProperty("isBlocked", row.blocked)
        add("user", JsonObject().apply { addProperty("nickname", row.nickname) })
        add("content", JsonObject().apply {
            addProperty("feedId", row.id)
            addProperty("title", row.title)
            addProperty("createdAt", row.createdAt)
            addProperty("buffCount", row.buffCount)
            addProperty("commentCount", row.commentCount)
            if (row.imageUrl != null) add("representContent", JsonObject().apply {
                addProperty("thumbnailUrl", absolute(row.imageUrl))
                addProperty("type", if (row.video) "VIDEO" else "IMAGE")
                addProperty("attachCount", maxOf(row.attachCount, 1))
            })
        })
    }

    /** One group per banner type that has banners, in the order of [BANNER_TYPES]. */
    private fun bannersJson() = JsonObject().apply {
        add("bannerGroups", JsonArray().apply {
            banners.groupBy { it.type }.toSortedMap(compareBy { BANNER_TYPES.indexOf(it) }).forEach { (type, rows) ->
                add(JsonObject().apply {
                    addProperty("bannerType", type)
                    add("bannerItems", JsonArray().apply {
                        rows.forEach {
                            add(JsonObject().apply { addProperty("imageUrl", absolute(it.imageUrl)); addProperty("feedId", it.feedId) })
                        }
                    })
                })
            }
        })
        addProperty("templateType", templateType)
        addProperty("layoutType", layoutType)
    }

    /** Stores the multipart part "photo" (or the first part) and answers its URL on this server. */
    private fun upload(exchange: HttpExchange): JsonElement {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) throw ApiError(400, 1003, "사진이 없습니다.")
        // ISO-8859-1 maps every byte to one char, so the part bodies come back byte for byte.
        val parts = String(exchange.requestBody.readBytes(), Charsets.ISO_8859_1).split("--$boundary")
            .filter { it.contains("\r\n\r\n") }
            .map { it.substringBefore("\r\n\r\n") to it.substringAfter("\r\n\r\n").removeSuffix("\r\n") }
        val (headers, data) = parts.firstOrNull { it.first.contains("name=\"photo\"") } ?: parts.firstOrNull()
            ?: throw ApiError(400, 1003, "사진이 없습니다.")
        val extension = Regex("filename=\"[^\"]*\\.(\\w+)\"").find(headers)?.groupValues?.get(1) ?: "jpg"
        val path = "photo${images.size + 1}.$extension"
        images[path] = data.toByteArray(Charsets.ISO_8859_1)
        return gson.toJsonTree(absolute("images/$path"))
    }

    private fun post(param: JsonObject): JsonElement {
        fun text(key: String) = param[key]?.takeUnless { it.isJsonNull }?.asString.orEmpty()
        val board = boards.firstOrNull { !it.group && it.id == (param["boardId"]?.asInt ?: 0) }
            ?: throw ApiError(400, 1004, "게시판을 선택해주세요.")
        if (user.restricted) throw ApiError(403, 2002, user.restrictionMessage ?: "활동이 제한된 사용자입니다.")
        if (board.joinToWrite && !user.joined) throw ApiError(403, 2003, "라운지에 가입해야 글을 쓸 수 있는 게시판입니다.")
        if (text("title").isBlank()) throw ApiError(400, 1005, "제목을 입력해주세요.")
        val imageUrl = text("imageUrl").ifBlank { null }
        if (text("text").isBlank() && imageUrl == null) throw ApiError(400, 1006, "내용을 입력해주세요.")
        val id = addFeed(FeedRow(boardId = board.id, title = text("title"), text = text("text"),
            nickname = user.nickname, imageUrl = imageUrl, attachCount = if (imageUrl != null) 1 else 0))
        return JsonObject().apply { addProperty("feedId", id) }
    }

    private fun feedPage(exchange: HttpExchange, row: FeedRow) {
        fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
        val image = row.imageUrl?.let { "<img src=\"${esc(absolute(it))}\" style=\"max-width:100%\">" }.orEmpty()
        send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head>" +
            "<meta charset=\"utf-8\">" +
            "<title>${esc(row.title)}</title></head><body><h1>${esc(row.title)}</h1><p>${esc(row.nickname)}</p>" +
            "<p>${esc(row.text)}</p>$image<p><a href=\"navergamesdk://closePage\">닫기</a></p></body></html>")
    }

    private fun serveImage(exchange: HttpExchange, path: String) {
        val bytes = images[path] ?: throw ApiError(404, 3004, "이미지를 찾을 수 없습니다.")
        val type = when (path.substringAfterLast('.').lowercase()) {
            "png" -> "image/png"
            "gif" -> "image/gif"
            else -> "image/jpeg"
        }
        send(exchange, 200, type, bytes)
    }

    private fun absolute(url: String) = if (url.contains("://")) url else baseUrl + url.trimStart('/')

    private fun send(exchange: HttpExchange, status: Int, type: String, body: String) =
        send(exchange, status, type, body.toByteArray(Charsets.UTF_8))

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.write(body)
    }

    companion object {
        const val PAGE_SIZE = 10
        /** The banner types in the order of the client's BannerType: rolling, feed link, single image, lists. */
        val BANNER_TYPES = listOf("ROLLING", "FEED_LINK", "SINGLE_IMAGE", "LIST", "TEXT_LIST")

        /** A server filled from a seed file (stubs/seed.json); not started yet. */
        fun fromSeed(file: File): LoungeServer = LoungeServer("", "").apply { seed(file.readText(Charsets.UTF_8)) }
    }
}
