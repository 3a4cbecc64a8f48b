package app.api.request.type

/**
 * What a request is for; RequestFactory logs it with each API it builds.
 */
enum class RequestMode { API, JOIN, DEFAULT, AUTHORITY, BANNERS, COMMUNITY }
