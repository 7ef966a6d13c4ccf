/*
 * Wraps homeFragment's single required loginStatus argument in a Bundle and reads it back.
 */
package com.torraro.shopping.feature.home

import android.os.Bundle
import androidx.navigation.NavArgs

/** homeFragment's arguments, in the form Safe Args generates. */
data class HomeFragmentArgs(val loginStatus: Int) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply { putInt("loginStatus", loginStatus) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): HomeFragmentArgs {
            // Without this check, getInt would quietly return 0 for a missing key.
            require(bundle.containsKey("loginStatus")) { "Required argument \"loginStatus\" is missing" }
            return HomeFragmentArgs(bundle.getInt("loginStatus"))
        }
    }
}
