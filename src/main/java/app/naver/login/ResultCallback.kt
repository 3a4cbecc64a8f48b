package app.naver.login

/**
 * Forwards the Boolean unchanged to the wrapped callback.
 */
internal class ResultCallback(
    private val callback: (Boolean) -> Unit
) : (Boolean) -> Unit {
    public override fun invoke(p1: Boolean) {
        callback(p1)
    }
}
