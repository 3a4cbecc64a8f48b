/*
 * Adapts a Kotlin function to Runnable so it can be posted to a Handler.
 */
package app.board.ui

class InvokeRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
