/*
 * Shows the user's conversations in a RecyclerView fed by an activity-scoped ChatViewModel, with
 * pull-to-refresh and paging as the user scrolls. onViewCreated sets up the list, the refresh
 * listener and the scroll listener, then observeModel subscribes to the conversation, pagination
 * and error streams. Each conversation emission is appended to the shared conversations list:
 * while that list is empty an emission builds a new ChatAdapter over it, and later emissions only
 * notify the adapter. isLoading and isSwip hold back repeated page and refresh requests until the
 * next emission clears them, and pagination decides whether scrolling may fetch more.
 */
package priveria.crush.architecture.fragments.main

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import dagger.android.support.AndroidSupportInjection
import kotlinx.android.synthetic.main.fragment_chat.view.*
import priveria.crush.R
import priveria.crush.architecture.adapters.recyclerview.ChatAdapter
import priveria.crush.architecture.models.Conversation
import priveria.crush.architecture.models.Pagination
import priveria.crush.architecture.viewmodel.chat.ChatViewModel
import priveria.crush.utilities.extensions.gone
import priveria.crush.utilities.extensions.visible
import priveria.crush.utilities.managers.AFAccountManager

class ChatFragment : Fragment() {
    private lateinit var model: ChatViewModel
    lateinit var layoutManager: LinearLayoutManager
    /**
     * Set by loadNextPage and cleared only by conversationObserver, so one scroll gesture cannot
     * request the same page several times.
     */
    private var isLoading = false

    /**
     * Guards pull-to-refresh in the same way: a second swipe before data arrives does nothing.
     */
    private var isSwip = false

    // !- Model Objects
    var pagination = Pagination()
    /**
     * The same list instance is passed to ChatAdapter, so clearing or adding here changes what the
     * adapter shows once it is notified.
     */
    var conversations: ArrayList<Conversation> = arrayListOf()
    val user = AFAccountManager.user

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    override fun onAttach(context: Context?) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.recyclerView.setHasFixedSize(true)
        layoutManager = LinearLayoutManager(this@ChatFragment.context)
        this.view!!.recyclerView.layoutManager = layoutManager

        // Scoping the model to the activity lets its data outlive this fragment's view.
        val model = activity?.let { ViewModelProviders.of(it).get(ChatViewModel::class.java) }
        if (model != null) {
            this.model = model
            observeModel()

            this.view!!.swipChat.setOnRefreshListener {
                if (!isSwip){
                    isSwip = true
                    // Emptying the list sends the next emission down the first-load branch, which
                    // builds a fresh adapter.
                    conversations.clear()
                    // No adapter is attached before the first list arrives.
                    this.view!!.recyclerView.adapter?.notifyDataSetChanged()
                    this.model.getConversation(activity)
                }
            }

            this.view!!.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val visibleItemCount = layoutManager.childCount
                    val totalItemCount = layoutManager.itemCount
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

                    if (dy > 0) {
                        //check for scroll down
                        if (!isLoading && pagination.hasNext()) {
                            // Example: with 5 children visible from position 15 and 20 items in
                            // total, 5 + 15 >= 20, so the last item is on screen and the next page
                            // loads. The position is -1 when nothing is laid out, which the second
                            // check excludes.
                            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                                loadNextPage()
                            }
                        }
                    }
                }
            })
        } else {
            throw Exception("Invalid Activity")
        }

    }

    private fun observeModel() {
        // The owner is this fragment, so the observer is inactive while the fragment is stopped
        // and its view may be gone; the model itself is scoped to the activity.
        model.getConversation(activity).observe(this, conversationObserver)
        model.getPagination().observe(this, Observer {
            if (it != null){
                pagination = it
            }
        })
        model.onError()?.observe(this, Observer {
            if (it != null) {
                Toast.makeText(this@ChatFragment.context, it, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Runs on every emission, null included, so the flags and the refresh spinner are always reset
     * when the model answers.
     */
    private val conversationObserver = Observer<ArrayList<Conversation>>{
        isLoading = false
        isSwip = false
        view!!.swipChat.isRefreshing = false
        if (conversations.size < 1) {
            if (it != null) {
                conversations.addAll(it)

                Log.e("sizeIt", it.size.toString() + ", " + conversations.size.toString())

                view!!.recyclerView.adapter = ChatAdapter(this@ChatFragment.context, conversations)
                if (conversations.size != 0){
                    view!!.emptyView.gone()
                }else{
                    view!!.emptyView.visible()
                }

            }
        } else {
            if (it != null) {
                conversations.addAll(it)

                Log.e("sizeIt", it.size.toString() + ", " + conversations.size.toString())

                view!!.recyclerView.adapter.notifyDataSetChanged()
                if (conversations.size != 0){
                    view!!.emptyView.gone()
                }else{
                    view!!.emptyView.visible()
                }
            }
        }
    }

    private fun loadNextPage() {
        val activity = activity
        isLoading = true
        // The last conversation's updatedAt is the cursor the model uses to fetch the following
        // page.
        val lastConversation = conversations.last()
        if (activity != null) {
            val appContext = activity.applicationContext
            model.nextLoad(appContext , lastConversation.updatedAt)
        }
    }

}
