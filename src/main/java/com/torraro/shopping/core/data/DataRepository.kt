package com.torraro.shopping.core.data

import android.app.Application
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jrff.jffoods.R
import com.torraro.shopping.core.Event
import com.torraro.shopping.core.data.singleton.AppSingleton
import com.torraro.shopping.core.util.Base64Encoder
import com.torraro.shopping.core.util.StringUtils
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.launch
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The data layer: the shop server's calls and the stored preferences.
 */
@Singleton
class DataRepository @Inject constructor(private val application: Application) {

    val pref = Preferences(application)

    /** Built on first use, so a server address set before then is the one used. */
    val api: ShopApi by lazy {
        Retrofit.Builder()
            .baseUrl(pref.serverUrl ?: application.getString(R.string.server_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ShopApi::class.java)
    }

    /** A password as the server takes it: its SHA-256 hash encoded with the stored key. */
    fun encodePassword(password: String): String =
        Base64Encoder.base64Encoder(
            StringUtils.stringSHA256Hash(password),
            pref.getEncryptKey() ?: AppSingleton.encryptedPrivateKey
        )

    fun message(error: Throwable): String =
        (error as? HttpException)?.response()?.errorBody()?.string()?.takeIf { it.isNotBlank() }
            ?: application.getString(R.string.string_can_not_connect_to_server)

    companion object {
        /**
         * Hides the keyboard, then runs the action, on each click of the view.
         */
        fun setClickAndHideKeyboard(view: View, action: () -> Unit) {
            view.setOnClickListener {
                (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(view.windowToken, 0)
                action()
            }
        }
    }
}

/**
 * Runs a server call in the ViewModel's scope with loading on around it; a failure goes to onError
 * with the server's or the local message.
 */
fun ViewModel.request(
    repository: DataRepository,
    loading: MutableLiveData<Event<Boolean>>?,
    onError: (String) -> Unit,
    block: suspend () -> Unit,
) {
    viewModelScope.launch {
        loading?.value = Event(true)
        try {
            block()
        } catch (e: Exception) {
            onError(repository.message(e))
        } finally {
            loading?.value = Event(false)
        }
    }
}
