package app.util.device

import android.widget.Toast
import app.login.NngSession

/**
 * Short toasts on the application context. A null or empty message shows nothing.
 */
object ToastHelper {
    fun show(message: String?) {
        if (message.isNullOrEmpty()) {
            return
        }
        Toast.makeText(NngSession.appContext, message, Toast.LENGTH_SHORT).show()
    }
}
