// Stand-in for the Facebook sign-in SDK's login manager. signInUserId is the account a sign-in
// would pick; only a test sets it, and logOut leaves it.
package com.facebook.login

import com.facebook.AccessToken

class LoginManager private constructor() {
    var signInUserId: String? = null
    var currentAccessToken: AccessToken? = null
        internal set

    fun logOut() {
        currentAccessToken = null
    }

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

class LoginResult(val accessToken: AccessToken)
