/*
 * Holds the account id for the whole forgot-password flow and sends its three calls: having a code
 * sent, checking the code, and setting the new password. Successes and refusals go to separate
 * LiveData of one-shot Events. setMbcId must run before changePassword, because that call reads
 * the stored id instead of taking one.
 */
package com.torraro.shopping.feature.authentication.forgotpassword

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torraro.shopping.core.Event
import com.torraro.shopping.core.data.DataRepository
import com.torraro.shopping.core.data.request

/**
 * The forgot-password flow's calls, shared by the screens of forgot_password_flow through mbcId.
 */
class ForgotPasswordViewModel(private val repository: DataRepository) : ViewModel() {

    /**
     * Re-read from the repository on each access rather than copied.
     */
    val pref get() = repository.pref
    /**
     * Written only through setMbcId; it is "" until the first screen of the flow sets it.
     */
    private var id = ""
    val mbcId: String get() = id

    val loading = MutableLiveData<Event<Boolean>>()
    val authenticationStatus = MutableLiveData<Event<String?>>()
    /**
     * Unlike the registration flow, the error LiveData here are nullable, so a refusal with no
     * server message arrives as null, and the observer supplies the fallback text.
     */
    val authenticationError = MutableLiveData<Event<String?>>()
    val resendActivationStatus = MutableLiveData<Event<String?>>()
    val resendActivationError = MutableLiveData<Event<String?>>()
    val changePasswordStatus = MutableLiveData<Event<Int>>()
    val snackbarMessage = MutableLiveData<Event<String>>()

    fun setMbcId(mbcId: String) {
        id = mbcId
    }

    /** Has the server send a code to the account. */
    fun mbcResendActivation(mbcId: String) = request(repository, loading, { resendActivationError.value = Event(it) }) {
        // Status 1 counts as sent; any other status posts the server's message, possibly null, to
        // resendActivationError.
        val response = repository.api.sendCode(mbcId)
        if (response.status == 1) resendActivationStatus.value = Event(response.message)
        else resendActivationError.value = Event(response.message)
    }

    fun authentication(code: String, mbcId: String) = request(repository, loading, { authenticationError.value = Event(it) }) {
        // Uses the mbcId argument, while changePassword uses the stored id.
        val response = repository.api.verifyCode(mbcId, code)
        if (response.status == 1) authenticationStatus.value = Event(response.message)
        else authenticationError.value = Event(response.message)
    }

    /** Sends the encoded new password; the server's status goes to changePasswordStatus. */
    fun changePassword(encodedPassword: String) = request(repository, loading, { snackbarMessage.value = Event(it) }) {
        // The raw status is posted whatever its value, so observers tell success from refusal
        // themselves; failures of the call itself go to snackbarMessage.
        changePasswordStatus.value = Event(repository.api.changePassword(mbcId, encodedPassword).status)
    }
}
