/*
 * Turns the login and code-input screens' navigation arguments into Bundles and back with the same
 * string keys both ways, so a bundle built by toBundle reads back as an equal object.
 */
package com.torraro.shopping.feature.authentication

import android.os.Bundle
import androidx.navigation.NavArgs

/** loginFragment's arguments, in the form Safe Args generates. */
data class LoginFragmentArgs(
    val isLoginOnly: Boolean = false,
    val isLoginAsGuest: Boolean = false,
    val isRegister: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putBoolean("isLoginOnly", isLoginOnly)
        putBoolean("isLoginAsGuest", isLoginAsGuest)
        // These three keys must match the ones fromBundle reads; a missing flag reads back as
        // false.
        putBoolean("isRegister", isRegister)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LoginFragmentArgs = LoginFragmentArgs(
            bundle.getBoolean("isLoginOnly", false),
            bundle.getBoolean("isLoginAsGuest", false),
            bundle.getBoolean("isRegister", false)
        )
    }
}

/** authenCodeInputFragment's arguments, in the form Safe Args generates. */
data class AuthenCodeInputFragmentArgs(
    val userId: String,
    val userEmail: String,
    val CountDownTimer: Int = -1
) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putString("userId", userId)
        putString("userEmail", userEmail)
        // -1 is the default when no timer is given, and fromBundle falls back to the same value.
        putInt("CountDownTimer", CountDownTimer)
    }

    companion object {
        /**
         * A bundle without userId or userEmail fails here with IllegalArgumentException, while a
         * missing CountDownTimer becomes -1.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): AuthenCodeInputFragmentArgs = AuthenCodeInputFragmentArgs(
            requireNotNull(bundle.getString("userId")) { "Argument \"userId\" is missing" },
            requireNotNull(bundle.getString("userEmail")) { "Argument \"userEmail\" is missing" },
            bundle.getInt("CountDownTimer", -1)
        )
    }
}
