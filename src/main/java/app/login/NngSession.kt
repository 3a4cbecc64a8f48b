/*
 * Holds session state for the whole process in a companion object: a pending game id, the app
 * context, and a service config that can only be reached through the internal accessor.
 */
package app.login

import android.content.Context
import app.login.ServiceConfig

class NngSession {
    internal class SessionAccessor {
        val context: Context
            get() = appContext

        val serviceConfig: ServiceConfig
            get() = NngSession.serviceConfig
    }

    companion object {
        var gameId: String? = null
        /**
         * This must be assigned before SessionAccessor.context is read, or Kotlin throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
        internal val accessor = SessionAccessor()
        private val serviceConfig = ServiceConfig()
    }
}
