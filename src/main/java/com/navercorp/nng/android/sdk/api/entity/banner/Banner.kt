package com.navercorp.nng.android.sdk.api.entity.banner

/**
 * The home banners of a lounge (GET lounges/{loungeId}/banners), as Gson reads them: field names
 * are the JSON keys, enums are their constant names.
 */
class BannerResponse(
    val bannerGroups: List<BannerGroup>,
    val templateType: TemplateType,
    val layoutType: LayoutType
)

/**
 * One group of banners; [bannerType] decides how the screen shows [bannerItems].
 */
class BannerGroup(
    val bannerType: BannerType,
    val bannerItems: List<BannerItem>
)

/**
 * A banner image; tapping it opens the feed [feedId].
 */
class BannerItem(
    val imageUrl: String,
    val feedId: Long
)

/**
 * How the screen shows a group: a rolling pager, a link to a feed, a single image, or list rows.
 */
enum class BannerType { ROLLING, FEED_LINK, SINGLE_IMAGE, LIST, TEXT_LIST }

/**
 * The banner template; [code] is the name written to the analytics log.
 */
enum class TemplateType(val code: String) {
    HOME("home"),
    EVENT("event");

    fun value(): String = code
}

/**
 * The banner layout; [code] is the name written to the analytics log.
 */
enum class LayoutType(val code: String) {
    DEFAULT("default"),
    WIDE("wide");

    fun value(): String = code
}
