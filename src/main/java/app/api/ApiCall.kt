/*
 * Wraps a Retrofit call so that callers get results on the main thread, split into a success path
 * and an error path. ApiCallAdapterFactory lets interface methods declared to return ApiCall
 * receive one: Retrofit asks it about each return type, and it wraps the raw Call. enqueue sends
 * the request, cloning a call that has already run. It then posts either the body to ApiCallback
 * or the decoded error to ApiErrorHandler through a main-looper Handler.
 */
package app.api

import android.os.Handler
import android.os.Looper
import app.api.error.ApiErrorHandler
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * A request to the lounge server. [enqueue] sends it and reports on the main thread; [url] is the
 * request URL, read without sending anything.
 */
class ApiCall<T>(private val call: Call<T>) {

    val url: String
        get() = call.request().url().toString()

    fun enqueue(callback: ApiCallback, errorHandler: ApiErrorHandler) {
        // A call runs once; enqueueing it again sends a fresh copy.
        val target = if (call.isExecuted) call.clone() else call
        // The Handler is bound to the main looper, so the posts below run on the main thread
        // whatever thread OkHttp calls back on.
        val mainHandler = Handler(Looper.getMainLooper())
        target.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                if (response.isSuccessful) {
                    // The body is taken on the callback thread and may be null, as it is for a
                    // Void response type.
                    val body = response.body()
                    mainHandler.post { callback.onSuccess(body) }
                } else {
                    // When the error body is not the expected JSON, the HTTP reason phrase is used
                    // as the message.
                    val (errorCode, message) = parseError(response.errorBody(), response.message())
                    mainHandler.post { errorHandler.onError(response.code(), errorCode, message) }
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                val message = t.message ?: t.toString()
                // -1 for both codes marks a transport failure rather than an HTTP error status.
                mainHandler.post { errorHandler.onError(-1, -1, message) }
            }
        })
    }

    /**
     * Reads {"errorCode": n, "message": "..."}; a body that is not this keeps -1 and [fallback].
     */
    private fun parseError(body: ResponseBody?, fallback: String): Pair<Int, String> {
        // Example: the body {"errorCode": 1001} with fallback "Bad Request" gives (1001, "Bad
        // Request"). A parse error lands in the catch and keeps whatever was set before it.
        var errorCode = -1
        var message = fallback
        try {
            val json = body?.string()
            if (!json.isNullOrEmpty()) {
                val element = JsonParser.parseString(json)
                if (element.isJsonObject) {
                    val obj = element.asJsonObject
                    if (obj.has("errorCode") && !obj.get("errorCode").isJsonNull) errorCode = obj.get("errorCode").asInt
                    if (obj.has("message") && !obj.get("message").isJsonNull) message = obj.get("message").asString
                }
            }
        } catch (ignored: Exception) {
        } finally {
            // The body is closed in every case, including when reading or parsing throws.
            body?.close()
        }
        return Pair(errorCode, message)
    }

}

/**
 * Lets Retrofit interfaces return [ApiCall].
 */
class ApiCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try other factories for non-ApiCall return types. A raw
        // ApiCall without a type argument is declined as well.
        if (getRawType(returnType) != ApiCall::class.java || returnType !is ParameterizedType) return null
        // For ApiCall<Boards> this is Boards, the type the converter decodes the body into.
        val responseType = getParameterUpperBound(0, returnType)
        return object : CallAdapter<Any?, ApiCall<Any?>> {
            override fun responseType(): Type = responseType

            override fun adapt(call: Call<Any?>): ApiCall<Any?> = ApiCall(call)
        }
    }
}
