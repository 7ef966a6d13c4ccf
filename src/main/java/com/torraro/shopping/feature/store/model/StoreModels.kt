/*
 * Defines the store screen's data: Gson maps the server's top-page JSON into these classes through
 * their SerializedName keys. Missing keys leave the nullable fields null. StoreModel is Parcelable
 * so it can travel in a Bundle. Banner and the topping option also carry state set by the app
 * itself.
 */
package com.torraro.shopping.feature.store.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * StoreClickListener compares these numeric types to pick the delivery mode.
 */
enum class DeliveryType(val type: Int) {
    DELIVERY(0),
    TAKE_OUT(1),
}

/**
 * Parcelize generates the Parcelable code, so StoreModel can be passed in a Bundle.
 */
@Parcelize
data class StoreModel(
    @SerializedName("storeLocationId") val storeLocationId: String? = null,
    @SerializedName("storeId") val storeId: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("images") val images: List<String>? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("subName") val subName: String? = null,
    @SerializedName("isSelected") var isSelected: Boolean = false,
) : Parcelable

/**
 * A top-page banner; what a tap opens depends on its type. itemClick is set by the screen.
 */
class Banner(
    @SerializedName("type") val type: String,
    @SerializedName("image") val image: String,
    @SerializedName("contentId") val contentId: String,
    @SerializedName("storeLocationId") val storeLocationId: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("objectName") val objectName: String?,
    @SerializedName("store") val storeModel: StoreModel?,
) {
    /**
     * Transient, so Gson neither reads nor writes it; it is set by the screen after parsing.
     */
    @Transient
    var itemClick: ((Banner) -> Unit)? = null
}

/**
 * The store's own product model, separate from the cart's Product entity.
 */
data class Product(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String?,
    @SerializedName("storeLocationId") val storeLocationId: String?,
    @SerializedName("images") val images: List<String>?,
    @SerializedName("price") val price: Double,
)

/**
 * isChecked is changed by ToppingOptionListener as the user checks options.
 */
data class ProductToppingOptionItem(
    @SerializedName("name") val name: String,
    @SerializedName("price") val price: Double,
    @SerializedName("isChecked") var isChecked: Boolean = false,
)

/**
 * Nullable lists let a response without a section still parse.
 */
data class TopPageResponse(
    @SerializedName("banner") val banner: List<Banner>?,
    @SerializedName("secondBanners") val secondBanners: List<Banner>?,
    @SerializedName("recentStores") val recentStores: List<StoreModel>?,
    @SerializedName("dailyFeatured") val dailyFeatured: List<Product>?,
    @SerializedName("stores") val stores: List<StoreModel>?,
    @SerializedName("logo") val logo: String?,
    @SerializedName("enableDelivery") val enableDelivery: String?,
    @SerializedName("enableTakeout") val enableTakeout: String?,
)
