/*
 * Queues the write dialog with LoginThenShowAction's activity and payload; DialogBodyFactory
 * builds its content.
 */
package app.board.ui

class ShowBodyDialogAction(val owner: RestrictionCheckCallback) : () -> Unit {
    override fun invoke() {
        val presenter = LoungeHelper.DialogState.presenter
        val action = owner.owner
        presenter.enqueueDialog(action.activity, action.payload, DialogBodyFactory(this))
    }
}
