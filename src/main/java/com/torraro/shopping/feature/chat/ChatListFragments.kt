/*
 * Subclasses pick which ChatViewModel list to show, which load call fills it and which EventBus
 * search event they receive. The fragment keeps the last loaded items and the current search text,
 * and show rebuilds the adapter from both whenever either changes. Searches arrive only between
 * onStart and onStop, while the fragment is registered.
 */
package com.torraro.shopping.feature.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.torraro.shopping.core.EventObserver
import com.torraro.shopping.core.base.BaseFragment
import com.torraro.shopping.core.data.model.ChatItem
import com.torraro.shopping.core.event.SearchContactEvent
import com.torraro.shopping.core.event.SearchConversationEvent
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A chat page: lists its items from the server and keeps those whose name holds the searched text;
 * an empty text shows all.
 */
abstract class ChatListFragment : BaseFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Scoped to this fragment, so a conversation page and a contact page each get their own
     * ChatViewModel.
     */
    protected val viewModel by viewModels<ChatViewModel> { viewModelFactory }
    /**
     * Starts empty, so a search made before the first load shows an empty list.
     */
    private var items: List<ChatItem> = listOf()
    private var searchText = ""

    abstract fun source(): LiveData<List<ChatItem>>

    abstract fun load()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(requireContext())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each new list replaces items and applies the current search text again, so a search
        // typed during loading still holds.
        observe(source()) {
            items = it
            show()
        }
        viewModel.error.observe(viewLifecycleOwner, EventObserver { dialog(it) })
        // Called after the observers are set up.
        load()
    }

    override fun onStart() {
        super.onStart()
        // EventBus's register throws for a class with no @Subscribe method, so every subclass must
        // declare one, as both here do.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    protected fun search(text: String) {
        searchText = text
        show()
    }

    /**
     * Does nothing before the ListView exists, because the safe cast gives null.
     */
    private fun show() {
        // contains("") is true, so an empty search shows every item; the match ignores case, so
        // "ann" keeps "Joanna".
        val shown = items.filter { it.name.contains(searchText, ignoreCase = true) }
        (view as? ListView)?.adapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_list_item_1, shown.map { it.name }
        )
    }
}

class ConversationFragment : ChatListFragment() {
    override fun source() = viewModel.conversations

    override fun load() = viewModel.getConversations()

    /**
     * MAIN delivery makes show run on the main thread, where the adapter may be changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSearch(event: SearchConversationEvent) = search(event.text)
}

class ContactFragment : ChatListFragment() {
    override fun source() = viewModel.contacts

    override fun load() = viewModel.getContacts()

    /**
     * Contact searches use their own event type, so typing on one page does not filter the other.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSearch(event: SearchContactEvent) = search(event.text)
}
