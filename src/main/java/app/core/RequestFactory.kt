/*
 * Each request() call builds a fresh OkHttp client and Retrofit instance from the current base URL
 * and the given option's timeouts, then returns a LoungeApi proxy. Responses are decoded by
 * JsonBodyConverter and adapted into ApiCall, and request bodies are serialized with one Gson
 * shared by all instances. Because the base URL is read on each call, a change in ServiceConfig
 * takes effect from the next request.
 */
package app.core

import app.api.ApiCallAdapterFactory
import app.api.converter.JsonBodyConverter
import app.api.request.type.RequestMode
import app.core.common.RequestOptions
import app.core.common.util.log.Logger
import app.login.NngSession
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/**
 * Builds the [LoungeApi] on the API base URL of ServiceConfig (set at start by NNGLink.initModule).
 */
class RequestFactory private constructor() {

    fun request(mode: RequestMode, options: RequestOptions): LoungeApi {
        val baseUrl = NngSession.accessor.serviceConfig.apiBaseUrl
        logger.log("request %s on %s", mode, baseUrl)
        // The same timeout applies to connect, read and write, for example 15 seconds each with
        // DEFAULT.
        val client = OkHttpClient.Builder()
            .connectTimeout(options.timeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(options.timeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(options.timeoutSeconds, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(client)
            .addCallAdapterFactory(ApiCallAdapterFactory())
            .addConverterFactory(JsonConverterFactory(gson))
            .build()
            .create(LoungeApi::class.java)
    }

    /**
     * Response bodies go through JsonBodyConverter (the "content" envelope); request bodies are
     * written by Gson as JSON.
     */
    private class JsonConverterFactory(private val gson: Gson) : Converter.Factory() {
        /**
         * Every response type goes through the envelope converter, including String and Void.
         */
        override fun responseBodyConverter(
            type: Type,
            annotations: Array<Annotation>,
            retrofit: Retrofit
        ): Converter<ResponseBody, *> = JsonBodyConverter<Any>(gson, type)

        override fun requestBodyConverter(
            type: Type,
            parameterAnnotations: Array<Annotation>,
            methodAnnotations: Array<Annotation>,
            retrofit: Retrofit
        ): Converter<*, RequestBody> = Converter<Any, RequestBody> { value ->
            RequestBody.create(jsonType, gson.toJson(value))
        }
    }

    companion object {
        private val logger = Logger.create("RequestFactory")
        private val gson = Gson()
        private val jsonType = MediaType.parse("application/json; charset=UTF-8")

        /**
         * Nothing is cached: every call makes a new factory, and each request() builds a new
         * client.
         */
        fun newInstance(): RequestFactory = RequestFactory()
    }
}
