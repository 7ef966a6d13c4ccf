/*
 * Drives sign-up from the login screen against ShopServer. It covers the form's hints and area
 * lists, the zip-code search and pickers, the checks made before a register call, the terms links
 * in English and Japanese, and the code screen up to home. Several tests change screen.server data
 * or network state before the step that reads it, so the order of steps matters.
 */
package com.torraro.shopping

import android.content.Context
import android.net.ConnectivityManager
import com.jrff.jffoods.R
import com.torraro.shopping.core.data.singleton.AppSingleton
import com.torraro.shopping.core.widget.BaseWhiteDialog
import com.torraro.shopping.feature.authentication.AuthenCodeInputFragment
import com.torraro.shopping.feature.authentication.accountinput.PrivacyPolicyFragment
import com.torraro.shopping.feature.authentication.accountinput.TermsConditionsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

class RegistrationTest : ScreenTest() {

    /**
     * Typing a zip code lists the addresses the server has for it, and the row is then tapped by
     * its text.
     */
    private fun pickZipAddress(zip: String, row: String) {
        screen.type("et_zipcode", zip)
        screen.tap(row)
    }

    /**
     * Fills every field, with the address chosen by zip code, but leaves cb_term unticked for the
     * caller.
     */
    private fun fillForm(email: String) {
        screen.tap("btn_signup")
        screen.type("et_name", "Hana Suzuki")
        screen.type("et_email", email)
        screen.type("et_password", "hana2026")
        screen.type("et_phone", "090-1234-5678")
        pickZipAddress("1500001", "1500001 Shibuya Ebisu")
        screen.type("et_address", "1-2-3 Ebisu")
    }


    @Test
    fun formShowsTheServerHintsAndLoadsTheAreas() {
        // Makes the fourth listProfile entry optional before the form asks for it. The e-mail hint
        // below must keep its (*) and the phone hint must show none.
        screen.server.data["registration"].asJsonObject["listProfile"].asJsonArray[3].asJsonObject.addProperty("mandatory", "0")
        screen.tap("btn_signup")
        assertTrue(screen.describe().contains("et_email AppCompatEditText (E-mail (*))"))
        assertTrue(screen.describe().contains("et_phone AppCompatEditText (Phone)"))
        screen.tap("tv_area")
        assertTrue(shown("Tokyo") && shown("Osaka"))
    }

    @Test
    fun zipCodeSearchFillsTheAddressAndABlankOneSearchesNothing() {
        screen.tap("btn_signup")
        screen.type("et_zipcode", " ")
        assertFalse(screen.server.calls.contains("zipcode"))
        screen.type("et_zipcode", "1500001")
        assertTrue(shown("1500001 Shibuya Jingumae"))
        screen.tap("lb_close")
        assertFalse(shown("rc_address"))
        // Picking a row fills area, district and city block, and loads the district and ward lists
        // from the server.
        pickZipAddress("1500001", "1500001 Shibuya Ebisu")
        assertEquals(listOf("Tokyo", "Shibuya", "Ebisu"), listOf("tv_area", "tv_district", "tv_city_block").map { text(it) })
        assertTrue(screen.server.calls.containsAll(listOf("districts", "wards")))
    }

    @Test
    fun pickersApplyTheChoiceAndClearWhatNoLongerFits() {
        screen.tap("btn_signup")
        pickZipAddress("1500001", "1500001 Shibuya Ebisu")
        // Choosing another district clears the city block and the zip code. Further down, choosing
        // another area clears district and city block the same way.
        screen.tap("tv_district")
        screen.tap("Chiyoda")
        assertEquals(listOf("Chiyoda", null, null), listOf("tv_district", "tv_city_block", "et_zipcode").map { text(it) })
        screen.tap("tv_city_block")
        screen.tap("Kanda")
        assertText("Kanda", "tv_city_block")
        screen.tap("tv_area")
        screen.tap("Osaka")
        assertEquals(listOf("Osaka", null, null), listOf("tv_area", "tv_district", "tv_city_block").map { text(it) })
    }

    @Test
    fun signUpChecksEachFieldAndSendsNothingUntilValid() {
        // The first tap opens the form and the second submits it empty, which must raise the name
        // and terms toasts and send nothing.
        screen.tap("btn_signup")
        screen.tap("btn_signup")
        assertTrue(ShadowToast.showedToast(string(R.string.your_name_is_required)))
        assertTrue(ShadowToast.showedToast(string(R.string.your_term_is_required)))
        assertFalse(screen.server.calls.contains("register"))
        // fillForm taps btn_signup first, which here is one more submit, refused for the missing
        // name.
        fillForm("demo@shop.test")
        (screen.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).let { shadowOf(it).setActiveNetworkInfo(null) }
        screen.tap("cb_term")
        screen.tap("btn_signup")
        assertEquals(string(R.string.check_your_internet), ShadowToast.getTextOfLatestToast())
        (screen.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).let {
            shadowOf(it).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED))
        }
        // This e-mail is among the seeded accounts, so register answers status 3 and its message
        // shows in a dialog.
        screen.tap("btn_signup")
        assertTrue(dialogText().contains("This e-mail is already registered."))
        screen.tap("OK")
        // Picking district and city block by hand clears the zip code. The zip address picked
        // after them must win, leaving both ids empty and only the names in the view model.
        screen.tap("tv_district")
        screen.tap("Chiyoda")
        screen.tap("tv_city_block")
        screen.tap("Kanda")
        pickZipAddress("1500001", "1500001 Shibuya Ebisu")
        screen.type("et_email", "hana@shop.test")
        screen.tap("btn_signup")
        assertEquals("activation code", destination())
        val registration = (destinationFragment() as AuthenCodeInputFragment).viewModel
        assertEquals(listOf("", "", "Shibuya, Ebisu"), listOf(registration.districtId, registration.wardId, registration.zipCodeAddress))
        // The new id is u plus accounts.size + 1, so u4 means three accounts existed before it.
        val args = screen.activity.mainNavController.currentBackStackEntry?.arguments!!
        assertEquals("hana@shop.test", args.getString("userEmail"))
        assertEquals("u4", args.getString("userId"))
    }

    @Test
    fun termsSentenceLinksTheTermsAndThePolicy() {
        screen.tap("btn_signup")
        screen.tap("Terms and Conditions")
        assertTrue(shown(string(R.string.terms_content)))
        screen.back()
        screen.tap("Privacy Policy")
        assertTrue(shown(string(R.string.privacy_content)))
    }

    @Test
    @Config(qualifiers = "ja")
    fun japaneseTermsSentenceLinksItsWords() {
        // The ja qualifier must set AppSingleton.lang, and the terms sentence then links its
        // Japanese words.
        assertEquals("ja", AppSingleton.lang)
        screen.tap("btn_signup")
        screen.tap("規約")
        assertTrue(shown(string(R.string.terms_content)))
        screen.back()
        screen.tap("プライバシーポリシー")
        assertTrue(shown(string(R.string.privacy_content)))
    }

    @Test
    fun codeScreenActivatesTheAccountAndOpensHome() {
        fillForm("hana@shop.test")
        screen.tap("cb_term")
        screen.tap("btn_signup")
        enterShortThenWrongCode("u4")
        assertEquals(null, text("edit_number_six"))
        screen.back()
        // register issued a code moments ago and resendWaitMillis is 30 seconds, so send_code
        // answers status 4 and the try-again dialog shows.
        screen.tap("Resend code")
        assertTrue(dialogText().contains(string(R.string.key_try_again)))
        screen.back()
        // With no wait a new code is issued, and codes keeps only the newest one, which typeCode
        // enters.
        screen.server.resendWaitMillis = 0
        screen.tap("Resend code")
        assertTrue(dialogText().contains(string(R.string.key_please_check_activation_code)))
        screen.back()
        typeCode(screen.server.codes.getValue("u4"))
        assertEquals("home", destination())
        // Only the server's login fills sessions, so the app must have logged in after activating
        // the account.
        assertTrue(screen.server.sessions.containsValue("u4"))
    }

    @Test
    fun codeScreenLoginAnswersShowTheirDialogs() {
        // Opens the code screen for u2 directly, so login answers can be posted to its view model
        // by hand.
        screen.activity.mainNavController.navigate(R.id.register_graph)
        screen.activity.mainNavController.navigate(R.id.action_accountInputFragment_to_authenCodeInputFragment,
            android.os.Bundle().apply { putString("userId", "u2"); putString("userEmail", "new@shop.test") })
        screen.idle()
        val fragment = destinationFragment() as AuthenCodeInputFragment
        // Statuses 2 and 4 each show their text in ERROR_DIALOG, which is dismissed before the
        // next status is posted.
        for ((status, text) in listOf(2 to string(R.string.string_can_not_connect_to_server), 4 to string(R.string.key_wait_to_send))) {
            fragment.loginViewModel.loginStatus.value = com.torraro.shopping.core.Event(com.torraro.shopping.core.data.model.LoginResponse(status, null, null))
            screen.idle()
            assertTrue(dialogText().contains(text))
            (fragment.childFragmentManager.findFragmentByTag("ERROR_DIALOG") as BaseWhiteDialog).dismiss()
            screen.idle()
        }
        // An error event, even one with an empty message, shows the can't-connect text and leaves
        // the user on the code screen.
        fragment.loginViewModel.loginError.value = com.torraro.shopping.core.Event("")
        screen.idle()
        assertTrue(dialogText().contains(string(R.string.string_can_not_connect_to_server)))
        assertEquals("activation code", destination())
    }
}
