/*
 * Loads the store's top page through request(), posting the result to getTopPageStatus and any
 * failure to error.
 */
package com.torraro.shopping.feature.store

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torraro.shopping.core.Event
import com.torraro.shopping.core.data.DataRepository
import com.torraro.shopping.core.data.request
import com.torraro.shopping.feature.store.model.TopPageResponse

class StoreViewModel(private val repository: DataRepository) : ViewModel() {
    val pref get() = repository.pref
    val getTopPageStatus = MutableLiveData<Event<Pair<Boolean, TopPageResponse>>>()
    val error = MutableLiveData<Event<String>>()

    fun getTopPageData() = request(repository, null, { error.value = Event(it) }) {
        // The pair's first value is true on every emission, because only a successful load reaches
        // this line.
        getTopPageStatus.value = Event(true to repository.api.topPage())
    }
}
