/*
 * Follows the forgot-password flow from the login screen to the code screen, the new-password
 * screen and the password-changed screen. The e-mail typed on login is the one the code is sent
 * to, and the server keeps each code under the user id "u1". The tests read or change server state
 * to steer each step: codes, verified, resendWaitMillis and the calls log. setPasswords fills both
 * password fields and submits, and the expected message or destination is checked after each try.
 */
package com.torraro.shopping

import com.jrff.jffoods.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ForgotPasswordTest : ScreenTest() {

    /**
     * The e-mail is typed first because the code screen uses the address in that field.
     */
    private fun openCodeScreen() {
        screen.type("edit_user_name", "demo@shop.test")
        screen.tap("tv_forgot_password")
    }


    private fun setPasswords(password: String, retype: String) {
        screen.type("edit_new_password", password)
        screen.type("edit_retype_password", retype)
        screen.tap("btn_next")
    }

    @Test
    fun flowSendsACodeToTheTypedEmail() {
        openCodeScreen()
        assertEquals("code", destination())
        assertText("demo@shop.test", "tv_phone")
        // Opening the code screen is expected to create a code for user u1.
        assertTrue(screen.server.codes.containsKey("u1"))
    }

    @Test
    fun codeScreenChecksTheCode() {
        openCodeScreen()
        enterShortThenWrongCode("u1")
        screen.tap(string(R.string.key_close))
        // After closing the error dialog, the first digit field is expected to hold no text.
        assertEquals(null, text("edit_number_one"))
        // A resend inside the server's wait time is refused with a "Please wait" dialog; setting
        // the wait to 0 lets the next resend through.
        screen.tap("tv_resend_id")
        assertTrue(dialogText().contains("Please wait"))
        screen.back()
        screen.server.resendWaitMillis = 0
        screen.tap("tv_resend_id")
        assertTrue(dialogText().contains(string(R.string.dialog_title_confirm)) && dialogText().contains("We sent a code to demo@shop.test."))
        screen.back()
        typeCode(screen.server.codes.getValue("u1"))
        assertEquals("new password", destination())
        // The new-password screen gets the server's message and the e-mail as its "message" and
        // "mbcId" arguments.
        val args = screen.activity.mainNavController.currentBackStackEntry?.arguments!!
        assertEquals("Code accepted. Enter your new password." to "demo@shop.test", args.getString("message") to args.getString("mbcId"))
    }

    @Test
    fun newPasswordIsCheckedThenReplacesTheOldOne() {
        openCodeScreen()
        typeCode(screen.server.codes.getValue("u1"))
        // Clearing the log first lets the check below show that none of the invalid tries reached
        // change_password.
        screen.server.calls.clear()
        // Each case pairs the two field values with the expected error: empty password, blank
        // retype, too short, then mismatch.
        for ((pair, message) in listOf(
            ("" to "") to R.string.key_please_input_password,
            ("abc12345" to " ") to R.string.key_please_input_retype_password,
            ("short" to "short") to R.string.key_password_invalid,
            ("abc12345" to "abc12346") to R.string.key_new_password_and_retype_missmatch,
        )) {
            setPasswords(pair.first, pair.second)
            assertText(string(message), "tv_message")
        }
        assertFalse(screen.server.calls.contains("change_password"))
        setPasswords("abc12345", "abc12345")
        assertEquals("password changed", destination())
        screen.activity.mainNavController.navigate(MainGraphDirections.loginAction())
        screen.idle()
        // After the change the old password must fail (OK closes that dialog) and the new one must
        // reach home.
        for ((password, place) in listOf("demo123" to "login", "abc12345" to "home")) {
            screen.type("edit_user_name", "demo@shop.test")
            screen.type("edit_password", password)
            screen.tap("btn_login")
            assertEquals(place, destination())
            if (place == "login") screen.tap("OK")
        }
    }

    @Test
    fun refusedChangeShowsSomethingWrong() {
        openCodeScreen()
        typeCode(screen.server.codes.getValue("u1"))
        // The code was used up by another change: the server refuses.
        screen.server.verified.clear()
        setPasswords("abc12345", "abc12345")
        assertText(string(R.string.some_thing_wrong), "tv_message")
        assertEquals("new password", destination())
    }

    @Test
    fun backPopsOneStep() {
        openCodeScreen()
        typeCode(screen.server.codes.getValue("u1"))
        setPasswords("abc12345", "abc12345")
        // Each back should pop exactly one screen, in reverse order of the flow.
        for (place in listOf("new password", "code", "login")) {
            screen.back()
            assertEquals(place, destination())
        }
    }
}
