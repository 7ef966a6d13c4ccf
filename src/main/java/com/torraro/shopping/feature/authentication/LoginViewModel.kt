package com.torraro.shopping.feature.authentication

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torraro.shopping.core.Event
import com.torraro.shopping.core.data.DataRepository
import com.torraro.shopping.core.data.model.LoginResponse
import com.torraro.shopping.core.data.request
import com.torraro.shopping.core.data.singleton.AppSingleton
import com.torraro.shopping.feature.authentication.forgotpassword.StatusAuthen
import java.net.SocketTimeoutException

class LoginViewModel(private val repository: DataRepository) : ViewModel() {

    val preEmail: String? get() = repository.pref.email
    val prePass: String? get() = repository.pref.password
    val fb_id: String? get() = repository.pref.fbId

    val snackbarMessage = MutableLiveData<Event<String>>()
    val loginStatus = MutableLiveData<Event<LoginResponse>>()
    val loginError = MutableLiveData<Event<String>>()
    val loading = MutableLiveData<Event<Boolean>>()
    val uploadDeviceIdStatus = MutableLiveData<Event<Boolean>>()
    val forceUpdate = MutableLiveData<Event<String>>()

    /**
     * Logs in with the e-mail and password, or with the Facebook id when one is given. A success
     * marks the user logged in, keeps the user's addresses (the default one selected), keeps the
     * login when remember is set and sends the device id; a
     * time-out answers as the TIMEOUT status.
     */
    fun login(email: String, password: String, remember: Boolean, fbId: String?) =
        request(repository, loading, { loginError.value = Event(it) }) {
            val response = try {
                repository.api.login(
                    email,
                    if (password.isEmpty()) "" else repository.encodePassword(password),
                    fbId,
                    AppSingleton.deviceAndroidId
                )
            } catch (e: SocketTimeoutException) {
                LoginResponse(StatusAuthen.TIMEOUT.type, null, null)
            }
            if (response.isSuccess() == 1) {
                AppSingleton.isLogged = true
                AppSingleton.address = ArrayList(response.addresses.orEmpty().onEach { it.isSelected = it.default == 1 })
                if (remember) {
                    if (fbId.isNullOrEmpty()) {
                        repository.pref.email = email
                        repository.pref.password = password
                    } else {
                        repository.pref.fbId = fbId
                    }
                }
                uploadDeviceIdStatus.value =
                    Event(repository.api.uploadDeviceId(AppSingleton.deviceAndroidId).status == 1)
            }
            loginStatus.value = Event(response)
        }

    /** Keeps the server's encryption key; a forced update shows the server's message. */
    fun getAppSetting() = request(repository, null, { snackbarMessage.value = Event(it) }) {
        val setting = repository.api.appSetting()
        setting.encryptKey?.let { repository.pref.setEncryptKey(it) }
        if (setting.forceUpdate == "1") {
            forceUpdate.value = Event(setting.message ?: "")
        }
    }
}
