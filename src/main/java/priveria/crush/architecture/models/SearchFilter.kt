/*
 * Keeps one search filter in the default Realm. New instances take their defaults from init. get
 * reads the first stored filter. reset writes a filter with the app's full age range and carries
 * over the stored distance and gender. save upserts the current instance. Both writes match
 * records by the primary key id, which defaults to 0, so writes that keep that id replace the same
 * stored filter.
 */
package priveria.crush.architecture.models

import android.content.Context
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import priveria.crush.utilities.data.Constants
import priveria.crush.utilities.managers.AFAccountManager

@RealmClass
open class SearchFilter : RealmObject() {

    @PrimaryKey
    var id: Int = 0
    var minAge: Int = 0
    var maxAge: Int = 0
    var gender = ""
    var distance: Int = 0

    init {
        minAge = Constants.minimumYearsInApp
        maxAge = 25
        // Default to searching for the opposite of the signed-in user's gender
        var userGender = AFAccountManager.getUser()?.profile?.gender
        // The comparison is case-sensitive: "female" gives "male", but "Male" also gives "male".
        gender = if (userGender.equals("male")) "female" else "male"
        distance = 200
    }

    companion object {
        fun get(context: Context): SearchFilter? {
            Realm.init(context)
            val realm = Realm.getDefaultInstance()
            // Returns null when no filter has been stored yet.
            var existObject = realm.where(SearchFilter::class.java)?.findFirst()
            return existObject
        }

        fun reset(context: Context) {
            var filter = SearchFilter()
            filter.minAge = Constants.minimumYearsInApp
            filter.maxAge = Constants.maximumYearsInApp
            var oldFilter = get(context)
            // With no stored filter, distance and gender keep the init defaults of 200 and the
            // opposite gender.
            if (oldFilter != null) {
                filter.distance = oldFilter.distance
                filter.gender = oldFilter.gender
            }
            Realm.init(context)
            val realm = Realm.getDefaultInstance()
            // copyToRealmOrUpdate must run inside this transaction, and it inserts or overwrites
            // by id.
            realm.beginTransaction()
            realm.copyToRealmOrUpdate(filter)
            realm.commitTransaction()
        }
    }

    fun save(context: Context) {
        Realm.init(context)
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        realm.copyToRealmOrUpdate(this)
        realm.commitTransaction()
    }
}
