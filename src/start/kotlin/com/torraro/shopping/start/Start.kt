package com.torraro.shopping.start

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start here: MainActivity on Robolectric against the shop server stand-in. Prints the
 * screen, then reads commands on stdin until end of input: tap X, type X TEXT, back, page X N, show,
 * shot FILE; after each it prints the screen again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun run() {
        val screen = Screen()
        println("shop server on ${screen.server.url}")
        print(screen.describe())
        for (line in generateSequence(::readLine)) {
            val words = line.trim().split(" ", limit = 3)
            println("> ${line.trim()}")
            try {
                when (words[0]) {
                    "tap" -> screen.tap(line.trim().removePrefix("tap "))
                    "type" -> screen.type(words[1], words.getOrElse(2) { "" })
                    "back" -> screen.back()
                    "page" -> screen.page(words[1], words[2].toInt())
                    "shot" -> screen.shot(words[1])
                    "show", "" -> {}
                    else -> println("commands: tap X, type X TEXT, back, page X N, show, shot FILE")
                }
            } catch (e: Exception) {
                println("error: ${e.message}")
            }
            print(screen.describe())
        }
        screen.stop()
    }
}
