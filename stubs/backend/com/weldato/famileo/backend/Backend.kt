// Stand-in for the app's backend server, which can't be had here: an HTTP server on localhost (the
// JDK's HttpServer) that keeps its state in memory and answers the endpoints the app calls under
// api/, as the app's own code expects them. Users and pads are made through its setup calls
// (addUser, addPad), never hard-coded. The app is pointed at it with the system property
// korian.baseUrl (see start).
package com.weldato.famileo.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID

object Backend {

    class User(val email: String, val password: String, val account: JsonObject) {
        val salt: String = UUID.randomUUID().toString().replace("-", "").take(16)
        val passwordHash: String = stretch(password, salt)
        val id: Long get() = account["user_id"].asLong
        var resetMailSent = false
    }

    class Call(val exchange: HttpExchange, val path: String, val query: Map<String, String>, val body: String, var user: User?) {
        val method: String get() = exchange.requestMethod
        fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
        fun json(): JsonObject = JsonParser.parseString(body.ifEmpty { "{}" }).asJsonObject

        /** A part of a multipart/form-data body: its file name (for a file part) and its content as text. */
        class Part(val filename: String?, val content: String)

        fun multipart(): Map<String, Part> {
            val boundary = header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
            if (boundary.isNullOrEmpty()) return emptyMap()
            return body.split("--$boundary").mapNotNull { chunk ->
                val head = chunk.substringBefore("\r\n\r\n", "")
                val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
                val filename = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                name to Part(filename, chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n"))
            }.toMap()
        }

        /**
         * The parts by name; a file part holds its file name (its content is not kept). Values the
         * app sends as JSON (numbers) come as their text.
         */
        fun parts(): Map<String, String> = multipart().mapValues { (_, part) -> part.filename ?: part.content }
    }

    /** A JSON reply, or the [content] of another type when it is given (its Content-Type in [headers]). */
    class Reply(val status: Int, val body: JsonElement, val headers: Map<String, String> = emptyMap(), val content: ByteArray? = null)

    private class Route(val method: String, val pattern: Regex, val public: Boolean, val handle: (Call, List<String>) -> Reply)

    val users = mutableListOf<User>()
    val pads = mutableMapOf<Long, JsonObject>()
    /** The pads each user belongs to, by user id. */
    val memberships = mutableMapOf<Long, MutableList<Long>>()
    /** Registered push tokens and the ARN given for each. */
    val devices = mutableMapOf<String, String>()
    private val sessions = mutableMapOf<String, User>()
    private val routes = mutableListOf<Route>()
    private var server: HttpServer? = null
    private var nextId = 100L

    /** Starts the server once per process and points the app at it; returns its base URL. */
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also {
            it.createContext("/") { exchange -> serve(exchange) }
            it.start()
            server = it
            registerRoutes()
        }
        val url = "http://127.0.0.1:${running.address.port}/"
        System.setProperty("korian.baseUrl", url)
        return url
    }

    /** Forgets every user, pad, session and device. */
    @Synchronized
    fun reset() {
        users.clear(); pads.clear(); memberships.clear(); devices.clear(); sessions.clear(); Pad.gazettes.clear(); Pad.formulas.clear()
        SignUp.reset(); Params.reset(); Payment.reset()
    }

    fun newId() = nextId++

    @Synchronized
    fun addUser(email: String, password: String, firstname: String, lastname: String, country: String = "FR"): User {
        val account = JsonObject().apply {
            addProperty("id", newId()); addProperty("user_id", newId()); addProperty("username", email)
            addProperty("email", email); addProperty("firstname", firstname); addProperty("lastname", lastname)
            addProperty("country", country)
            addProperty("referral_code", "REF${users.size + 1}"); add("children", JsonArray())
        }
        return User(email, password, account).also { users += it }
    }

    /** A family (pad) that [members] belong to, the first of them being its subscription's manager. */
    @Synchronized
    fun addPad(name: String, vararg members: User, fields: Map<String, Any> = emptyMap()): JsonObject {
        val id = newId()
        val pad = JsonObject().apply {
            addProperty("pad_id", id); addProperty("pad_name", name); addProperty("family_code", "CODE$id")
            addProperty("duplicate_post_enabled", 1)
            members.firstOrNull()?.let { manager ->
                addProperty("manager_name", manager.account["firstname"].asString)
                add("subscription", JsonObject().apply { addProperty("manager_user_id", manager.id) })
            }
            fields.forEach { (key, value) -> add(key, Gson().toJsonTree(value)) }
        }
        pads[id] = pad
        members.forEach { memberships.getOrPut(it.id) { mutableListOf() } += id }
        return pad
    }

    fun padsOf(user: User): List<JsonObject> = memberships[user.id].orEmpty().mapNotNull { pads[it] }

    /** Adds an endpoint; [public] ones need no session. Handlers get the path's groups. */
    fun route(method: String, path: String, public: Boolean = false, handle: (Call, List<String>) -> Reply) {
        routes += Route(method, Regex(path), public, handle)
    }

    fun ok(body: JsonElement = JsonObject()) = Reply(200, body)

    fun ok(vararg fields: Pair<String, Any?>) = Reply(200, Gson().toJsonTree(fields.toMap()))

    fun page(html: String) = file("text/html; charset=utf-8", html.toByteArray())

    fun file(type: String, content: ByteArray) = Reply(200, JsonObject(), mapOf("Content-Type" to type), content)

    fun error(status: Int, code: Int = status, message: String = "error") =
        Reply(status, JsonObject().apply { addProperty("code", code); addProperty("msg", message) })

    private fun serve(exchange: HttpExchange) {
        val reply = try {
            synchronized(this) { dispatch(exchange) }
        } catch (e: Exception) {
            e.printStackTrace()
            error(500, message = e.toString())
        }
        val bytes = reply.content ?: reply.body.toString().toByteArray()
        if (reply.content == null) exchange.responseHeaders.add("Content-Type", "application/json")
        reply.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(exchange: HttpExchange): Reply {
        val uri = exchange.requestURI
        val query = uri.rawQuery.orEmpty().split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        // Every API call of the app carries its locale parameter and its Application-* headers. Web
        // pages and images (routes starting with "/") are outside api/.
        val api = uri.path.startsWith("/api/")
        if (api && (query["lang"] == null || exchange.requestHeaders.getFirst("Application-OS") != "android")) {
            return error(400, message = "missing locale or application headers")
        }
        val call = Call(exchange, if (api) uri.path.removePrefix("/api/") else uri.path, query, exchange.requestBody.readBytes().decodeToString(), null)
        val headers = mutableMapOf<String, String>()
        call.user = sessionUser(call) ?: wsseUser(call)?.also { headers["Set-Cookie"] = newSession(it) }
        for (route in routes) {
            val match = route.pattern.matchEntire(call.path) ?: continue
            if (route.method != call.method) continue
            if (!route.public && call.user == null) return error(401, message = "session expired")
            val reply = route.handle(call, match.groupValues.drop(1))
            return Reply(reply.status, reply.body, reply.headers + headers, reply.content)
        }
        return error(404, message = "no such endpoint")
    }

    private fun sessionUser(call: Call): User? = call.header("Cookie")?.split(";")
        ?.map { it.trim() }?.firstOrNull { it.startsWith("SESSION=") }?.let { sessions[it.removePrefix("SESSION=")] }

    fun newSession(user: User): String {
        val token = UUID.randomUUID().toString()
        sessions[token] = user
        return "SESSION=$token; Path=/; HttpOnly"
    }

    fun endSession(call: Call) {
        sessions.values.removeIf { it == call.user }
    }

    /** The user whose X-WSSE header checks out: digest = Base64(SHA-1(nonce + created + stretched password)). */
    fun wsseUser(call: Call): User? {
        val header = call.header("X-WSSE") ?: return null
        val fields = Regex("(\\w+)=\"([^\"]*)\"").findAll(header).associate { it.groupValues[1] to it.groupValues[2] }
        val user = users.firstOrNull { it.email == fields["Username"] } ?: return null
        // The server reads the creation date as ISO 8601 in ASCII digits; a token it can't read is refused.
        if (fields["Created"]?.matches(Regex("[0-9]{4}-[0-9]{2}-[0-9]{2}T[0-9]{2}:[0-9]{2}:[0-9]{2}[+-][0-9]{4}")) != true) return null
        val nonce = String(Base64.getDecoder().decode(fields["Nonce"].orEmpty()))
        val digest = Base64.getEncoder().encodeToString(
            MessageDigest.getInstance("SHA-1").digest((nonce + fields["Created"] + user.passwordHash).toByteArray()))
        return user.takeIf { digest == fields["PasswordDigest"] }
    }

    fun stretch(password: String, salt: String): String {
        val salted = "$password{$salt}".toByteArray()
        val sha512 = MessageDigest.getInstance("SHA-512")
        var value = sha512.digest(salted)
        repeat(4999) { value = sha512.digest(value + salted) }
        return Base64.getEncoder().encodeToString(value)
    }

    private fun registerRoutes() {
        Account.register()
        SignUp.register()
        Wall.register()
        Family.register()
        Params.register()
        Pad.register()
        Gallery.register()
        Payment.register()
    }
}
