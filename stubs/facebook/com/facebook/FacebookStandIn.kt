// Stand-in for the Facebook sign-in SDK (a sign-in service, not rebuilt): only the members the
// login screen calls. A sign-in answers cancel unless a test has set LoginManager's signInUserId,
// then success with that user id.
package com.facebook

import android.content.Intent

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
}

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

class FacebookException(message: String?) : RuntimeException(message)

class AccessToken(val userId: String)
