/*
 * Holds the forgot-password flow's argument and action types: the code screen's argument reads
 * back from the Bundle key it was written under, and the action to the confirm screen carries the
 * message and mbcId under fixed keys.
 */
package com.torraro.shopping.feature.authentication.forgotpassword

import android.os.Bundle
import androidx.navigation.NavArgs
import androidx.navigation.NavDirections
import com.jrff.jffoods.R

/** authenForgotCodeInputFragment's arguments, in the form Safe Args generates. */
data class AuthenForgotCodeInputFragmentArgs(val MBCInputPhoneNumber: String) : NavArgs {
    /**
     * The key must match the one fromBundle reads and the one ForgotPasswordFragment writes.
     */
    fun toBundle(): Bundle = Bundle().apply { putString("MBCInputPhoneNumber", MBCInputPhoneNumber) }

    companion object {
        /**
         * A bundle without MBCInputPhoneNumber fails with IllegalArgumentException.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): AuthenForgotCodeInputFragmentArgs = AuthenForgotCodeInputFragmentArgs(
            requireNotNull(bundle.getString("MBCInputPhoneNumber")) { "Argument \"MBCInputPhoneNumber\" is missing" }
        )
    }
}

/** forgot_password_flow's actions, in the form Safe Args generates. */
class ForgotPasswordFragmentDirections private constructor() {
    /**
     * Private, so callers only obtain it through the companion factory as a NavDirections; as a
     * data class, two actions with the same values are equal.
     */
    private data class ActionForgotPassCodeToActionForgotPassConfirm(val message: String, val mbcId: String) : NavDirections {
        override fun getActionId(): Int = R.id.action_forgotPassCode_to_actionForgotPassConfirm

        /**
         * The confirm screen reads these two string keys.
         */
        override fun getArguments(): Bundle = Bundle().apply {
            putString("message", message)
            putString("mbcId", mbcId)
        }
    }

    companion object {
        /**
         * Returns the NavDirections type, not the private class.
         */
        fun actionForgotPassCodeToActionForgotPassConfirm(message: String, mbcId: String): NavDirections =
            ActionForgotPassCodeToActionForgotPassConfirm(message, mbcId)
    }
}
