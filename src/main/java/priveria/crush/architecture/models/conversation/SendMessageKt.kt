@file:JvmName("SendMessageKt")

package priveria.crush.architecture.models.conversation

import android.app.Activity
import priveria.crush.architecture.models.Message
import priveria.crush.utilities.extensions.isnotNull

/**
 * Status 1 is set only for a resend of a failed message; otherwise the message is saved unchanged.
 */
fun saveOrUpdateToRealm(activity: Activity, message: Message, isFaild: Boolean)
{
    if(isFaild && activity.isnotNull()) execute(object: RealmManagerInterface{override fun transactions() { message.messageStatus = 1 }})
    RealmManager.saveMessage(message)
}

/**
 * Status 2 marks the message as failed; noActivity does not change what is stored.
 */
fun faildMessage(message: Message, noActivity: Boolean = false)
{
    execute(object: RealmManagerInterface{override fun transactions() { message.messageStatus = 2 }})
    RealmManager.saveMessage(message)
}
