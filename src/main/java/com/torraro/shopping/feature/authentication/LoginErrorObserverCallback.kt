package com.torraro.shopping.feature.authentication

import com.jrff.jffoods.R
import com.torraro.shopping.core.widget.BaseWhiteDialog

/**
 * Shows a failed login after the code screen's login, with the local text when the message is empty.
 */
class LoginErrorObserverCallback(private val loginStatusCallback: LoginStatusObserverCallback) : (String) -> Unit {
    override fun invoke(message: String) {
        val fragment = loginStatusCallback.fragment
        BaseWhiteDialog(
            null,
            message.ifEmpty { fragment.getString(R.string.string_can_not_connect_to_server) },
            fragment.getString(R.string.string_dialog_ok), null,
            false,
            { }
        ).show(fragment.childFragmentManager, "ERROR_DIALOG")
    }
}
