/*
 * Checks the login screen: normal login, errors and their dialogs, account states, server status
 * codes, update prompts, remembered and Facebook logins, navigation arguments, the loading state
 * and back. login fills both fields and taps the button; loginFragment casts the current
 * destination, so it fails anywhere but the login screen. Some tests steer the server through its
 * settings, sessions and calls, or feed a LoginResponse straight into the fragment's ViewModel.
 * screen.close and screen.start restart the app to test stored login.
 */
package com.torraro.shopping

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.facebook.login.LoginManager
import com.jrff.jffoods.R
import com.torraro.shopping.core.Event
import com.torraro.shopping.core.data.model.LoginResponse
import com.torraro.shopping.feature.authentication.LoginFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginTest : ScreenTest() {

    private fun login(email: String, password: String) {
        screen.type("edit_user_name", email)
        screen.type("edit_password", password)
        screen.tap("btn_login")
    }

    private fun loginFragment() = destinationFragment() as LoginFragment

    /**
     * Reads the arguments home was opened with, from its back stack entry.
     */
    private fun homeArgs() = screen.activity.mainNavController.getBackStackEntry(R.id.homeFragment).arguments

    @Test
    fun logsInWithASeededAccount() {
        login("demo@shop.test", "demo123")
        assertEquals("home", destination())
        // A successful login opens home with loginStatus 1 and a session for the device.
        assertEquals(1, homeArgs()?.getInt("loginStatus"))
        assertTrue(screen.server.sessions.containsKey("device-0001"))
    }

    @Test
    fun wrongOrEmptyLoginShowsADialog() {
        login("demo@shop.test", "wrong1")
        assertTrue(dialogText().contains("Incorrect e-mail or password."))
        screen.tap("OK")
        // With the log cleared, the empty-password dialog is shown without any login call, so the
        // check is made before the request.
        screen.server.calls.clear()
        login("demo@shop.test", "")
        assertTrue(dialogText().contains(string(R.string.key_user_pass_must_not_empty)))
        assertFalse(screen.server.calls.contains("login"))
        assertEquals("login", destination())
        // After recreate no dialog is expected to come back.
        screen.recreate()
        assertEquals("", dialogText())
    }

    @Test
    fun notActivatedAccountOpensRegistrationWithTheEmail() {
        login("new@shop.test", "new12345")
        assertTrue(dialogText().contains("not activated"))
        // The activate button opens sign up with the e-mail passed as MbcId.
        screen.tap(string(R.string.key_active))
        assertEquals("sign up", destination())
        assertEquals("new@shop.test", screen.activity.mainNavController.currentBackStackEntry?.arguments?.getString("MbcId"))
    }

    @Test
    fun expiredAccountShowsTheReactivateDialog() {
        login("old@shop.test", "old12345")
        assertTrue(dialogText().contains("expired"))
        assertTrue(shown(string(R.string.key_reactive_account)))
    }

    @Test
    fun statusDialogsPreferTheServerMessage() {
        for ((status, text) in listOf(2 to string(R.string.string_can_not_connect_to_server), 3 to "server says", 4 to string(R.string.key_wait_to_send))) {
            // Status 3 shows the server's message; statuses 2 and 4 carry no message and show the
            // app's own strings.
            loginFragment().viewModel.loginStatus.value = Event(LoginResponse(status, if (status == 3) "server says" else null, null))
            screen.idle()
            assertTrue(dialogText().contains(text))
            screen.tap("OK")
        }
        assertEquals("login", destination())
    }

    @Test
    fun newerVersionPromptsForTheUpdate() {
        // A higher version code on the server makes login ask for an update; OK starts an
        // ACTION_VIEW intent and Cancel goes on to home.
        screen.server.settings.addProperty("androidVersionCode", "32")
        login("demo@shop.test", "demo123")
        assertTrue(dialogText().contains(string(R.string.update_app_message)))
        screen.tap(string(R.string.key_ok))
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen.activity).nextStartedActivity.action)
        login("demo@shop.test", "demo123")
        screen.tap(string(R.string.key_cancel))
        assertEquals("home", destination())
    }

    @Test
    fun rememberedLoginFillsTheFieldsAndLogsInAtTheNextStart() {
        login("demo@shop.test", "demo123")
        // Restarting with the stored e-mail logs in again and opens a new session; with only a
        // stored Facebook id, the next start still reaches home.
        screen.close()
        screen.server.sessions.clear()
        screen.start()
        assertEquals("home", destination())
        assertTrue(screen.server.sessions.containsKey("device-0001"))
        screen.back()
        screen.close()
        screen.activity.getSharedPreferences("shopping", 0).edit().remove("email").putString("fb_id", "fb-1001").commit()
        screen.start()
        assertEquals("home", destination())
    }

    @Test
    fun facebookLoginCancelsUnlessAUserSignedIn() {
        screen.tap("btn_facebook")
        assertEquals("login", destination())
        // The signed-in id is set on the shared LoginManager, so finally resets it even if a step
        // throws.
        LoginManager.getInstance().signInUserId = "fb-1001"
        try {
            screen.idle()
            screen.tap("btn_facebook")
        } finally {
            LoginManager.getInstance().signInUserId = null
        }
        assertEquals("home", destination())
    }

    @Test
    fun skipSignUpAndForgotPasswordOpenTheirScreens() {
        screen.tap("Skip")
        assertEquals("home", destination())
        assertEquals(1, homeArgs()?.getInt("loginStatus"))
        screen.activity.mainNavController.navigate(MainGraphDirections.loginAction())
        screen.idle()
        screen.tap("btn_signup")
        assertEquals("sign up", destination())
        screen.back()
        screen.type("edit_user_name", "demo@shop.test")
        screen.tap("tv_forgot_password")
        assertEquals("code", destination())
        assertText("demo@shop.test", "tv_phone")
    }

    @Test
    fun argumentsShapeTheLoginScreen() {
        val nav = screen.activity.mainNavController
        // isLoginOnly hides sign up, the "or" row and the background and draws the forgot link in
        // black.
        nav.navigate(MainGraphDirections.loginAction(isLoginOnly = true))
        screen.idle()
        assertFalse(shown("btn_signup") || shown("ll_or") || shown("iv_background"))
        assertEquals(screen.activity.getColor(R.color.black_qdeli), (screen.view("tv_forgot_password") as android.widget.TextView).currentTextColor)
        // isRegister forwards to sign up with MbcId "-1", and isLoginAsGuest forwards to home.
        nav.navigate(MainGraphDirections.loginAction(isRegister = true))
        screen.idle()
        assertEquals("sign up", destination())
        assertEquals("-1", nav.currentBackStackEntry?.arguments?.getString("MbcId"))
        nav.navigate(MainGraphDirections.loginAction(isLoginAsGuest = true))
        screen.idle()
        assertEquals("home", destination())
    }

    @Test
    fun forcedUpdateShowsTheServerMessage() {
        // The forceUpdate setting is read when the app starts, so the test restarts it to see the
        // server's message.
        screen.server.settings.addProperty("forceUpdate", "1")
        screen.close()
        screen.start()
        assertTrue(dialogText().contains(screen.server.settings["forceUpdateMessage"].asString))
    }

    @Test
    fun loadingDisablesTheScreenWhileTheCallRuns() {
        screen.type("edit_user_name", "demo@shop.test")
        screen.type("edit_password", "demo123")
        // Without idling, the screen is disabled and the loading view shows while the call is
        // pending.
        screen.view("btn_login").performClick()
        assertFalse(loginFragment().requireView().isEnabled)
        assertTrue(shown("loading"))
        screen.idle()
        assertEquals("home", destination())
    }

    @Test
    fun backOnTheLoginScreenClosesTheApp() {
        // Back on the first screen finishes the activity.
        screen.back()
        assertTrue(screen.activity.isFinishing)
    }
}
