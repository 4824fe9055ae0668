/*
 * Wraps the chat endpoints for listing conversations, paging through messages with one partner,
 * posting a message and deleting a conversation's messages. Each method builds a parameter map and
 * an HttpRequest whose path is keyed by the partner id, then passes it to ServiceREST.request.
 * Results arrive in the completion callback. A non-success HTTP response passes response.afError.
 * A parse exception is caught and passed as the error rather than thrown. The object keeps no
 * fields, so calls share no state and can be made in any order.
 */
package priveria.crush.rest.services

import android.content.Context
import priveria.crush.architecture.models.Conversation
import priveria.crush.architecture.models.Message
import priveria.crush.architecture.models.Pagination
import priveria.crush.rest.HttpRequest
import priveria.crush.rest.HttpRequestMethod
import priveria.crush.rest.ServiceREST

object ChatREST {
    
    /**
     * Conversations come in pages of 7. olderThan is a string cursor and is left out of the
     * request for the first page.
     */
    fun getConversations(context: Context, olderThan: String? = null, completion:(conversations: ArrayList<Conversation>?, pagination: Pagination?, error: Exception?)->Unit) {
        val params = mutableMapOf<String, Any>()
        params["per_page"] =  7
        if (olderThan != null) {
            params["older_than"] = olderThan
        }
        val request = HttpRequest("chat/conversations", params)
        ServiceREST.request(context, request) { response ->
            if(response.isHttpSuccess){
                try {
                    // Pagination is parsed before the conversations, and both share one try. A bad
                    // pagination string therefore discards even well-formed conversation data and
                    // reports (null, null, e).
                    val pagination = Pagination.create(response.paginationString)
                    val conversations = Conversation.createArray(response.dataString)
                    completion(conversations, pagination, null)
                }
                catch (e: Exception) {
                    completion(null, null,e)
                }
            }
            else{
                completion(null, null,response.afError)
            }
        }
    }

    /**
     * Messages come in pages of 20. olderThanId is a numeric cursor and is only sent when it is
     * non-null.
     */
    fun getMessageByUserId(context: Context, partnerId : Int, olderThanId: Int? = null, completion:(chats: ArrayList<Message>?, pagination: Pagination?, error: Exception?)->Unit) {
        val params = mutableMapOf<String, Any>()
        params["per_page"] =  20
        olderThanId?.let {
            params["older_than_id"] = olderThanId
        }
        val request = HttpRequest("chat/conversations/${partnerId}/messages", params)
        ServiceREST.request(context, request) { response ->
            if(response.isHttpSuccess){
                try {
                    val pagination = Pagination.create(response.paginationString)
                    val chat = Message.createArray(response.dataString)
                    chat?.let { list ->
                        list.forEach {
                            // The partner id is copied from the argument onto every parsed
                            // message, so all messages in one page carry the same partnerId.
                            it.partnerId = partnerId
                        }
                        completion(list, pagination, null)
                    }
                }
                catch (e: Exception) {
                    completion(null, null,e)
                }
            }
            else{
                completion(null, null,response.afError)
            }
        }
    }

    /**
     * Posts to the same path that getMessageByUserId reads. reference and type are always sent.
     * For example, text "" with resourceId "42" sends reference, type and resource_id, but no
     * text.
     */
    fun sendMessage(context: Context, partnerId : Int,text: String?, reference: String, type: String,resourceId:String?,completion:(chat: Message?, error: Exception?)->Unit) {
        val params = mutableMapOf<String, Any>()
        params["reference"] =  reference
        params["type"] =  type
        // After this check text is known to be non-null, so toString yields the text itself and
        // never the string "null".
        if (text.isNullOrEmpty().not()) {
            params["text"] =  text.toString()
        }
        if (resourceId.isNullOrEmpty().not()) {
            params["resource_id"] =  resourceId.toString()
        }
        val request = HttpRequest("chat/conversations/${partnerId}/messages", params,HttpRequestMethod.POST)
        ServiceREST.request(context, request) { response ->
            if(response.isHttpSuccess){
                try {
                    val chat = Message.create(response.dataString)
                    // As for fetched messages, the partner id comes from the request path.
                    chat?.partnerId = partnerId
                    completion(chat, null)
                }
                catch (e: Exception) {
                    completion(null, e)
                }
            }
            else{
                completion(null, response.afError)
            }
        }
    }

    /**
     * Sends a DELETE with no parameters. Success is decided only by the HTTP status, and the
     * response body is never read.
     */
    fun deletMessages(context: Context, partnerId : Int,completion:(isSuccess : Boolean, error: Exception?)->Unit) {
        val request = HttpRequest("chat/conversations/${partnerId}/messages/0", null,HttpRequestMethod.DELETE)
        ServiceREST.request(context, request) { response ->
            if(response.isHttpSuccess){
                completion(true, null)
            }
            else{
                completion(false, response.afError)
            }
        }
    }
}
