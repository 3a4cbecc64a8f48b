/*
 * Once joinLounge delivers a lounge, finishes the chain by running LoadAuthorityAction's
 * onSuccess.
 */
package app.board.ui

import com.navercorp.nng.android.sdk.api.entity.community.SimpleLounge

class LoungeClickAction(private val owner: JoinCheckCallback) : (SimpleLounge) -> Unit {
    override fun invoke(it: SimpleLounge) {
        owner.owner.owner.owner.onSuccess()
    }
}
