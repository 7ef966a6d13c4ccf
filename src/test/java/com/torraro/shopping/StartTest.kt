/*
 * Checks the first screen after launch: the login destination, the e-mail hint, the labels of the
 * log-in, Facebook, sign-up and forgot-password controls, and a Skip control.
 */
package com.torraro.shopping

import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : ScreenTest() {
    @Test
    fun startsOnTheLoginScreen() {
        assertEquals("login", destination())
        assertEquals("(E-mail)", screen.describe().lines().first { it.startsWith("edit_user_name") }.substringAfter("EditText "))
        assertText("Log in", "btn_login")
        assertText("Log in with Facebook", "btn_facebook")
        assertText("Sign up", "btn_signup")
        assertText("Forgot password?", "tv_forgot_password")
        assertEquals(true, shown("Skip"))
    }
}
