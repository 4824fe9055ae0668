/*
 * Realm model of optional social-network handles, all nullable. create parses one JSON object and
 * createArray parses a JSON array, both with Gson, matching keys to the field names.
 */
package priveria.crush.architecture.models

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.realm.RealmObject
import io.realm.annotations.RealmClass
import java.util.ArrayList

@RealmClass
open class Socials: RealmObject() {

    var facebook: String? = null

    var twitter: String? = null

    var snapchat: String? = null

    var spotify: String? = null

    var instagram: String? = null

    companion object {
        fun create(string: String): Socials? {
            val gson = Gson()
            return gson.fromJson(string, Socials::class.java)
        }
        fun createArray(string: String): ArrayList<Socials>? {
            val gson = Gson()
            // The anonymous TypeToken subclass keeps the ArrayList<Socials> element type at
            // runtime, so Gson builds Socials items.
            val listType = object : TypeToken<ArrayList<Socials>>() {}.type
            return gson.fromJson(string, listType)
        }
    }
}
