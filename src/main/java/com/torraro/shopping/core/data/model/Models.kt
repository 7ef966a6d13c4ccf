/*
 * Gson maps the server's JSON onto these classes by each @SerializedName key rather than the
 * Kotlin name, as with errMsg. Gson builds them without running the constructor, so a missing key
 * leaves the field null, or 0 or false for primitives, and Kotlin defaults such as addresses =
 * null are not applied. The Parcelable ones can travel in a Bundle.
 */
package com.torraro.shopping.core.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torraro.shopping.core.data.source.local.entity.Address
import com.torraro.shopping.core.data.source.local.entity.Product
import com.torraro.shopping.feature.authentication.model.RegistrationArea
import com.torraro.shopping.feature.authentication.model.RegistrationItem
import kotlinx.android.parcel.Parcelize

/**
 * The server's answer to a login: status 1 is success, the others are StatusAuthen's types.
 */
data class LoginResponse(
    @SerializedName("status") val status: Int?,
    @SerializedName("message") val errMsg: String?,
    @SerializedName("androidVersionCode") val androidVersionCode: String?,
    @SerializedName("addresses") val addresses: List<Address>? = null,
) {
    /**
     * True whenever the JSON carried a status, whatever its value; a body without one gives false.
     */
    val dataValid: Boolean
        get() = status != null

    fun isSuccess(): Int? = status
}

/** A plain answer: status 1 is success, message says why not. */
data class StatusResponse(
    @SerializedName("status") val status: Int,
    @SerializedName("message") val message: String?,
)

data class AppSettingResponse(
    @SerializedName("forceUpdate") val forceUpdate: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("encryptKey") val encryptKey: String?,
)

/**
 * The choice lists for registration; each is null when the server omits it.
 */
data class ListRegistrationResponse(
    @SerializedName("listProfile") val listProfile: List<RegistrationItem>?,
    @SerializedName("listAddress") val listAddress: List<RegistrationItem>?,
    @SerializedName("listArea") val listArea: List<RegistrationArea>?,
)

/**
 * A zip-code lookup can answer several candidate addresses, or null when the key is absent.
 */
data class ZipCodeResponse(@SerializedName("address") val address: List<Address>?)

data class RegisterResponse(
    @SerializedName("status") val status: Int,
    @SerializedName("message") val message: String?,
    @SerializedName("id") val id: String?,
    @SerializedName("email") val email: String?,
)

/**
 * Parcelable so they can be passed in a Bundle; AppSingleton holds one answer and an array of
 * conditions.
 */
@Parcelize
data class PostAnswerResponse(@SerializedName("orderId") val orderId: String?) : Parcelable

@Parcelize
data class SaleCondition(@SerializedName("id") val id: String?, @SerializedName("name") val name: String?) : Parcelable

data class MenuItem(
    @SerializedName("type") val type: Int,
    @SerializedName("title") val title: String,
    @SerializedName("url") val url: String?,
)

data class MenuResponse(
    @SerializedName("details") val details: List<MenuItem>,
)

data class Logistics(@SerializedName("isPickUp") val isPickUp: Boolean)

data class CartResponse(
    @SerializedName("items") val items: List<Product>,
    @SerializedName("discount") val discount: Double,
    @SerializedName("fee") val fee: Double,
    @SerializedName("taxRate") val taxRate: Double,
    @SerializedName("currency") val currency: String,
    @SerializedName("logistics") val logistics: Logistics,
    @SerializedName("address") val address: Address?,
)

data class ChatItem(@SerializedName("name") val name: String, @SerializedName("content") val content: String?)
