/*
 * Tests of AFMedia uploads against the test server. upload turns the callback into a return value
 * by waiting until the callback has fired. Without a session, the upload must fail with the
 * server's message. Once signed in, it must send a multipart request and return a resource whose
 * URL serves the stored bytes.
 */
package priveria.crush.photo

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import priveria.crush.architecture.models.AFMedia
import priveria.crush.architecture.models.Resource
import java.io.File
import java.net.URL
import javax.imageio.ImageIO

class MediaUploadTest : PhotoHost() {

    /**
     * The answer is null until the callback runs. waitUntil blocks until then, so the !! cannot
     * throw after the wait succeeds.
     */
    private fun upload(path: String): Triple<Resource?, Boolean, Exception?> {
        var answer: Triple<Resource?, Boolean, Exception?>? = null
        AFMedia.createImage(path).upload { resource, success, error -> answer = Triple(resource, success, error) }
        waitUntil("upload") { answer != null }
        return answer!!
    }

    /** A multipart JPEG under the bearer token, served back at the answered URL; refused without a session. */
    @Test
    fun uploadSendsTheJpegAndReportsTheServersError() {
        val photo = jpeg(File(context.cacheDir, "upload.jpg")).path
        val (none, refused, error) = upload(photo)
        assertNull(none)
        assertFalse(refused)
        // Without a session there is no resource and success is false, and the error carries the
        // server's message.
        assertEquals("Unauthenticated: sign in first.", error!!.message)

        signIn("ana@example.com", "ana12345")
        val (resource, success, failure) = upload(photo)
        assertTrue(success)
        assertNull(failure)
        val sent = server.last("POST", "uploads")!!
        // The request parts must be exactly file and filename, in that order.
        assertEquals(listOf("file", "filename"), sent.parts)
        assertEquals("image.jpg", sent.param("filename"))
        assertEquals(server.userId("ana@example.com"), sent.userId)
        val served = URL(resource!!.url).readBytes()
        // The bytes served at the returned URL must match the bytes the server stored for that
        // resource id.
        assertArrayEquals(server.resourceBytes(resource.id), served)
        val image = ImageIO.read(served.inputStream())
        // The served image keeps the 48×32 size of the photo that was sent.
        assertEquals(48 to 32, image.width to image.height)
    }
}
