/*
 * Turns a lounge selection into a LoungeBoardAction that carries this action and is posted to the
 * owner's fragment.
 */
package app.banner.view

import com.navercorp.nng.android.sdk.api.entity.community.SimpleLounge

class LoungeClickAction(val owner:BoardJoinCallback) : (SimpleLounge) -> Unit{
    override fun invoke(lounge: SimpleLounge) {
        owner.fragment.post(
            LoungeBoardAction(this, lounge)
        )
    }
}
