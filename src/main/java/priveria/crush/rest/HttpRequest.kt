package priveria.crush.rest

/**
 * path is relative to Constants.apiUrl. GET and DELETE send params in the query string, POST and
 * PUT as a JSON body.
 */
class HttpRequest(val path: String, val params: Map<String, Any>? = null, val method: HttpRequestMethod = HttpRequestMethod.GET)
