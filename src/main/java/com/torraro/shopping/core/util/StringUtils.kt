package com.torraro.shopping.core.util

import java.math.RoundingMode
import java.security.MessageDigest
import java.text.DecimalFormat

object StringUtils {

    /**
     * At least six characters, no white space, with a letter and a digit.
     */
    fun isPassValid(pass: String): Boolean =
        pass.length >= 6 && pass.none { it.isWhitespace() } && pass.any { it.isLetter() } && pass.any { it.isDigit() }

    /**
     * The lower-case hex SHA-256 digest of the UTF-8 text.
     */
    fun stringSHA256Hash(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }

    /**
     * Groups thousands; decimals -1 keeps up to two decimals where the price has them, 0 none;
     * halves round up.
     */
    fun convertPriceFromDouble(price: Double, decimals: Int = 0): String =
        DecimalFormat(if (decimals < 0) "#,##0.##" else "#,##0" + (if (decimals > 0) "." + "0".repeat(decimals) else ""))
            .apply { roundingMode = RoundingMode.HALF_UP }
            .format(price)
}
