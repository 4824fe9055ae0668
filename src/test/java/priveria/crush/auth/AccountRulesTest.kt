/*
 * Checks the account rules beneath the screens: AFAccountManager storing, restoring and deleting a
 * session, the isEmail check, how HttpResponse reads a reply's data, pagination and errors, and
 * UserREST's register, change-password and login calls against the test backend. Each test starts
 * from AppTest's reset backend and empty stores. The REST calls finish asynchronously, so answer
 * polls the main looper until their callback fires.
 */
package priveria.crush.auth

import io.realm.Realm
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import priveria.crush.AppTest
import priveria.crush.architecture.models.Account
import priveria.crush.architecture.models.User
import priveria.crush.rest.HttpResponse
import priveria.crush.rest.services.UserREST
import priveria.crush.utilities.extensions.isEmail
import priveria.crush.utilities.managers.AFAccountManager
import java.io.IOException

class AccountRulesTest : AppTest() {

    /** Waits for one completion of the app's REST call and gives back what it was called with. */
    private fun <T> answer(call: ((T) -> Unit) -> Unit): T {
        // A list rather than a var so the lambda can record the value; waitUntil runs the main
        // looper and polls until the callback has added one, and only the first value is returned.
        val result = ArrayList<T>()
        call { result.add(it) }
        waitUntil("server answer") { result.isNotEmpty() }
        return result[0]
    }

    @Test
    fun accountManagerCreateStartDelete() {
        signIn("ana@example.com", "ana12345")
        // Clearing the in-memory fields before start shows the session comes back from storage:
        // user 1 and the same token reappear.
        val token = AFAccountManager.token!!
        AFAccountManager.user = null
        AFAccountManager.token = null
        AFAccountManager.start(context)
        assertEquals(1, AFAccountManager.user!!.id)
        assertEquals(token, AFAccountManager.token)

        // delete must clear the stored session too: a later start finds no user or token, and the
        // Realm User row with id 1 is gone.
        AFAccountManager.delete(context)
        assertFalse(AFAccountManager.isLogged())
        AFAccountManager.start(context)
        assertNull(AFAccountManager.user)
        assertNull(AFAccountManager.token)
        assertNull(Realm.getDefaultInstance().where(User::class.java).equalTo("id", 1).findFirst())
    }

    @Test
    fun emailCheck() {
        // Each string doubles as the assertion message, so a failure names the address; the bad
        // list covers empty input, no @, nothing before or after @, a space and a doubled @.
        for (good in listOf("ana@example.com", "mila.novak+crush@mail.example.org")) assertTrue(good, good.isEmail())
        for (bad in listOf("", "ana", "ana@", "@example.com", "ana example@mail.com", "ana@@example.com")) assertFalse(bad, bad.isEmail())
    }

    @Test
    fun httpResponseSuccessAndErrors() {
        // Builds a real OkHttp Response with a JSON body, so HttpResponse is checked without any
        // network call.
        fun reply(code: Int, body: String) = Response.Builder().request(Request.Builder().url("http://localhost/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("-")
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build()
        // dataString and paginationString are the raw JSON of the data and pagination members, and
        // a 2xx reply carries no afError.
        val ok = HttpResponse(null, reply(200, """{"data":{"id":1},"pagination":{"page":2}}"""), null)
        assertTrue(ok.isHttpSuccess)
        assertEquals("""{"id":1}""", ok.dataString)
        assertEquals(1, ok.dataJSON.getInt("id"))
        assertEquals("""{"page":2}""", ok.paginationString)
        assertNull(ok.afError)

        // A non-2xx JSON reply takes its afError message from error.message; a body that is not
        // JSON falls back to "HTTP error" plus the status code.
        val refused = HttpResponse(null, reply(422, """{"error":{"code":422,"message":"The email has already been taken."}}"""), null)
        assertFalse(refused.isHttpSuccess)
        assertEquals("The email has already been taken.", refused.afError!!.message)
        assertEquals("HTTP error 500", HttpResponse(null, reply(500, "<html>oops</html>"), null).afError!!.message)
        // With no response, afError is the very exception passed in.
        val down = IOException("connection refused")
        assertSame(down, HttpResponse(null, null, down).afError)
    }

    @Test
    fun accountsRoundTripThroughUserRest() {
        val (created, _) = answer<Pair<Account?, Exception?>> { done ->
            UserREST.register(context, "Mila", "Novak", "mila@example.com", "mila1234") { a, e -> done(a to e) } }
        // Storing the registered account in AFAccountManager comes before the password calls.
        AFAccountManager.create(created!!.user, created.token, context)

        // A wrong current password yields false and the server's message as the error; the right
        // one yields true.
        val (refused, error) = answer<Pair<Boolean, Exception?>> { done ->
            UserREST.changePassword(context, "not-mine", "mila5678") { ok, e -> done(ok to e) } }
        assertFalse(refused)
        assertEquals("The current password is incorrect.", error!!.message)
        assertTrue(answer { done -> UserREST.changePassword(context, "mila1234", "mila5678") { ok, _ -> done(ok) } })

        // Signing in with the new password returns the same user, so the change reached the
        // server.
        val (again, _) = answer<Pair<Account?, Exception?>> { done ->
            UserREST.login(context, "mila@example.com", "mila5678") { a, e -> done(a to e) } }
        assertEquals(created.user.id, again!!.user.id)
        assertEquals("Mila", again.user.firstName)
    }
}
