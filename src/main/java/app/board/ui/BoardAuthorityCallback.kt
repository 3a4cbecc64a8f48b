package app.board.ui

import app.board.ui.api.ApiCallback
import com.navercorp.nng.android.sdk.api.entity.community.BoardAuthority
import com.navercorp.nng.android.sdk.api.entity.community.BoardAuthorityType
import kotlin.jvm.internal.Ref

class BoardAuthorityCallback(val owner: LoadAuthorityAction, callRef: Ref.ObjectRef<*>) : ApiCallback<BoardAuthority>() {
    override fun onResponse(response: BoardAuthority) {
        // Any authority other than ALL requires login and then lounge membership before onSuccess
        // runs. ALL opens the board directly.
        if (response.a() != BoardAuthorityType.ALL) {
            LoungeHelper.actions.requireLogin(owner.activity, LoginResultCallback(this))
        } else {
            owner.onSuccess()
        }
    }
}
