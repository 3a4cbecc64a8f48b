package app.login

/**
 * Whether the SDK was started, and the lounge id it was started with (the "lounge_id" of the logs).
 */
object AppInitState {
    var initialized: Boolean = false
    var loungeId: String = ""
}
