/*
 * Reopens the dialog currently stored by ScreenshotDetector, if there is one.
 */
package app.screenshot

object DialogShower : () -> Unit {
    override fun invoke() {
        ScreenshotDetector.dialog?.show()
    }

}
