package app.banner.view

// Ignores the flag and runs the wrapped action
internal class BooleanCallbackAdapter(
    val callback: () -> Unit
) : Function1<Boolean, Unit> {

	/**
	 * Lets a no-argument action stand where a Boolean callback is expected.
	 */
	override fun invoke(value: Boolean) = callback()
}
