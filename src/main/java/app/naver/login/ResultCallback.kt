/*
 * Forwards each Boolean result unchanged to the wrapped callback.
 */
package app.naver.login

internal class ResultCallback(
    private val callback: (Boolean) -> Unit
) : (Boolean) -> Unit {
    public override fun invoke(result: Boolean) {
        callback(result)
    }
}
