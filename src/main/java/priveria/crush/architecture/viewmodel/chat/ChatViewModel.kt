/*
 * Serves the chat list to the UI. getConversation returns a LiveData that loadConversations fills
 * from ChatREST, and each full result is also cached through RealmManager. nextLoad fetches later
 * pages using an updatedAt value and posts them to the same LiveData. Errors go to the LiveData
 * from onError, and pagination data is exposed through getPagination. getConversation must run
 * before nextLoad, because nextLoad writes to the lateinit conversations.
 */
package priveria.crush.architecture.viewmodel.chat

import android.app.Activity
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context

import priveria.crush.architecture.models.Conversation
import priveria.crush.architecture.models.Pagination
import priveria.crush.architecture.models.User
import priveria.crush.architecture.models.conversation.RealmManager
import priveria.crush.rest.services.ChatREST
import priveria.crush.utilities.managers.AFAccountManager

class ChatViewModel : ViewModel() {
    private lateinit var conversations: MutableLiveData<ArrayList<Conversation>>
    private var error: MutableLiveData<String>? = MutableLiveData()
    val user: User? = AFAccountManager.user
    private var pagination : MutableLiveData<Pagination> = MediatorLiveData()
    /**
     * Cleared after every REST callback in loadConversations; the cached fallback on error checks
     * it.
     */
    private var firstTime = true

    /**
     * Must run on the main thread, since it sets values directly. Repeat calls null both LiveData
     * before reloading and return the same instance.
     */
    fun getConversation(activity: Activity?): LiveData<ArrayList<Conversation>> {
        if (!this::conversations.isInitialized) {
            conversations = MutableLiveData()
            loadConversations(activity)
        }else{
            conversations.value = null
            pagination.value = null
            loadConversations(activity)
        }
        return conversations
    }

    fun getPagination(): LiveData<Pagination>{
        return pagination
    }

    fun onError(): LiveData<String>? {
        return error
    }


    fun loadConversations(activity: Activity?){
        // With a null activity nothing is fetched, and the LiveData keeps its current value.
        if(activity != null){
            ChatREST.getConversations(activity.applicationContext){
                conversations, mPagination, e ->
                if(conversations != null && mPagination != null){
                    RealmManager.deleteAllConversationsAsy()
                    RealmManager.saveConversationAsy(conversations)
                    this.conversations.postValue(conversations)
                    this.pagination.postValue(mPagination)
                }

                if(e != null) {
                    // Each error is posted to the one LiveData that onError() returns.
                    error?.postValue(e.localizedMessage)
                    // On a failed refresh, show the locally cached conversations instead
                    activity.runOnUiThread {
                        if(!firstTime){
                            this.conversations.postValue(RealmManager.getConversations(user!!.id))
                        }
                    }
                }
                firstTime = false
            }
        }
    }

    /**
     * Replaces the posted list with the fetched page and leaves the Realm cache untouched.
     */
    fun nextLoad(context: Context,updatedAt : String?){
        ChatREST.getConversations(context,updatedAt){
            conversations, mPagination, e ->
            if(conversations != null && mPagination != null){
                this.conversations.postValue(conversations)
                this.pagination.postValue(mPagination)
            }

            if(e != null) {
                error?.postValue(e.localizedMessage)
            }
        }
    }
}
