package app.api.converter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.navercorp.nng.android.sdk.api.entity.community.SimpleLounge
import com.navercorp.nng.android.sdk.api.entity.paging.Pageable
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.Type

@RunWith(RobolectricTestRunner::class)
class JsonBodyConverterTest {
    private fun <T> convert(type: Type, json: String): T? =
        JsonBodyConverter<T>(Gson(), type).convert(ResponseBody.create(MediaType.parse("application/json"), json))

    private val strings = object : TypeToken<List<String>>() {}.type

    @Test
    fun contentIsUnwrapped() {
        assertEquals("라운지", convert<SimpleLounge>(SimpleLounge::class.java, """{"content":{"name":"라운지"}}""")!!.name())
        // "paging" beside "content" is dropped for a type that is not a Pageable.
        assertEquals(listOf("a"), convert<List<String>>(strings, """{"content":["a"],"paging":{"last":true}}"""))
    }

    @Test
    fun pageableKeepsPaging() {
        val type = object : TypeToken<Pageable<String>>() {}.type
        val page = convert<Pageable<String>>(type, """{"content":["a","b"],"paging":{"next":"7","last":false}}""")!!
        assertEquals(listOf("a", "b"), page.content)
        assertEquals("7", page.paging!!.next)
        assertEquals(false, page.paging!!.last)
    }

    @Test
    fun arraysAndPrimitivesGoStraightToGson() {
        assertEquals(listOf("a", "b"), convert<List<String>>(strings, """["a","b"]"""))
        assertEquals("http://x/images/1.jpg", convert<String>(String::class.java, "\"http://x/images/1.jpg\""))
    }

    @Test
    fun objectWithoutContentThrowsAndIsLogged() {
        assertThrows(Exception::class.java) { convert<SimpleLounge>(SimpleLounge::class.java, """{"name":"라운지"}""") }
        assertTrue(ShadowLog.getLogsForTag("NNGApiResponseBodyConverter").any { it.type == android.util.Log.ERROR })
    }
}
