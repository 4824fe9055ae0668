/*
 * Callback whose body execute or executeAsy runs inside a write transaction.
 */
package priveria.crush.architecture.models.conversation

interface RealmManagerInterface {
    fun transactions()

}
