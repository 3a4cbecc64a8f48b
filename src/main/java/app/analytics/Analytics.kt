/*
 * Both track overloads format one debug line for the shared "Analytics" logger. Events carry an
 * optional parameter map, and screens carry key=value pairs.
 */
package app.analytics

import app.core.common.util.log.Logger

/**
 * Usage events and screen views. Each one is written to the log with its parameters.
 */
object Analytics {
    private val logger = Logger.create("Analytics")

    fun track(event: TrackEvent, params: Map<String, Any?>? = null) {
        // A null map is logged as {}, so an event without parameters still ends in an empty map
        // and never in "null".
        logger.log("event %s %s", event.name, params ?: emptyMap<String, Any?>())
    }

    fun track(screen: ScreenName, vararg params: android.util.Pair<String, *>) {
        // Pairs are joined with ", " as key=value, for example "screen BOARD_LIST a=1, b=2". With
        // no pairs the line ends in an empty string.
        logger.log("screen %s %s", screen.name, params.joinToString { "${it.first}=${it.second}" })
    }
}

enum class TrackEvent {
    ARTICLE_LIST_WRITE, ARTICLE_LIST_SELECT_BOARD, BOARD_LIST_SELECT, ARTICLE_LIST_DETAIL,
    WRITE_IMAGE, WRITE_POST, SCREENSHOT_WRITE, BOARD_LIST_CLOSE, BANNER_CLICK
}

enum class ScreenName {
    HOME_BANNER, ARTICLE_LIST, SCREENSHOT, BOARD_LIST
}
