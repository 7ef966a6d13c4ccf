/*
 * Parcelable category record read by Gson, whose enabled flag arrives as a nullable string.
 */
package com.torraro.shopping.feature.categories.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CategoryItem(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("images") val images: List<String>,
    @SerializedName("code") val code: String,
    @SerializedName("isEnable") private val isEnable: String?,
    @SerializedName("default_storelocationid") val defaultStoreLocationId: String?,
) : Parcelable {

    /**
     * Only the exact string "1" enables an item; null or any other value gives false.
     */
    val enable: Boolean
        get() = isEnable == "1"
}
