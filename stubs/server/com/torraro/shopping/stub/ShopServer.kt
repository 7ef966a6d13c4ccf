// Stand-in for the shop's server, which can't be had here: a small working HTTP server on loopback
// (the JDK's com.sun.net.httpserver with Gson) answering every call of the app's ShopApi. It keeps
// its state in memory, seeded from stubs/server/shop-data.json. A code a real server would e-mail
// is printed on its log and kept in codes.
package com.torraro.shopping.stub

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import kotlin.random.Random

/**
 * Answers each request by routing its trimmed path through handle. Query and form-body parameters
 * are merged into one map, and the whole call runs while holding a lock on the server object. A
 * null answer or a thrown exception becomes a 404 "Not found"; any other answer is sent as JSON
 * with status 200. Seeded passwords are replaced by SHA-256 hashes when the server is built. Most
 * state hangs off the sessions map, which links a device id to the logged-in account id: cart,
 * addresses and default_address all read it, and login and logout set and clear it. The
 * forgot-password flow has a fixed order: send_code issues a code, verify_code adds the account to
 * verified, and change_password succeeds only once for each verification, because it removes the
 * account from that set.
 */
class ShopServer(dataFile: File = File("stubs/server/shop-data.json")) {
    val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    /** The paths of the calls received, in order. */
    val calls = mutableListOf<String>()
    /** The last code issued for each account id. */
    val codes = mutableMapOf<String, String>()
    private val codeTimes = mutableMapOf<String, Long>()
    /** The accounts whose forgot-password code was accepted. */
    val verified = mutableSetOf<String>()
    /** Device id to the logged-in account id. */
    val sessions = mutableMapOf<String, String>()
    val devices = mutableSetOf<String>()
    /** How long after a code another may be asked for. */
    var resendWaitMillis = 30_000L
    private val gson = Gson()

    private val accounts get() = data["accounts"].asJsonArray.map { it.asJsonObject }
    val settings: JsonObject get() = data["settings"].asJsonObject

    init {
        for (account in accounts) account.addProperty("passwordHash", sha256(account.remove("password").asString))
        server.createContext("/") { exchange ->
            val answer = try {
                synchronized(this) {
                    calls.add(exchange.requestURI.path.trim('/'))
                    handle(exchange.requestURI.path.trim('/'), params(exchange))
                }
            } catch (e: Exception) {
                println("[shop server] ${exchange.requestURI.path} failed: $e")
                null
            }
            val body = (if (answer == null) "Not found" else gson.toJson(answer)).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(if (answer == null) 404 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun params(exchange: HttpExchange): Map<String, String> {
        val text = (exchange.requestURI.rawQuery ?: "") + "&" + exchange.requestBody.readBytes().decodeToString()
        return text.split('&').filter { '=' in it }.associate {
            val (key, value) = it.split('=', limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
    }

    private fun handle(path: String, p: Map<String, String>): JsonElement? = when (path) {
        "login" -> login(p)
        "logout" -> status(if (sessions.remove(p["deviceId"]) != null) 1 else 3, "Logged out.")
        "app_setting" -> JsonObject().apply {
            addProperty("forceUpdate", settings["forceUpdate"].asString)
            addProperty("message", settings["forceUpdateMessage"].asString)
            addProperty("encryptKey", settings["encryptKey"].asString)
        }
        "registration_list" -> data["registration"].deepCopy().asJsonObject.apply {
            add("listArea", JsonArray().apply {
                areas().forEach { add(JsonObject().apply { add("areaId", it["areaId"]); add("name", it["name"]) }) }
            })
        }
        "districts" -> JsonArray().apply {
            areas().filter { it["areaId"].asString == p["areaId"] }.flatMap { it["districts"].asJsonArray }
                .forEach { d -> add(d.asJsonObject.deepCopy().apply { remove("wards") }) }
        }
        "wards" -> JsonArray().apply {
            areas().flatMap { it["districts"].asJsonArray }.map { it.asJsonObject }
                .filter { it["districtId"].asString == p["districtId"] }.forEach { addAll(it["wards"].asJsonArray) }
        }
        "zipcode" -> JsonObject().apply {
            add("address", JsonArray().apply {
                data["zipCodes"].asJsonArray.filter { it.asJsonObject["zipCode"].asString == p["zipCode"]?.replace("-", "") }
                    .forEach { add(it) }
            })
        }
        "register" -> register(p)
        "activate" -> checkCode(p) { it.addProperty("status", "active"); status(1, "Your account is activated.") }
        "send_code" -> sendCode(p["mbcId"] ?: "")
        "verify_code" -> checkCode(p) { verified.add(it["id"].asString); status(1, "Code accepted. Enter your new password.") }
        "change_password" -> changePassword(p)
        "top_page" -> JsonParser.parseString(data["topPage"].toString().replace("{server}", url))
        "menu" -> data["menu"]
        "cart" -> data["cart"].deepCopy().asJsonObject.apply {
            // The seeded cart is its owner's; any other device's, a guest's too, is empty.
            if (remove("owner").asString != sessions[p["deviceId"]]) {
                add("items", JsonArray())
                addProperty("discount", 0)
            }
            add("address", userAddresses(p["deviceId"]).firstOrNull { it["default"].asInt == 1 })
        }
        "device_id" -> status(1, "Device registered.").also { devices.add(p["deviceId"].orEmpty()) }
        "default_address" -> defaultAddress(p)
        "conversations", "contacts" -> data[path]
        else -> null
    }

    private fun areas() = data["areas"].asJsonArray.map { it.asJsonObject }

    private fun status(status: Int, message: String) = JsonObject().apply {
        addProperty("status", status)
        addProperty("message", message)
    }

    private fun account(mbcId: String) = accounts.firstOrNull { it["id"].asString == mbcId || it["email"].asString == mbcId }

    /** Statuses: 1 success, 3 wrong e-mail, password or Facebook id, 5 not activated, 6 expired. */
    private fun login(p: Map<String, String>): JsonObject {
        val fbId = p["fbId"].orEmpty()
        val account = if (fbId.isNotEmpty()) accounts.firstOrNull { it["fbId"]?.asString == fbId }
        else accounts.firstOrNull { it["email"].asString == p["email"] && it["passwordHash"].asString == decode(p["password"].orEmpty()) }
        val answer = when (account?.get("status")?.asString) {
            null -> status(3, if (fbId.isNotEmpty()) "No account is linked to this Facebook user." else "Incorrect e-mail or password.")
            "inactive" -> status(5, "Your account is not activated yet. Enter the code we sent you.")
            "expired" -> status(6, "Your account has expired. Please reactivate it.")
            else -> status(1, "Welcome, ${account["name"].asString}.").apply {
                sessions[p["deviceId"].orEmpty()] = account["id"].asString
                add("addresses", JsonArray().apply { userAddresses(p["deviceId"]).forEach { add(it) } })
            }
        }
        return answer.apply { addProperty("androidVersionCode", settings["androidVersionCode"].asString) }
    }

    private fun register(p: Map<String, String>): JsonObject {
        if (account(p["email"].orEmpty()) != null) return status(3, "This e-mail is already registered.")
        val id = "u${accounts.size + 1}"
        data["accounts"].asJsonArray.add(JsonObject().apply {
            addProperty("id", id)
            addProperty("email", p["email"])
            addProperty("passwordHash", decode(p["password"].orEmpty()))
            addProperty("name", p["name"])
            addProperty("status", "inactive")
        })
        issueCode(account(id)!!)
        return status(1, "Account created.").apply {
            addProperty("id", id)
            addProperty("email", p["email"])
        }
    }

    /** Issues a new code unless one was issued less than resendWaitMillis ago (status 4). */
    private fun sendCode(mbcId: String): JsonObject {
        val account = account(mbcId) ?: return status(3, "No account has this e-mail.")
        val last = codeTimes[account["id"].asString]
        if (last != null && System.currentTimeMillis() - last < resendWaitMillis) {
            return status(4, "A code was sent a moment ago. Please wait before asking again.")
        }
        issueCode(account)
        return status(1, "We sent a code to ${account["email"].asString}.")
    }

    private fun issueCode(account: JsonObject) {
        val code = "%06d".format(Random.nextInt(1_000_000))
        codes[account["id"].asString] = code
        codeTimes[account["id"].asString] = System.currentTimeMillis()
        println("[shop server] code for ${account["email"].asString}: $code")
    }

    private fun checkCode(p: Map<String, String>, accept: (JsonObject) -> JsonObject): JsonObject {
        val account = account(p["mbcId"].orEmpty()) ?: return status(3, "No account has this e-mail.")
        return if (codes[account["id"].asString] == p["code"]) accept(account) else status(3, "The code is incorrect.")
    }

    private fun changePassword(p: Map<String, String>): JsonObject {
        val account = account(p["mbcId"].orEmpty())
        if (account == null || !verified.remove(account["id"].asString)) return status(3, "Please verify the code first.")
        account.addProperty("passwordHash", decode(p["password"].orEmpty()))
        return status(1, "Your password is changed.")
    }

    private fun userAddresses(deviceId: String?) =
        data["addresses"].asJsonArray.map { it.asJsonObject }.filter { it["owner"].asString == sessions[deviceId] }

    private fun defaultAddress(p: Map<String, String>): JsonObject {
        val addresses = userAddresses(p["deviceId"])
        if (sessions[p["deviceId"]] == null) return status(3, "Please log in first.")
        if (addresses.none { it["addId"].asString == p["addId"] }) return status(3, "This address is not yours.")
        addresses.forEach { it.addProperty("default", if (it["addId"].asString == p["addId"]) 1 else 0) }
        return status(1, "The default address is changed.")
    }

    /** Reverses the app's encoding: Base64, then XOR with the key. */
    fun decode(encoded: String): String {
        val key = settings["encryptKey"].asString.toByteArray()
        val bytes = try { Base64.getDecoder().decode(encoded) } catch (e: IllegalArgumentException) { return "" }
        return ByteArray(bytes.size) { (bytes[it].toInt() xor key[it % key.size].toInt()).toByte() }.decodeToString()
    }

    private fun sha256(text: String) =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
