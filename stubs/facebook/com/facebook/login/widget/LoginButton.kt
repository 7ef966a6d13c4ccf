// Stand-in for the Facebook sign-in SDK's login button: a click signs in with LoginManager's
// signInUserId when a test set one, and reports cancel otherwise.
package com.facebook.login.widget

import android.content.Context
import androidx.fragment.app.Fragment
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class LoginButton(context: Context?) : android.widget.Button(context!!) {
    private var callback: FacebookCallback<LoginResult>? = null
    private var permissions: List<String> = listOf()
    private var fragment: Fragment? = null

    fun setPermissions(permissions: List<String>) {
        this.permissions = permissions
    }

    fun setFragment(fragment: Fragment) {
        this.fragment = fragment
    }

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
    }

    /**
     * The SDK's button starts a sign-in through LoginManager and answers through the
     * CallbackManager. This one answers at once and ignores permissions and fragment.
     */
    override fun performClick(): Boolean {
        super.performClick()
        val manager = LoginManager.getInstance()
        val userId = manager.signInUserId
        if (userId == null) {
            callback?.onCancel()
        } else {
            manager.currentAccessToken = AccessToken(userId)
            callback?.onSuccess(LoginResult(AccessToken(userId)))
        }
        return true
    }
}
