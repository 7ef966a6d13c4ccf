/*
 * Gson models for an address and a product line. Address's fields are vars that can be changed in
 * place, and clear empties its location fields; Product is immutable and Parcelable.
 */
package com.torraro.shopping.core.data.source.local.entity

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

data class Address(
    @SerializedName("addId") var addId: String?,
    @SerializedName("zipCode") var zipCode: String?,
    @SerializedName("areaId") var areaId: String?,
    @SerializedName("districtId") var districtId: String?,
    @SerializedName("wardId") var wardId: String?,
    @SerializedName("disNamed") var disNamed: String?,
    @SerializedName("wardNamed") var wardNamed: String?,
    @SerializedName("address") var address: String?,
    @SerializedName("isSelected") var isSelected: Boolean = false,
    @SerializedName("default") var default: Int = 0,
) {
    /**
     * Resets the eight location fields to null but keeps isSelected and default, so a cleared
     * address keeps its selection and default flag.
     */
    fun clear() {
        addId = null
        zipCode = null
        areaId = null
        districtId = null
        wardId = null
        disNamed = null
        wardNamed = null
        address = null
    }
}

@Parcelize
data class Product(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("price") val price: Double,
    @SerializedName("quantity") val quantity: Int,
    @SerializedName("storeName") val storeName: String?,
) : Parcelable
