/*
 * Reacts to a login result on the authentication-code screen. Because the class is itself a
 * function from LoginResponse to Unit, it can be passed directly wherever such a callback is
 * expected. For a valid response, the status from isSuccess() is compared with StatusAuthen types
 * to choose either an error dialog or navigation to home. Whatever the outcome, it then observes
 * the fragment's loginError through an EventObserver wrapping LoginErrorObserverCallback, bound to
 * the view lifecycle owner.
 */
package com.torraro.shopping.feature.authentication

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import com.torraro.shopping.core.EventObserver
import com.torraro.shopping.core.data.model.LoginResponse
import com.torraro.shopping.core.widget.BaseWhiteDialog
import com.torraro.shopping.feature.authentication.forgotpassword.StatusAuthen
import com.jrff.jffoods.R

/**
 * Handles a login response:
 * - Timeout response shows a can-not-connect dialog
 * - Code-incorrect response
 * - Wait-to-send response
 * - Success response navigates to the home destination
 * Afterwards login errors are observed.
 */
class LoginStatusObserverCallback(val fragment: AuthenCodeInputFragment) : (LoginResponse) -> Unit {
    override fun invoke(response: LoginResponse) {
        //data valid
        if (response.dataValid) {
            // Branches are checked in order, so a status matching none of the three error types
            // falls through to the success path.
            when {
                response.isSuccess() == StatusAuthen.TIMEOUT.type -> {
                    BaseWhiteDialog(
                        null,
                        fragment.getString(R.string.string_can_not_connect_to_server),
                        fragment.getString(R.string.string_dialog_ok), null,
                        false,
                        { }
                    )
                        .show(fragment.childFragmentManager, "ERROR_DIALOG")
                }
                // The server-supplied errMsg takes precedence, and the string resource is shown
                // only when errMsg is null.
                response.isSuccess() == StatusAuthen.INCORRECT.type -> {
                    BaseWhiteDialog(
                        null,
                        response.errMsg ?: fragment.getString(R.string.key_code_incorrect),
                        fragment.getString(R.string.string_dialog_ok), null,
                        false,
                        { }
                    )
                        .show(fragment.childFragmentManager, "ERROR_DIALOG")
                }
                // Same fallback as the incorrect-code case: errMsg if present, otherwise the
                // wait-to-send string.
                response.isSuccess() == StatusAuthen.WAIT_TO_SEND.type -> {
                    BaseWhiteDialog(
                        null,
                        response.errMsg ?: fragment.getString(R.string.key_wait_to_send),
                        fragment.getString(R.string.string_dialog_ok), null,
                        false,
                        { }
                    )
                        .show(fragment.childFragmentManager, "ERROR_DIALOG")
                }
                else -> {
                    // A null status produces neither a dialog nor navigation.
                    if (response.isSuccess() != null) {
                        // Navigating only while still on authenCodeInputFragment stops the home
                        // action from being issued from any other destination.
                        if (fragment.findNavController().currentDestination?.id == R.id.authenCodeInputFragment) {
                            val args = Bundle()
                            // The home destination receives loginStatus = 1 in its arguments.
                            args.putInt("loginStatus", 1)
                            fragment.findNavController().navigate(
                                R.id.action_global_homeFragment,
                                args
                            )
                        }
                    }
                }
            }
        }

        // This runs for every response, including ones whose dataValid is false.
        fragment.loginViewModel.loginError.observe(fragment.viewLifecycleOwner, EventObserver(LoginErrorObserverCallback(this)))
    }
}
