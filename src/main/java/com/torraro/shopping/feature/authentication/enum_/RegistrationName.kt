package com.torraro.shopping.feature.authentication.enum_

/** The names the server's registration list gives its fields. */
enum class RegistrationName(val keyName: String) {
    EMAIL("email"),
    PASSWORD("password"),
    FULL_NAME("full_name"),
    PHONE_NUMBER("phone_number"),
    ZIPCODE("zipcode"),
    AREA_ID("area_id"),
    DISTRICT_ID("district_id"),
    WARD_ID("ward_id"),
    ADDRESS("address"),
}
