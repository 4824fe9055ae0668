/*
 * Sends HttpRequests through one shared OkHttpClient and hands each caller an HttpResponse on the
 * main thread. request builds the OkHttp Request through build and enqueues it. A build failure, a
 * transport failure and any HTTP response each post a single completion to the main looper. build
 * resolves the path against Constants.apiUrl and adds the bearer token when one is held. It puts
 * params in the query for GET and DELETE, or in a JSON body for POST and PUT.
 */
package priveria.crush.rest

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import priveria.crush.utilities.data.Constants
import priveria.crush.utilities.managers.AFAccountManager

object ServiceREST {

    /**
     * Created on the first request and reused after that, so all calls share one connection pool
     * and dispatcher.
     */
    private val client by lazy { OkHttpClient() }
    private val jsonType = MediaType.parse("application/json; charset=utf-8")

    /**
     * Sends the request to Constants.apiUrl + path. The completion runs on the main thread, since
     * several callers touch views, Toasts and the main-thread Realm in it.
     */
    fun request(context: Context, request: HttpRequest, completion: (HttpResponse) -> Unit) {
        val handler = Handler(Looper.getMainLooper())
        val call = try {
            client.newCall(build(request))
        } catch (e: Exception) {
            // A bad URL makes build throw. The error still reaches the caller through completion,
            // posted rather than run inside this call.
            handler.post { completion(HttpResponse(null, null, e)) }
            return
        }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                val response = HttpResponse(call, null, e)
                handler.post { completion(response) }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read here, off the main thread.
                val httpResponse = HttpResponse(call, response, null)
                handler.post { completion(httpResponse) }
            }
        })
    }

    private fun build(request: HttpRequest): Request {
        // apiUrl always ends in "/", so a path that starts with "/" produces a double slash.
        val url = HttpUrl.parse(Constants.apiUrl + request.path)
                ?: throw IllegalArgumentException("Bad URL: " + Constants.apiUrl + request.path)
        val builder = Request.Builder().header("Accept", "application/json")
        // The token is read when the request is built, so a request made before sign-in goes out
        // without Authorization.
        AFAccountManager.token?.let { builder.header("Authorization", "Bearer $it") }

        when (request.method) {
            HttpRequestMethod.GET, HttpRequestMethod.DELETE -> {
                val query = url.newBuilder()
                request.params?.forEach { (key, value) ->
                    if (value is Iterable<*>) {
                        // For example, ids = [3, 7] adds two parameters named ids[] with the
                        // values 3 and 7.
                        value.forEach { query.addQueryParameter("$key[]", it.toString()) }
                    } else {
                        query.addQueryParameter(key, value.toString())
                    }
                }
                builder.url(query.build())
                if (request.method == HttpRequestMethod.GET) builder.get() else builder.delete()
            }
            HttpRequestMethod.POST, HttpRequestMethod.PUT -> {
                // Lists become JSON arrays and maps JSON objects.
                val json = JSONObject(request.params ?: emptyMap<String, Any>()).toString()
                // Null params still send a body, the text {}.
                val body = RequestBody.create(jsonType, json)
                builder.url(url)
                if (request.method == HttpRequestMethod.POST) builder.post(body) else builder.put(body)
            }
        }
        return builder.build()
    }
}
