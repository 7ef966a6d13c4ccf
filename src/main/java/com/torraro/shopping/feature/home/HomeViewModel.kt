/*
 * Loads home's data: the menu, the cart count for the toolbar badge, and the device id upload.
 * Each loads through request() with no loading LiveData, and any failure goes to error. logout
 * clears the stored login and AppSingleton before calling the server, so the app shows logged out
 * even if that call fails.
 */
package com.torraro.shopping.feature.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torraro.shopping.core.Event
import com.torraro.shopping.core.data.DataRepository
import com.torraro.shopping.core.data.model.MenuResponse
import com.torraro.shopping.core.data.request
import com.torraro.shopping.core.data.singleton.AppSingleton

class HomeViewModel(private val repository: DataRepository) : ViewModel() {

    /**
     * Read from repository.pref on each access, so it is never a stale copy.
     */
    val preEmail: String? get() = repository.pref.email
    val prePass: String? get() = repository.pref.password

    /** Whether the user was logged in when home was built. */
    val logged = MutableLiveData(Event(AppSingleton.isLogged))
    val menu = MutableLiveData<Event<MenuResponse>>()
    val uploadDeviceIdStatus = MutableLiveData<Event<Boolean>>()
    val error = MutableLiveData<Event<String>>()

    fun getMenu() = request(repository, null, { error.value = Event(it) }) {
        menu.value = Event(repository.api.menu())
    }

    /** Loads the cart; its number of items shows on the cart icon. */
    fun refreshCart() = request(repository, null, { error.value = Event(it) }) {
        // The badge counts quantities, not rows; for example 2 of one product and 1 of another
        // give 3.
        AppSingleton.cartCount.value = repository.api.cart(AppSingleton.deviceAndroidId).items.sumOf { it.quantity }
    }

    fun uploadDeviceId() = request(repository, null, { error.value = Event(it) }) {
        // true only when the server's status is 1.
        uploadDeviceIdStatus.value = Event(repository.api.uploadDeviceId(AppSingleton.deviceAndroidId).status == 1)
    }

    /** Ends the server session and forgets the stored login. */
    fun logout() {
        // Local state is cleared first, so logged emits false before the server answers.
        repository.pref.clearLogin()
        AppSingleton.isLogged = false
        logged.value = Event(false)
        request(repository, null, { error.value = Event(it) }) {
            repository.api.logout(AppSingleton.deviceAndroidId)
        }
    }
}
