/*
 * Message is a chat message stored in Realm under its reference as the primary key, and built
 * either by Gson from server JSON or by newMessage for a message sent from the device. newMessage
 * fills the current instance with status 1, the current time and the signed-in user's id, then
 * returns that same instance.
 */
package priveria.crush.architecture.models

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import io.realm.RealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import priveria.crush.utilities.helpers.AFHelper
import priveria.crush.utilities.managers.AFAccountManager

@RealmClass
open class Message : RealmModel {

    var type: String = ""
    var text: String? = ""
    @PrimaryKey var reference: String? = ""
    var partnerId: Int? = 0
    @SerializedName("user_id") var userId: Int? = 0
    @SerializedName("resource_id") var resourceId: String? = ""
    var messageStatus: Int = 0
    var resource: Resource? = null
    var id: Int = 0
    @SerializedName("created_at") var createdAt: String? = ""

    companion object {
        fun create(string: String): Message? {
            return Gson().fromJson(string, Message::class.java)
        }

        fun createArray(string: String): ArrayList<Message>? {
            // An anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // Message objects instead of untyped maps.
            return Gson().fromJson(string, object : TypeToken<java.util.ArrayList<Message>>() {
            }.type)
        }
    }

    fun newMessage(type: String, reference: String?, partnerId: Int?, text: String?, resourceId: String?, url: String?, faildReference: String?): Message {
        this.type = type
        // A non-null failed reference wins, so a resent message keeps its earlier reference and
        // therefore its Realm primary key.
        this.reference = if (faildReference != null) faildReference else reference
        this.partnerId = partnerId
        this.text = text
        this.resourceId = resourceId
        this.messageStatus = 1
        // The Resource is always created, even when url is null, which keeps the resource!! on the
        // next line from throwing.
        this.resource = Resource()
        resource!!.url = url

        this.createdAt = AFHelper.getDataAndTimeNow()
        // userId becomes null when AFAccountManager has no user.
        this.userId = AFAccountManager.user?.id

        return this
    }

    fun arrayMessage(partnerId: Int?): ArrayList<Message>?{
        // Only partnerId is stored, and the returned list is always new and empty.
        this.partnerId = partnerId
        return ArrayList<Message>()
    }
}
