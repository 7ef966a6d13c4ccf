package com.torraro.shopping

import com.torraro.shopping.start.Screen
import org.junit.After
import com.jrff.jffoods.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A test through MainActivity as the app starts, against the shop server stand-in in-process. */
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {
    lateinit var screen: Screen

    @Before
    fun startApp() {
        screen = Screen()
    }

    @After
    fun stopApp() = screen.stop()

    fun text(name: String) = screen.text(screen.view(name))

    fun assertText(expected: String?, name: String) = assertEquals(expected, text(name))

    fun shown(name: String) = screen.find(name) != null

    fun destination() = screen.activity.mainNavController.currentDestination?.label

    /** The fragment of the current destination. */
    fun destinationFragment() = screen.activity.supportFragmentManager
        .findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.first()

    fun dialogText() = screen.describe().lines().dropWhile { !it.startsWith("-- window") }.joinToString("\n")

    fun string(id: Int, vararg args: Any) = screen.activity.getString(id, *args)

    /** Types the code into the six code fields and continues. */
    fun typeCode(code: String) {
        code.forEachIndexed { i, digit -> screen.type("edit_number_" + listOf("one", "two", "three", "four", "five", "six")[i], "$digit") }
        screen.tap("btn_continue")
    }

    /** On a code screen: one digit moves the focus on and is refused as too short, then a wrong code is refused. */
    fun enterShortThenWrongCode(userId: String) {
        screen.type("edit_number_one", "1")
        assertTrue(screen.view("edit_number_two").isFocused)
        screen.tap("btn_continue")
        assertTrue(dialogText().contains(string(R.string.key_please_input_code)))
        screen.back()
        val code = screen.server.codes.getValue(userId)
        typeCode(if (code == "000000") "111111" else "000000")
        assertTrue(dialogText().contains("The code is incorrect."))
    }
}
