package app.board.ui

import app.naver.login.NaverLoginHelper

class LoginResultCallback(val owner: BoardAuthorityCallback) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // A false result ends the chain without calling onSuccess.
        if (it) {
            val callback = JoinCheckCallback(this)
            // Throws if NaverLoginHelper was not set up. A null checker skips the refresh.
            if (NaverLoginHelper.instance == null) {
                throw IllegalStateException("Not Initialized NaverLogin")
            }
            val handler = NaverLoginHelper.naverLoginHandler
            handler.checker?.fetch(callback)
        }
    }
}
