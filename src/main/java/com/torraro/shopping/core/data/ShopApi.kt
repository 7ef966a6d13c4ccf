/*
 * Declares the server's endpoints as Retrofit suspend functions, and DataRepository builds their
 * implementation. POST calls send form-encoded fields, GET calls send query parameters, and Gson
 * turns each JSON answer into the declared return type. Paths are relative, so they resolve
 * against the base address fixed when the api is first used. An HTTP error status is thrown as an
 * HttpException, whose error body DataRepository.message turns into text.
 */
package com.torraro.shopping.core.data

import com.torraro.shopping.core.data.model.AppSettingResponse
import com.torraro.shopping.core.data.model.CartResponse
import com.torraro.shopping.core.data.model.ChatItem
import com.torraro.shopping.core.data.model.ListRegistrationResponse
import com.torraro.shopping.core.data.model.LoginResponse
import com.torraro.shopping.core.data.model.MenuResponse
import com.torraro.shopping.core.data.model.RegisterResponse
import com.torraro.shopping.core.data.model.StatusResponse
import com.torraro.shopping.core.data.model.ZipCodeResponse
import com.torraro.shopping.core.data.source.local.entity.address.AddressDistrict
import com.torraro.shopping.core.data.source.local.entity.address.AddressWard
import com.torraro.shopping.feature.store.model.TopPageResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The shop server's calls. The session is the user id that login answers with, sent as userId.
 */
interface ShopApi {
    @FormUrlEncoded
    @POST("login")
    suspend fun login(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("fbId") fbId: String?,
        @Field("deviceId") deviceId: String,
    ): LoginResponse

    @POST("logout")
    @FormUrlEncoded
    suspend fun logout(@Field("deviceId") deviceId: String): StatusResponse

    @GET("app_setting")
    suspend fun appSetting(): AppSettingResponse

    @GET("registration_list")
    suspend fun registrationList(): ListRegistrationResponse

    /**
     * Addresses are fetched level by level: an areaId lists its districts, and a chosen districtId
     * lists its wards.
     */
    @GET("districts")
    suspend fun districts(@Query("areaId") areaId: String): List<AddressDistrict>

    @GET("wards")
    suspend fun wards(@Query("districtId") districtId: String): List<AddressWard>

    @GET("zipcode")
    suspend fun zipCode(@Query("zipCode") zipCode: String): ZipCodeResponse

    /**
     * Each map entry becomes one form field named by its key, so the keys must be the server's own
     * field names.
     */
    @FormUrlEncoded
    @POST("register")
    suspend fun register(@retrofit2.http.FieldMap fields: Map<String, String>): RegisterResponse

    @FormUrlEncoded
    @POST("activate")
    suspend fun activate(@Field("mbcId") mbcId: String, @Field("code") code: String): StatusResponse

    @FormUrlEncoded
    @POST("send_code")
    suspend fun sendCode(@Field("mbcId") mbcId: String): StatusResponse

    @FormUrlEncoded
    @POST("verify_code")
    suspend fun verifyCode(@Field("mbcId") mbcId: String, @Field("code") code: String): StatusResponse

    @FormUrlEncoded
    @POST("change_password")
    suspend fun changePassword(@Field("mbcId") mbcId: String, @Field("password") password: String): StatusResponse

    @GET("top_page")
    suspend fun topPage(): TopPageResponse

    @GET("menu")
    suspend fun menu(): MenuResponse

    /**
     * The cart is looked up by the device id given, not by any login field.
     */
    @GET("cart")
    suspend fun cart(@Query("deviceId") deviceId: String): CartResponse

    @FormUrlEncoded
    @POST("device_id")
    suspend fun uploadDeviceId(@Field("deviceId") deviceId: String): StatusResponse

    @FormUrlEncoded
    @POST("default_address")
    suspend fun defaultAddress(@Field("deviceId") deviceId: String, @Field("addId") addId: String): StatusResponse

    /**
     * Both of these answer bare JSON arrays, read as lists of ChatItem.
     */
    @GET("conversations")
    suspend fun conversations(): List<ChatItem>

    @GET("contacts")
    suspend fun contacts(): List<ChatItem>
}
