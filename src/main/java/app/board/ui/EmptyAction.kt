/*
 * Shared no-op action, passed where a callback is required but nothing should run.
 */
package app.board.ui

object EmptyAction : () -> Unit {
    override fun invoke() {}
}
