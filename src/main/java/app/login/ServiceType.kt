package app.login

/**
 * The services the SDK talks to. Only NNG has a lounge; callers skip requests for the two before it.
 */
enum class ServiceType { NAVER_ID, GLINK, NNG }
