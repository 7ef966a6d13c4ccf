/*
 * Wraps one private SharedPreferences file as typed properties. Each getter reads at call time and
 * each setter writes with apply, which saves to disk in the background but is visible to the next
 * read at once; a missing key reads as null.
 */
package com.torraro.shopping.core.data

import android.content.Context

/**
 * The stored login, the server's address and the user's choices, kept in SharedPreferences.
 */
class Preferences(context: Context) {
    private val prefs = context.getSharedPreferences("shopping", Context.MODE_PRIVATE)

    var email: String?
        get() = prefs.getString(KEY_EMAIL, null)
        set(value) = prefs.edit().putString(KEY_EMAIL, value).apply()

    var password: String?
        get() = prefs.getString(KEY_PASSWORD, null)
        set(value) = prefs.edit().putString(KEY_PASSWORD, value).apply()

    var fbId: String?
        get() = prefs.getString(KEY_FB_ID, null)
        set(value) = prefs.edit().putString(KEY_FB_ID, value).apply()

    /**
     * An Int cannot be stored as null, so the key's presence stands for a value: null removes the
     * key, and a stored 0 reads back as 0.
     */
    var deliveryType: Int?
        get() = if (prefs.contains(KEY_DELIVERY_TYPE)) prefs.getInt(KEY_DELIVERY_TYPE, 0) else null
        set(value) = prefs.edit().apply { if (value == null) remove(KEY_DELIVERY_TYPE) else putInt(KEY_DELIVERY_TYPE, value) }.apply()

    /** The server's address; the string resource server_url when none is set. */
    val serverUrl: String?
        get() = prefs.getString(KEY_SERVER_URL, null)

    fun getEncryptKey(): String? = prefs.getString(KEY_ENCRYPT_KEY, null)

    fun setEncryptKey(key: String?) = prefs.edit().putString(KEY_ENCRYPT_KEY, key).apply()

    /**
     * Removes only the three login keys in one edit; the server address, delivery type and
     * encryption key stay.
     */
    fun clearLogin() = prefs.edit().remove(KEY_EMAIL).remove(KEY_PASSWORD).remove(KEY_FB_ID).apply()

    companion object {
        const val KEY_SERVER_URL = "server_url"
        private const val KEY_EMAIL = "email"
        private const val KEY_PASSWORD = "password"
        private const val KEY_FB_ID = "fb_id"
        private const val KEY_DELIVERY_TYPE = "delivery_type"
        private const val KEY_ENCRYPT_KEY = "encrypt_key"
    }
}
