/*
 * Stores stickers in the default Realm and reads them back as detached copies into one shared
 * list.
 */
package priveria.crush.utilities.managers

import io.realm.Realm
import priveria.crush.architecture.models.Stickers

object AFStickers {

    private val realm: Realm by lazy {
        Realm.getDefaultInstance()
    }

    var stickers: ArrayList<Stickers> = arrayListOf()

    fun saveStickers(stickers: ArrayList<Stickers>){
        realm.beginTransaction()
        // Rows whose primary key already exists are updated, and the others are inserted.
        realm.copyToRealmOrUpdate(stickers)
        realm.commitTransaction()
    }

    /**
     * Detached copies replace the list's contents, so each call holds the stored rows once.
     */
    fun getAllStickers(): ArrayList<Stickers>{
        val realm = Realm.getDefaultInstance()
        val stickers = realm.where(Stickers::class.java).findAll()
        this.stickers.clear()
        this.stickers.addAll(realm.copyFromRealm(stickers))
        // Closing here is allowed because copyFromRealm returned copies that are not tied to this
        // instance.
        realm.close()
        return this.stickers
    }

}
