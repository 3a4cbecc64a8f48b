package app.banner.view

import com.navercorp.nng.android.sdk.api.entity.community.SimpleLounge

internal class LoungeBoardAction(
	private val parent: LoungeClickAction,
	private val lounge: SimpleLounge
) : () -> Unit {
	override fun invoke() {
		// Empty name when the lounge has none. The action then loads the owner's target board
		// through callback.
		parent.owner.fragment.showJoinedDialog(lounge.name() ?: "") {
			parent.owner.callback(
				parent.owner.targetInfo.name,
				parent.owner.targetInfo,
				parent.owner.isFavorite
			)
		}
	}
}
