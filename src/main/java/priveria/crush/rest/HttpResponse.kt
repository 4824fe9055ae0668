package priveria.crush.rest

import okhttp3.Call
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the whole body once, when built. A success body is {"data": ..., "pagination": ...}; an
 * error body is {"error": {"code": ..., "message": ...}}.
 */
class HttpResponse(private val call: Call?, private val response: Response?, private val exception: Exception?) {

    private val body: String? = try {
        response?.body()?.string()
    } catch (e: Exception) {
        null
    }

    private val json: JSONObject? = try {
        if (body.isNullOrEmpty()) null else JSONObject(body)
    } catch (e: Exception) {
        null
    }

    val isHttpSuccess: Boolean
        get() = exception == null && response != null && response.isSuccessful

    /**
     * The "data" member as JSON text: a string value comes back quoted, a missing one as "null".
     */
    val dataString: String
        get() = jsonText(json?.opt("data"))

    // UserREST reads the same text through the getter form.
    @JvmName("dataStringText")
    fun getDataString(): String = dataString

    val paginationString: String
        get() = jsonText(json?.opt("pagination"))

    val dataJSON: JSONObject
        get() = json?.getJSONObject("data") ?: throw IllegalStateException("No data in response")

    /**
     * The server's error message; for a body that is not JSON, the HTTP status; for a failed
     * call, the transport exception. Null on success.
     */
    val afError: Exception?
        get() {
            if (exception != null) return exception
            if (isHttpSuccess) return null
            val message = json?.optJSONObject("error")?.optString("message")
            if (!message.isNullOrEmpty()) return Exception(message)
            return Exception("HTTP error ${response?.code()}")
        }

    private fun jsonText(value: Any?): String = when (value) {
        null, JSONObject.NULL -> "null"
        is JSONObject, is JSONArray -> value.toString()
        is String -> JSONObject.quote(value)
        else -> value.toString()
    }
}
