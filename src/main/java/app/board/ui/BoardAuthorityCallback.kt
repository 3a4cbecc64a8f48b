/*
 * Continues the board access check begun by LoadAuthorityAction, choosing between running its
 * success action and requiring login first.
 */
package app.board.ui

import app.api.ApiCallback
import com.navercorp.nng.android.sdk.api.entity.community.BoardAuthority
import com.navercorp.nng.android.sdk.api.entity.community.BoardAuthorityType
import kotlin.jvm.internal.Ref

class BoardAuthorityCallback(val owner: LoadAuthorityAction, callRef: Ref.ObjectRef<*>) : ApiCallback() {
    override fun onSuccess(response: Any?) {
        // The unchecked cast throws ClassCastException if the response is not a BoardAuthority;
        // any authority other than ALL goes through login.
        if ((response as BoardAuthority).authority != BoardAuthorityType.ALL) {
            LoungeHelper.actions.requireLogin(owner.activity, LoginResultCallback(this))
        } else {
            owner.onSuccess()
        }
    }
}
