package app.core.common.util.log

import android.util.Log

/**
 * Tagged logger over android.util.Log. Messages are format strings; args fill their %s slots.
 */
class Logger private constructor(private val tag: String) {

    fun log(message: String, vararg args: Any?) {
        Log.d(tag, if (args.isEmpty()) message else String.format(message, *args))
    }

    fun e(t: Throwable) {
        Log.e(tag, t.message ?: t.toString(), t)
    }

    fun e(message: String, t: Throwable) {
        Log.e(tag, message, t)
    }

    companion object {
        fun create(tag: String): Logger = Logger(tag)
    }
}
