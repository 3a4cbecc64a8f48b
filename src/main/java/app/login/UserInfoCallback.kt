/*
 * When the user request succeeds, stores the result as the lounge's current user and reports true;
 * a result that is not a SimpleUser throws ClassCastException.
 */
package app.login

import app.board.ui.LoungeHelper
import app.api.ApiCallback
import com.navercorp.nng.android.sdk.api.entity.community.SimpleUser

internal class UserInfoCallback(private val callback: (Boolean) -> Unit) : ApiCallback() {
    override fun onSuccess(result: Any?) {
        val user: SimpleUser = result as SimpleUser
        LoungeHelper.currentUser = user
        callback.invoke(true)
    }
}
