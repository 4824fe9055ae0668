/*
 * Models a media item that is either remote, addressed by mediaId under the resource base URL, or
 * local, backed by an image file path in localId. The companion turns server JSON into single
 * items or lists with Gson. createImage builds a local item from a file, which upload then reads,
 * rotates per EXIF, recompresses to JPEG and posts as multipart form data, reporting through a
 * callback.
 */
package priveria.crush.architecture.models

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import priveria.crush.rest.HttpResponse
import priveria.crush.utilities.data.Constants
import priveria.crush.utilities.helpers.AFHelper
import priveria.crush.utilities.managers.AFAccountManager

class AFMedia {

    @SerializedName("resource_id") var mediaId: String = ""
    @SerializedName("cover") var cover: String = ""

    var localId: String = ""
    /**
     * Computed once at construction, before mediaId is set, so later assignments to mediaId,
     * including Gson's, do not update name or ext.
     */
    var name: String = mediaId.substringBeforeLast(".")
    var ext: String = mediaId.substringAfterLast(".")
    var height: Int = -1
    var width: Int = -1

    /**
     * Plain concatenation with no dot added: createImage's "image" and ".jpg" give "image.jpg",
     * the part name upload sends.
     */
    val resourceName: String
        get() = mediaId + ext

    /**
     * Becomes true once createImage stores the file path that upload later reads.
     */
    val isLocal: Boolean
        get() = localId != ""

    /**
     * Exact, case-sensitive match, so "JPG" is not an image; a leading dot, as createImage gives
     * ext, is ignored.
     */
    val isImage: Boolean
        get() = ext.removePrefix(".").let { it == "jpg" || it == "jpeg" || it == "png" || it == "gif" }

    /**
     * Unlike isImage, no leading dot is stripped, so ".mp4" does not match; isAudio compares the
     * same way.
     */
    val isVideo: Boolean
        get() = ext == "mp4" || ext == "mov"

    val isAudio: Boolean
        get() = ext == "m4a"

    /**
     * No separator is added between base and mediaId, and the URL constructor throws if the joined
     * string is malformed.
     */
    val url: URL
        get() = URL(Constants.resourceUrl + mediaId)

    val coverUrl: URL
        get() = URL(Constants.resourceUrl + cover)

    companion object {

        fun create(string: String): AFMedia? {
            return Gson().fromJson(string, AFMedia::class.java)
        }

        fun createArray(string: String): ArrayList<AFMedia>? {
            val listType = object : TypeToken<ArrayList<AFMedia>>() {}.type
            return Gson().fromJson(string, listType)
        }

        // The file must decode with BitmapFactory, otherwise decodeFile yields null and reading
        // width throws; width and height are the stored pixel size, before the EXIF rotation
        // upload applies.
        fun createImage(path: String, ext: String = ".jpg"): AFMedia {
            val media = AFMedia()
            media.mediaId = "image"
            media.ext = ext
            val bmp = BitmapFactory.decodeFile(path)
            media.width = bmp.width
            media.height = bmp.height
            media.localId = path
            return media
        }

    }

    override fun toString(): String {
        val gson = GsonBuilder().create()
        return gson.toJson(this)
    }

    /**
     * completion runs on an OkHttp worker thread with (resource, true, null) on success, or (null,
     * false, error) when the call fails, the status is not a success or the reply cannot be
     * parsed.
     */
    fun upload(completion: (Resource?, Boolean, Exception?) -> Unit) {

        // create stream
        val stream = ByteArrayOutputStream()
        var bmp = BitmapFactory.decodeFile(localId)
        val exif = ExifInterface(localId)
        // Falls back to normal orientation when the tag is missing.
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        val rotationInDegrees = AFHelper.exifToDegrees(orientation)
        val matrix = Matrix()
        // A missing tag reads as normal, so only a stored undefined value skips this; any other
        // value rotates by AFHelper's degrees, with filtering smoothing the resampled bitmap.
        if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
            matrix.preRotate(rotationInDegrees.toFloat())
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
        }
        // Quality 30 of 100 keeps the upload body small at the cost of detail.
        bmp.compress(Bitmap.CompressFormat.JPEG, 30, stream)

        // create request
        val client = OkHttpClient()
        val body = RequestBody.create(MediaType.parse("image/jpeg"), stream.toByteArray())
        val request = Request.Builder().url(Constants.apiUrl + "uploads")
                .header("Accept", "application/json")
                .header("Authorization", "Bearer " + AFAccountManager.token)
                .header("X-Client-Token", "YOUR_CLIENT_TOKEN")
                .header("Content-Type", "multipart/form-data")
                .post(MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", resourceName, body)
                        .addFormDataPart("filename", resourceName)
                        .build())
                .build()

        // call
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                completion(null, false, e)
            }

            override fun onResponse(call: Call?, response: Response?) {
                val res = HttpResponse(call, response, null)
                if (res.isHttpSuccess) {
                    try {
                        val resource = Resource.create(res.dataString)
                        completion(resource, true, null)
                    } catch (e: Exception) {
                        completion(null, false, e)
                    }
                } else {
                    completion(null, false, res.afError)
                }
            }
        })

    }

}
