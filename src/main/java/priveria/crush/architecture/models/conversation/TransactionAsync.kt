/*
 * Callback interface pairing a transaction body with a success hook.
 */
package priveria.crush.architecture.models.conversation

interface TransactionAsync{

    fun transactions()
    fun success()

}
