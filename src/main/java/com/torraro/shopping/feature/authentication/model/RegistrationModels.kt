package com.torraro.shopping.feature.authentication.model

import com.google.gson.annotations.SerializedName

data class RegistrationArea(
    @SerializedName("areaId") val areaId: String?,
    @SerializedName("name") val name: String?,
)

/** A form field as the server lists it: mandatory is "1" for a required one. */
data class RegistrationItem(
    @SerializedName("name") val name: String?,
    @SerializedName("label") val label: String?,
    @SerializedName("mandatory") val mandatory: String?,
)
