/*
 * Sends a chat message and mirrors its state in Realm. The message is saved locally first, any
 * media is uploaded, and then ChatREST sends it with the resulting resource id. The outcome sets
 * messageStatus through execute and saves the message again: 0 after success, 2 after failure. The
 * shared lifecycle decides which success path runs.
 */
package priveria.crush.architecture.models.conversation

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import priveria.crush.architecture.models.AFMedia
import priveria.crush.architecture.models.Message
import priveria.crush.rest.services.ChatREST
import priveria.crush.utilities.extensions.isnotNull

object SendMessage {

    /**
     * Its state when ChatREST answers chooses between onCreate and onDestroy; it must be set
     * first, or the !! throws.
     */
    var lifecycle: Lifecycle? = null

    fun setLifeCycle(lifecycle: Lifecycle) {
        this.lifecycle = lifecycle
    }

    fun sendMessage(activity: Activity, message: Message, media: AFMedia? = null, isFaild: Boolean = false, completion: (Message?,Exception?) -> Unit){

        // The message is stored before any network work; with isFaild set, saveOrUpdateToRealm
        // first marks it status 1.
        activity.runOnUiThread { saveOrUpdateToRealm(activity, message, isFaild ) }

        // Runs while the lifecycle is at least CREATED: the server's returned message is saved,
        // and completion receives the local message.
        val onCreate = fun (successMessage: Message?, failed: Exception?){

            if(successMessage.isnotNull()) {
                execute(object: RealmManagerInterface{override fun transactions() {
                    message.messageStatus = 0 }
                })
                RealmManager.saveMessage(successMessage!!)
                completion(message, null)
            }

            if (failed.isnotNull()){
                faildMessage(message)
                completion(message,failed)
            }
        }

        // Runs once the lifecycle is below CREATED: the local message is saved instead, and
        // completion is never called.
        val onDestroy = fun (successMessage: Message?, failed: Exception?){
            if(successMessage.isnotNull()) {
                execute(object: RealmManagerInterface{override fun transactions() {
                    message.messageStatus = 0 }
                })
                RealmManager.saveMessage(message)}
            if (failed.isnotNull()){ faildMessage(message,true) }

        }

        // When no upload id is passed, the message's own resourceId is sent.
        val callData = {resourceID : String? ->
            val resource = if(!resourceID.isnotNull()) message.resourceId else resourceID
         ChatREST.sendMessage(context = activity.applicationContext,partnerId = message.partnerId!!,text = message.text,reference = message.reference!!,type = message.type,resourceId = resource){successMessage, failed ->
                if(lifecycle!!.currentState.isAtLeast(Lifecycle.State.CREATED))
                    onCreate(successMessage,failed)
                else{ onDestroy(successMessage,failed)}
            } }

        // callData runs only when the upload reports both a resource and success.
        if(media.isnotNull()){
            media?.upload { resource, success, failed ->
                if (resource.isnotNull() && success)
                    callData(resource?.id)
                if(failed.isnotNull())
                    if (activity.isnotNull()) { faildMessage(message) ; completion(message,failed) }else faildMessage(message,true) }
        }else callData(null)
    }

}

fun saveOrUpdateToRealm(activity: Activity, message: Message, isFaild: Boolean)
{
    if(isFaild && activity.isnotNull()) execute(object: RealmManagerInterface{override fun transactions() { message.messageStatus = 1 }})
    RealmManager.saveMessage(message)
}

fun faildMessage(message: Message, noActivity: Boolean = false)
{
    execute(object: RealmManagerInterface{override fun transactions() { message.messageStatus = 2 }})
    RealmManager.saveMessage(message)
}
