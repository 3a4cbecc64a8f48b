/*
 * Turns a Retrofit response body into the requested type with Gson, and unwraps a "content"
 * envelope when one is present. convert reads the stream into a JSON tree. It sends objects
 * through parse, which picks the subtree to bind, and binds any other JSON directly. The body is
 * closed in every case, and failures are logged and then rethrown so the caller still gets the
 * original exception.
 */
package app.api.converter

import app.core.common.util.log.Logger
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.navercorp.nng.android.sdk.api.entity.paging.Pageable
import okhttp3.ResponseBody
import retrofit2.Converter
import java.lang.reflect.Type

internal class JsonBodyConverter<T>(
    private val gson: Gson,
    private val type: Type
) : Converter<ResponseBody, T> {
    private val logger = Logger.create("NNGApiResponseBodyConverter")

    private val contentKey = "content"
    private val pagingKey = "paging"

    /**
     * Picks the element to bind. If the object has both "content" and "paging", a Pageable target
     * gets the whole object and any other target gets only "content". If it has "content" alone,
     * that value is used, and an object without "content" throws. Example:
     * {"content":[1,2],"paging":{}} bound as List<Int> gives [1,2].
     */
    @Suppress("TooGenericException")
    private fun <T> parse(gson: Gson, jsonElement: JsonElement, type: Type): T {
        return try {
            val jsonObject = jsonElement.asJsonObject

            val target = when {
                jsonObject.has(contentKey) && jsonObject.has(pagingKey) -> {
                    val typeToken = TypeToken.get(type)
                    val declClass = typeToken.rawType
                    if (Pageable::class.java.isAssignableFrom(declClass)) {
                        jsonObject
                    } else {
                        jsonObject.get(contentKey)
                    }
                }
                jsonObject.has(contentKey) -> jsonObject.get(contentKey)
                else -> throw Exception()
            }

            gson.fromJson<T>(target, type)
        } catch (e: Exception) {
            logger.e("JSONConverter::Type:${type}response:$jsonElement", e)
            throw e
        }
    }

    @Suppress("TooGenericException")
    override fun convert(responseBody: ResponseBody): T? {
        return try {
            val jsonElement = JsonParser().parse(responseBody.charStream())
            // Arrays and primitives have no envelope, so they are bound as they are.
            if (jsonElement.isJsonObject) {
                parse(gson, jsonElement, type)
            } else {
                gson.fromJson<T>(jsonElement, type)
            }
        } catch (e: Exception) {
            logger.e("JSONConverter::Type:${type}response:$responseBody", e)
            throw e
        } finally {
            responseBody.close()
        }
    }
}
