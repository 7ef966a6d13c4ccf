/*
 * Runs checks under Robolectric without starting a screen. They cover the password and zip-code
 * rules, price formatting, password-hash encoding against ShopServer's decode, and one-time Event
 * delivery.
 */
package com.torraro.shopping

import androidx.lifecycle.MutableLiveData
import com.torraro.shopping.core.Event
import com.torraro.shopping.core.EventObserver
import com.torraro.shopping.core.base.BaseFragment
import com.torraro.shopping.core.util.Base64Encoder
import com.torraro.shopping.core.util.StringUtils
import com.torraro.shopping.stub.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the screens rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Test
    fun passwordsNeedSixCharactersWithALetterAndADigit() {
        assertTrue(StringUtils.isPassValid("abc123"))
        // These are rejected in turn: too short, no digit, no letter, and containing a space.
        assertFalse(listOf("ab12", "abcdefg", "1234567", "abc 123").any { StringUtils.isPassValid(it) })
    }

    @Test
    fun pricesGroupThousandsAndKeepDecimalsOnlyWhenAsked() {
        // Without a second argument the decimals are rounded away. With -1 they stay only when
        // nonzero, so 80.0 gives 80.
        assertEquals("1,235", StringUtils.convertPriceFromDouble(1234.5))
        assertEquals("1,234.5", StringUtils.convertPriceFromDouble(1234.5, -1))
        assertEquals("80", StringUtils.convertPriceFromDouble(80.0, -1))
    }

    @Test
    fun encodedPasswordHashDecodesWithTheSameKeyOnly() {
        val server = ShopServer()
        val key = server.settings["encryptKey"].asString
        val hash = StringUtils.stringSHA256Hash("abc12345")
        // SHA-256 gives 32 bytes, and at two hex digits each that makes 64 characters.
        assertEquals(64, hash.length)
        // decode undoes the Base64 and then XORs with encryptKey, so only the same key gives the
        // hash back.
        assertEquals(hash, server.decode(Base64Encoder.base64Encoder(hash, key)))
        assertFalse(hash == server.decode(Base64Encoder.base64Encoder(hash, "other-key")))
    }

    @Test
    fun fieldChecks() {
        // BaseFragment is built directly, never attached, just to reach its checks.
        val checks = BaseFragment()
        assertTrue(checks.isValidZipCode("150-0001") && checks.isValidZipCode("1500001"))
        assertFalse(checks.isValidZipCode("15000") || checks.isValidZipCode("15a0001"))
        // An area plus the zip-code names is enough, as is an area with district and ward ids. A
        // missing area or a missing ward fails.
        assertTrue(checks.isValidAreaDistrictWard("13", "", "", "Shibuya", "Ebisu"))
        assertTrue(checks.isValidAreaDistrictWard("13", "13113", "1311302", "", ""))
        assertFalse(checks.isValidAreaDistrictWard("", "13113", "1311302", "", ""))
        assertFalse(checks.isValidAreaDistrictWard("13", "13113", "", "", ""))
        assertTrue(checks.isValidEmail("hana@shop.test") && !checks.isValidEmail("hana@"))
    }

    @Test
    fun eventsAreHandledOnce() {
        val seen = mutableListOf<String>()
        val data = MutableLiveData<Event<String>>()
        // Both observers see the same Event, but only the first gets its content. peekContent
        // still returns it afterwards.
        data.observeForever(EventObserver { seen.add(it) })
        data.observeForever(EventObserver { seen.add("again $it") })
        data.value = Event("a")
        assertEquals(listOf("a"), seen)
        assertEquals("a", data.value!!.peekContent())
    }
}
