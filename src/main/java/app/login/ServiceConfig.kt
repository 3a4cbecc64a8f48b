package app.login

/**
 * Settings given at start (NNGLink.initModule): the game's lounge and the API base URL.
 */
class ServiceConfig {
    var loungeId: String = ""

    /** Base URL of the lounge server API, e.g. "http://localhost:8080/api/". */
    var apiBaseUrl: String = ""

    fun getService(type: ServiceType): ServiceInfo = ServiceInfo(type, loungeId)

    class ServiceInfo(val type: ServiceType, val loungeId: String)
}
