package com.torraro.shopping.core.util

import android.util.Base64

object Base64Encoder {

    /**
     * XORs the text's bytes with the key, repeated, and encodes the result as Base64; the server
     * reverses it with the same key.
     */
    fun base64Encoder(text: String, key: String): String {
        val keyBytes = key.toByteArray()
        val bytes = text.toByteArray()
        if (keyBytes.isNotEmpty()) {
            for (i in bytes.indices) bytes[i] = (bytes[i].toInt() xor keyBytes[i % keyBytes.size].toInt()).toByte()
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }
}
