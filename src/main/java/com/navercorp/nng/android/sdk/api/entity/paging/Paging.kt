package com.navercorp.nng.android.sdk.api.entity.paging

/**
 * One page of a list, JSON {"content": [...], "paging": {...}}. JsonBodyConverter hands a
 * Pageable the whole object instead of unwrapping "content".
 */
open class Pageable<T>(
    private val content: List<T>?,
    private val paging: Page?
) {
    /** The items of this page. */
    fun a(): List<T>? = content

    /** The page to ask for next. */
    fun b(): Page? = paging
}

/**
 * A page position, JSON {"next": "<page key>", "last": false}.
 */
class Page(
    private val next: String?,
    private val last: Boolean
) {
    /** The page key sent as the "page" query parameter; null asks for the first page. */
    fun b(): String? = next

    /** True when there is no further page. */
    fun c(): Boolean = last

    companion object {
        /** The first page. */
        fun a(): Page = Page(null, false)
    }
}
