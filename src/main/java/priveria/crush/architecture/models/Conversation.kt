/*
 * Stores a conversation between an owner and a partner as a Realm object keyed by id, and builds
 * single items or lists from server JSON with Gson. The open class and default values let both
 * libraries create an empty instance before filling it.
 */
package priveria.crush.architecture.models

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class Conversation: RealmObject() {

    @PrimaryKey var id: Int = 0
    @SerializedName("owner_id") var ownerId: Int? = null
    @SerializedName("partner_id") var partnerId: Int? = null
    var partner: User? = null
    @SerializedName("last_message") var lastMessage: Message? = null
    @SerializedName("last_message_id") var lastMessageId: Int? = null
    @SerializedName("unseen_count") var unseenCount: Int? = null
    @SerializedName("updated_at") var updatedAt: String? = null

    /**
     * Sets these three ids to 0, so they read 0 instead of null when unset or absent from the
     * JSON, while unseenCount and updatedAt stay null.
     */
    init {
        ownerId = 0
        partnerId = 0
        lastMessageId = 0
    }

    companion object {
        fun create(string: String): Conversation? {
            return Gson().fromJson(string, Conversation::class.java)
        }
        fun createArray(string: String): ArrayList<Conversation>? {
            val listType = object : TypeToken<ArrayList<Conversation>>() {}.type
            return Gson().fromJson(string, listType)
        }
    }

}
