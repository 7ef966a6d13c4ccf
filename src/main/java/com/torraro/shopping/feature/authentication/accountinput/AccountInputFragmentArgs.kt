/*
 * Converts the account-input screen's MbcId argument to and from a Bundle; a missing or null value
 * becomes "".
 */
package com.torraro.shopping.feature.authentication.accountinput

import android.os.Bundle
import androidx.navigation.NavArgs

/** accountInputFragment's arguments, in the form Safe Args generates. */
data class AccountInputFragmentArgs(val MbcId: String = "") : NavArgs {
    /**
     * The key "MbcId" must match the one fromBundle reads.
     */
    fun toBundle(): Bundle = Bundle().apply { putString("MbcId", MbcId) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AccountInputFragmentArgs =
            AccountInputFragmentArgs(bundle.getString("MbcId") ?: "")
    }
}
