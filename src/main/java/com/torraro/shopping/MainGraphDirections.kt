/*
 * Builds the NavDirections for the global login action. The companion's loginAction wraps three
 * boolean flags in a private data class, which reports R.id.loginAction as its action id and packs
 * the flags into a Bundle, each under its own name, for the destination to read back.
 */
package com.torraro.shopping

import android.os.Bundle
import androidx.navigation.NavDirections
import com.jrff.jffoods.R

/** main_graph's global actions, in the form Safe Args generates. */
class MainGraphDirections private constructor() {
    private data class LoginAction(
        val isRegister: Boolean = false,
        val isLoginOnly: Boolean = false,
        val isLoginAsGuest: Boolean = false
    ) : NavDirections {
        override fun getActionId(): Int = R.id.loginAction

        override fun getArguments(): Bundle = Bundle().apply {
            putBoolean("isRegister", isRegister)
            putBoolean("isLoginOnly", isLoginOnly)
            putBoolean("isLoginAsGuest", isLoginAsGuest)
        }
    }

    companion object {
        /**
         * Every flag defaults to false, so a call with no arguments sends all three as false.
         */
        fun loginAction(
            isRegister: Boolean = false,
            isLoginOnly: Boolean = false,
            isLoginAsGuest: Boolean = false
        ): NavDirections = LoginAction(isRegister, isLoginOnly, isLoginAsGuest)
    }
}
