package com.navercorp.nng.android.sdk.api.entity.paging

/**
 * One page of a list, JSON {"content": [...], "paging": {...}}. JsonBodyConverter hands a
 * Pageable the whole object instead of unwrapping "content".
 */
open class Pageable<T>(
    /** The items of this page. */
    val content: List<T>?,
    /** The page to ask for next. */
    val paging: Page?
)

/**
 * A page position, JSON {"next": "<page key>", "last": false}.
 */
class Page(
    /** The page key sent as the "page" query parameter; null asks for the first page. */
    val next: String?,
    /** True when there is no further page. */
    val last: Boolean
) {
    companion object {
        /** The first page. */
        fun first(): Page = Page(null, false)
    }
}
