package com.torraro.shopping.feature.authentication.forgotpassword

/** The server's statuses other than success (1). */
enum class StatusAuthen(val type: Int) {
    TIMEOUT(2),
    INCORRECT(3),
    WAIT_TO_SEND(4),
    ACTIVE_ACCOUNT(5),
    REACTIVE_ACCOUNT(6),
}
