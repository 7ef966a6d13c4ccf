/*
 * Gson models for the lists that ShopApi's districts and wards calls return; each pairs an id with
 * a display name.
 */
package com.torraro.shopping.core.data.source.local.entity.address

import com.google.gson.annotations.SerializedName

data class AddressDistrict(
    @SerializedName("districtId") val districtId: String?,
    @SerializedName("districtName") val districtName: String?,
)

data class AddressWard(
    @SerializedName("wardId") val wardId: String?,
    @SerializedName("wardName") val wardName: String?,
)
