package app.board.ui

import app.login.NaverLogin

class LoginResultCallback(val owner: BoardAuthorityCallback) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // A false result ends the chain without calling onSuccess.
        if (it) {
            val callback = JoinCheckCallback(this)
            // Throws if NaverLogin has no context. A null loginClient skips the refresh.
            if (NaverLogin.context == null) {
                throw IllegalStateException("Not Initialized NaverLogin")
            }
            val handler = NaverLogin.naverLoginHandler
            handler.loginClient?.refreshLoginState(callback)
        }
    }
}
