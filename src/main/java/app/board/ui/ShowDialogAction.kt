/*
 * Shows the current lounge popup again; does nothing when none exists.
 */
package app.board.ui

internal object ShowDialogAction : Function0<Unit> {
    override fun invoke() {
        LoungeHelper.loungeDialog?.show()
    }
}
