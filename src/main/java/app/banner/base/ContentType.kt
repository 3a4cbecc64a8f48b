package app.banner.base

/**
 * What PopupActivity shows, picked by the lowercased name given in its TYPE extra.
 */
enum class ContentType {
    BANNER,
    POPUP,
    UNKNOWN
}
