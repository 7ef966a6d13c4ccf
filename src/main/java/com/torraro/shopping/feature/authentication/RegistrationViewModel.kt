/*
 * The screens fill in the form as plain mutable strings, some fields are checked locally, and
 * createAccount sends them all in one map. Each server call reports into its own LiveData of
 * one-shot Events: a success goes to a status LiveData, and a refusal goes to an error one
 * carrying the server's message or "". The account id is written by setMbcId and read through
 * mbcId.
 */
package com.torraro.shopping.feature.authentication

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torraro.shopping.core.Event
import com.torraro.shopping.core.data.DataRepository
import com.torraro.shopping.core.data.model.ListRegistrationResponse
import com.torraro.shopping.core.data.model.LoginResponse
import com.torraro.shopping.core.data.model.RegisterResponse
import com.torraro.shopping.core.data.model.ZipCodeResponse
import com.torraro.shopping.core.data.request
import com.torraro.shopping.core.data.source.local.entity.address.AddressDistrict
import com.torraro.shopping.core.data.source.local.entity.address.AddressWard

/**
 * The registration form's values and calls, shared by the screens of register_graph.
 */
class RegistrationViewModel(private val repository: DataRepository) : ViewModel() {

    /**
     * Kept private so it is only set through setMbcId, and it stays "" until then.
     */
    private var id = ""
    val mbcId: String get() = id
    private var accountLoginResponse: LoginResponse? = null

    /**
     * Every field starts as "", and createAccount sends whatever the fields hold, so any field not
     * filled in goes to the server as an empty string.
     */
    var name = ""
    var address = ""
    var phoneNumber = ""
    var email = ""
    var password = ""
    var zipCode = ""
    var areaId = ""
    var districtId = ""
    var wardId = ""
    var zipCodeAddress = ""

    /** The e-mail and password the account was created with. */
    val accountInput: Pair<String, String> get() = email to password

    /**
     * createAccount sets this to true and then false by itself; the other calls pass it to
     * request, except getDistrict and getWards, which pass null.
     */
    val loading = MutableLiveData<Event<Boolean>>()
    val listRegistrationStatus = MutableLiveData<Event<ListRegistrationResponse>>()
    val listRegistrationError = MutableLiveData<Event<String>>()
    val getDistrictStatus = MutableLiveData<Event<List<AddressDistrict>>>()
    val getWardStatus = MutableLiveData<Event<List<AddressWard>>>()
    val zipCodeResult = MutableLiveData<Event<ZipCodeResponse>>()
    /**
     * Carries the whole RegisterResponse only when its status is 1.
     */
    val checkEmailStatus = MutableLiveData<Event<RegisterResponse>>()
    /**
     * validateEmail posts the same message here and to authenticationStatus, so an observer of
     * either one learns of a success.
     */
    val validateEmailStatus = MutableLiveData<Event<String?>>()
    val authenticationStatus = MutableLiveData<Event<String?>>()
    val authenticationError = MutableLiveData<Event<String>>()
    val resendActivationStatus = MutableLiveData<Event<String?>>()
    val resendActivationError = MutableLiveData<Event<String>>()
    val accountInputStatus = MutableLiveData<Event<LoginResponse?>>()
    val accountInputError = MutableLiveData<Event<String>>()

    fun setMbcId(mbcId: String) {
        id = mbcId
    }

    fun setAccountLoginResponse(response: LoginResponse) {
        accountLoginResponse = response
    }

    /**
     * isNotBlank makes a whitespace-only name fail, as well as an empty one.
     */
    fun validateName() = name.isNotBlank()

    fun validateAddress() = address.isNotBlank()

    /** Ten or eleven digits, hyphens aside. */
    fun validatePhoneNumber() = phoneNumber.all { it.isDigit() || it == '-' } && phoneNumber.count { it.isDigit() } in 10..11

    /**
     * Failures of this call, of getDistrict, getWards and searchByZipCode, and of createAccount
     * all land in listRegistrationError, so one observer serves the whole form.
     */
    fun listRegistration() = request(repository, loading, { listRegistrationError.value = Event(it) }) {
        listRegistrationStatus.value = Event(repository.api.registrationList())
    }

    /**
     * getDistrict and getWards pass no loading LiveData, so choosing an area or a district shows
     * no loading state.
     */
    fun getDistrict(areaId: String) = request(repository, null, { listRegistrationError.value = Event(it) }) {
        getDistrictStatus.value = Event(repository.api.districts(areaId))
    }

    fun getWards(districtId: String) = request(repository, null, { listRegistrationError.value = Event(it) }) {
        getWardStatus.value = Event(repository.api.wards(districtId))
    }

    /**
     * A null zip code is sent as "".
     */
    fun searchByZipCode(zipCode: String?) = request(repository, loading, { listRegistrationError.value = Event(it) }) {
        zipCodeResult.value = Event(repository.api.zipCode(zipCode ?: ""))
    }

    /** Creates the account; the server's answer opens the code screen, a refusal shows its message. */
    suspend fun createAccount() {
        // The loading event is set before the call, and the finally block clears it whether the
        // server accepts the account, refuses it or the call throws.
        loading.value = Event(true)
        try {
            // Only the password is encoded, through repository.encodePassword; the other fields
            // are sent as typed, under these map keys.
            val response = repository.api.register(
                mapOf(
                    "email" to email, "password" to repository.encodePassword(password), "name" to name,
                    "phoneNumber" to phoneNumber, "zipCode" to zipCode, "areaId" to areaId,
                    "districtId" to districtId, "wardId" to wardId, "address" to address,
                    "zipCodeAddress" to zipCodeAddress,
                )
            )
            // Status 1 is success; any other status posts the server's message, or "" when it has
            // none, to the same error LiveData as the list calls.
            if (response.status == 1) checkEmailStatus.value = Event(response)
            else listRegistrationError.value = Event(response.message ?: "")
        } catch (e: Exception) {
            // Any thrown exception is turned into text by repository.message and shown like a
            // refusal.
            listRegistrationError.value = Event(repository.message(e))
        } finally {
            loading.value = Event(false)
        }
    }

    /** Checks the activation code the server sent for the account. */
    fun validateEmail(code: String, mbcId: String) = request(repository, loading, { authenticationError.value = Event(it) }) {
        // Uses the mbcId argument, not the stored id, so the caller decides which account is
        // activated.
        val response = repository.api.activate(mbcId, code)
        if (response.status == 1) {
            authenticationStatus.value = Event(response.message)
            validateEmailStatus.value = Event(response.message)
        } else {
            authenticationError.value = Event(response.message ?: "")
        }
    }

    /**
     * A refusal with no message posts "" to resendActivationError.
     */
    fun mbcResendActivation(mbcId: String) = request(repository, loading, { resendActivationError.value = Event(it) }) {
        val response = repository.api.sendCode(mbcId)
        if (response.status == 1) resendActivationStatus.value = Event(response.message)
        else resendActivationError.value = Event(response.message ?: "")
    }
}
