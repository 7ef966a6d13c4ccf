/*
 * Two NavArgs classes that write destination arguments to a Bundle and read them back under fixed
 * keys. toBundle and fromBundle must use the same key strings, or the arguments arrive as their
 * defaults.
 */
package com.torraro.shopping.feature.checkout

import android.os.Bundle
import androidx.navigation.NavArgs
import com.torraro.shopping.core.data.model.PostAnswerResponse

/** checkOutResultFragment's arguments, in the form Safe Args generates. */
data class CheckOutResultFragmentArgs(val orderResult: String? = null, val isNetworkError: Boolean = false) : NavArgs {
    /**
     * Keys must match those read in fromBundle.
     */
    fun toBundle(): Bundle = Bundle().apply {
        putString("orderResult", orderResult)
        putBoolean("isNetworkError", isNetworkError)
    }

    /**
     * A missing key gives null or false, so neither argument is required.
     */
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CheckOutResultFragmentArgs =
            CheckOutResultFragmentArgs(bundle.getString("orderResult"), bundle.getBoolean("isNetworkError", false))
    }
}

/** checkOutResultFragmentSuccess's arguments, in the form Safe Args generates. */
data class CheckOutResultFragmentSuccessArgs(
    val postAnswerResponse: PostAnswerResponse?,
    val groupOrderId: String? = null
) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putParcelable("postAnswerResponse", postAnswerResponse)
        putString("groupOrderId", groupOrderId)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CheckOutResultFragmentSuccessArgs {
            // Without this class loader, getParcelable may be unable to find PostAnswerResponse's
            // class when reading the Bundle.
            bundle.classLoader = PostAnswerResponse::class.java.classLoader
            // The untyped getParcelable is deprecated on newer APIs but still returns the stored
            // object.
            @Suppress("DEPRECATION")
            return CheckOutResultFragmentSuccessArgs(bundle.getParcelable("postAnswerResponse"), bundle.getString("groupOrderId"))
        }
    }
}
