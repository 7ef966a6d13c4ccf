/*
 * Loads the conversation and contact lists into plain LiveData, and sends failures of either load
 * to one error LiveData of one-shot Events.
 */
package com.torraro.shopping.feature.chat

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torraro.shopping.core.Event
import com.torraro.shopping.core.data.DataRepository
import com.torraro.shopping.core.data.model.ChatItem
import com.torraro.shopping.core.data.request

class ChatViewModel(private val repository: DataRepository) : ViewModel() {
    /**
     * Not wrapped in Event, so an observer added later, after the view is rebuilt, gets the last
     * list again.
     */
    val conversations = MutableLiveData<List<ChatItem>>()
    val contacts = MutableLiveData<List<ChatItem>>()
    /**
     * Both loads report here, so one observer covers either failure.
     */
    val error = MutableLiveData<Event<String>>()

    fun getConversations() = request(repository, null, { error.value = Event(it) }) {
        conversations.value = repository.api.conversations()
    }

    fun getContacts() = request(repository, null, { error.value = Event(it) }) {
        contacts.value = repository.api.contacts()
    }
}
