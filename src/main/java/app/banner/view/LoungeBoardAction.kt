package app.banner.view

import com.navercorp.nng.android.sdk.api.entity.community.SimpleLounge

internal class LoungeBoardAction(
	private val parent: LoungeClickAction,
	private val lounge: SimpleLounge
) : () -> Unit {
	override fun invoke() {
		// Empty name when the lounge has none. The action hands the owner lounge's id, detail and
		// current repository to callback.
		parent.owner.fragment.showJoinedDialog(lounge.name() ?: "") {
			parent.owner.callback(
				parent.owner.lounge.detail().id(),
				parent.owner.lounge.detail(),
				parent.owner.ref.element
			)
		}
	}
}
