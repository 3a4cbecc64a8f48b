/*
 * Turns a refresh result into a Boolean: a non-empty token first runs the shared login handler
 * with true, then reports true; otherwise it reports false.
 */
package app.naver.login

internal class RefreshCallback(
    private val helper: NaverLoginHelper,
    private val callback: (Boolean) -> Unit
) : (String?) -> Unit {
    public override fun invoke(token: String?) {
        if (!token.isNullOrEmpty()) {
            NaverLoginHelper.onRefreshResult(helper, true)
            callback(true)
        } else {
            callback(false)
        }
    }
}
