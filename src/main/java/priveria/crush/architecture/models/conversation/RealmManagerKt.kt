@file:JvmName("RealmManagerKt")

package priveria.crush.architecture.models.conversation

import io.realm.Realm

/**
 * Runs the block inside a blocking write transaction on the default Realm, then closes it even if
 * the block throws.
 */
fun execute(block: RealmManagerInterface){
    val realm =Realm.getDefaultInstance()
     try {
        realm.executeTransaction { block.transactions() }
    } finally { realm.close() }
}

/**
 * Queues the block as an asynchronous write and returns at once.
 */
fun executeAsy(block: RealmManagerInterface) {
    val realm = Realm.getDefaultInstance()
    try {
        realm.executeTransactionAsync { block.transactions() }
    } finally { realm.close() }
}
