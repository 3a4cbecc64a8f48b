/*
 * Adapts a no-argument callback to a Boolean listener, ignoring the Boolean value.
 */
package app.feed.write

internal class BoolResultAction(private val callback: () -> Unit) :
    ((Boolean) -> Unit) {
    override fun invoke(result: Boolean) {
        callback.invoke()
    }

}
