package app.naver.login

import com.nhn.android.naverlogin.OAuthLoginHandler

class LoginHandler : OAuthLoginHandler() {
    var checker: LoginCallbackRegistry? = null
    var callback: ((Boolean) -> Unit)? = null
    var pendingCallbacks: ArrayList<((Boolean) -> Unit)?> = ArrayList<((Boolean) -> Unit)?>()

    /**
     * A false result (a logout) reaches the main callback only; pending callbacks wait for a login.
     */
    public override fun run(success: Boolean) {
        if (success) {
            // reports the login result to the main callback and every pending one
            val dispatch: (Boolean) -> Unit = { _: Boolean ->
                callback?.invoke(success)

                for (pending in pendingCallbacks) {
                    pending?.invoke(success)
                }

                pendingCallbacks.clear()
            }

            // With no checker set, nothing is dispatched and pending callbacks stay queued.
            checker?.fetch(dispatch)
        } else {
            callback?.invoke(false)
        }
    }
}
