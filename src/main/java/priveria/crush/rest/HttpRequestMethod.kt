/*
 * The four verbs ServiceREST maps to a query string or JSON body.
 */
package priveria.crush.rest

enum class HttpRequestMethod {
    GET, POST, PUT, DELETE
}
