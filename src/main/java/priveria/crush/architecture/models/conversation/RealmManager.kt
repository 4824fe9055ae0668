/*
 * Stores and reads chat Message and Conversation objects through the default Realm. Writes use
 * copyToRealmOrUpdate, reads filter by partnerId or ownerId and sort newest first, and deletes
 * remove query results in bulk. Each method opens its own instance, and the write and delete
 * methods close it in a finally block. The top-level execute and executeAsy run a
 * RealmManagerInterface callback inside a write transaction, which callers use to change object
 * fields before saving them again.
 */
package priveria.crush.architecture.models.conversation

import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import priveria.crush.architecture.models.Conversation
import priveria.crush.architecture.models.Message

object RealmManager {

    /**
     * Wraps the single message in a one-element list and delegates to the batch overload.
     */
    fun saveMessage(objectMessage: Message) {
        val list = ArrayList<Message>()
        list.add(objectMessage)
        saveMessage(list)
    }

    /**
     * copyToRealmOrUpdate inserts new rows and overwrites rows whose primary key already exists;
     * the finally block releases the instance even when the transaction throws and is cancelled.
     */
    fun saveMessage(objects: ArrayList<Message>) {
        val realm = Realm.getDefaultInstance()
        try {
            realm.executeTransaction { realm1 ->
                realm1.copyToRealmOrUpdate(objects)
            }
        } finally {
            realm.close()
        }
    }

    fun saveConversation(objectConvesation: Conversation) {
        val list = ArrayList<Conversation>()
        list.add(objectConvesation)
        saveConversation(list)
    }
    fun saveConversation(objects: ArrayList<Conversation>) {
        val realm = Realm.getDefaultInstance()
        try { realm.executeTransaction { realm1 -> realm1.copyToRealmOrUpdate(objects) } }
        finally { realm.close() }
    }

    fun saveConversationAsy(objects: ArrayList<Conversation>) {
        val realm = Realm.getDefaultInstance()
        try {
            realm.executeTransactionAsync { realm1: Realm ->
                realm1.copyToRealmOrUpdate(objects)
            }
        } finally {
            realm.close()
        }
    }

    fun getMessagesByConversationId(conversationId: Int?): ArrayList<Message> {
        val realm = Realm.getDefaultInstance()
        // Messages are matched on partnerId, so the conversation id is the partner's id; the
        // newest createdAt comes first, and the results are copied into a plain list.
        val result = realm.where(Message::class.java).equalTo("partnerId", conversationId).sort("createdAt", Sort.DESCENDING).findAll()
        return ArrayList(result)
    }

    fun isInRealm(partnerId: Int?): Boolean {
        val realm = Realm.getDefaultInstance()
        return realm.where(Conversation::class.java).equalTo("partnerId", partnerId).findFirst() != null
    }

    fun getConversations(myId: Int): ArrayList<Conversation> {
        val realm = Realm.getDefaultInstance()
        val result: RealmResults<Conversation>
        // Keeps only the conversations owned by myId, most recently updated first.
        try { result = realm.where(Conversation::class.java).equalTo("ownerId",myId).sort("updatedAt", Sort.DESCENDING).findAll() }
        finally { realm.close() }
        return ArrayList(result)
    }

    fun getAsyConversation(myId: Int): ArrayList<Conversation> {
        // The transaction runs before returning, so result is set when it is read.
        var result: RealmResults<Conversation>? = null
        val realm = Realm.getDefaultInstance()
        try { realm.executeTransaction { r -> result = r.where(Conversation::class.java).equalTo("ownerId",myId).sort("updatedAt", Sort.DESCENDING).findAll() } }
        finally { realm.close() }
        return ArrayList(result!!)
    }

   fun getConversationByID(conversationId: Int?): Conversation? {
       val realm = Realm.getDefaultInstance()
       return realm.where(Conversation::class.java).equalTo("partnerId", conversationId).findFirst()
    }

    fun deleteMessages(conversationId: Int?) {
        val realm = Realm.getDefaultInstance()
        try {
            // Deletes only messages with messageStatus 0, so failed ones survive. For example, if
            // partner 5 has messages with statuses 0, 0 and 2, one remains.
            val result = realm.where(Message::class.java).equalTo("partnerId", conversationId).equalTo("messageStatus",0).findAll()
            realm.executeTransaction { result.deleteAllFromRealm() }
        } finally {
            realm.close()
        }
    }

    fun deleteAllConversations() {
        val realm = Realm.getDefaultInstance()
        try {
            val result = realm.where(Conversation::class.java).findAll()
            // The query runs outside the transaction, but the deletion must sit inside one because
            // Realm allows writes only in a transaction.
            realm.executeTransaction { result.deleteAllFromRealm() }
        }
        finally {
            realm.close()
        }
    }

    fun deleteAllConversationsAsy() {
        val realm = Realm.getDefaultInstance()
        try {
            val result = realm.where(Conversation::class.java).findAll()
            realm.executeTransactionAsync { result.deleteAllFromRealm() }
        }
        finally {
            realm.close()
        }
    }

}

/**
 * The callback gets no Realm argument, so it can only change objects it already holds; the change
 * commits when executeTransaction returns.
 */
fun execute(block: RealmManagerInterface){
    val realm =Realm.getDefaultInstance()
     try {
        realm.executeTransaction { block.transactions() }
    } finally { realm.close() }
}

/**
 * The transaction runs on a background thread, and this function returns before it commits.
 */
fun executeAsy(block: RealmManagerInterface) {
    val realm = Realm.getDefaultInstance()
    try {
        realm.executeTransactionAsync { block.transactions() }
    } finally { realm.close() }
}
