// Stand-in for the company backend (used by the tests and the start example), not part of the app.
package com.dorvetor.petram.backend

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Test stand-in for the company backend: a JDK HttpServer on a free loopback port that answers the
 * calls of networking.Api from backend.json (beside this file; "{host}" there becomes [url]) and
 * serves the placeholder images beside it under images/. It checks passwords and MFA passcodes,
 * issues tokens, looks up onboarding records and creates accounts, and keeps what the app sends in
 * the public lists below, so tests can read them. Errors are HTTP 4xx with {"type", "detail"}.
 */
class Backend : Closeable {
    class User(val id: String, val username: String, val password: String, val email: String?,
               val firstName: String?, val lastName: String?, val passcode: String?)
    class OnboardingRecord(val id: String, val firstName: String?, val lastName: String, val emailAddress: String?,
                           val dob: String, val employeeId: String)
    data class CompletedTask(val userId: String, val taskId: String)
    data class PushToken(val token: String, val userId: String?)
    data class Event(val name: String, val properties: Map<String, String>, val userId: String?)

    // Request bodies, as Api sends them.
    private class Login(val username: String?, val password: String?, val passcode: String?)
    private class Forgot(val usernameOrEmail: String?)
    private class Lookup(val lastName: String?, val dob: String?, val secret: String?)
    private class Ref(val id: String?)
    private class NewUser(val onboardingUser: Ref?, val username: String?, val password: String?, val email: String?)
    private class AppUser(val username: String?, val password: String?, val email: String?, val firstName: String?,
                          val lastName: String?, val provisionalUser: Lookup?)
    private class EventBody(val name: String?, val properties: Map<String, String>?)
    private class Failure(val status: Int, val type: String, detail: String) : Exception(detail)

    private val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Base URL with its trailing slash, as Petram.host takes it. */
    val url = "http://127.0.0.1:${server.address.port}/"

    val users = CopyOnWriteArrayList<User>()
    val onboardingRecords = CopyOnWriteArrayList<OnboardingRecord>()
    /** Access token → user id. */
    val tokens = ConcurrentHashMap<String, String>()
    val completedTasks = CopyOnWriteArrayList<CompletedTask>()
    val pushTokens = CopyOnWriteArrayList<PushToken>()
    val events = CopyOnWriteArrayList<Event>()
    /** Ids of the users who asked for a password reset. */
    val forgotRequests = CopyOnWriteArrayList<String>()
    private lateinit var data: JsonObject

    init {
        reset()
        server.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
        server.start()
    }

    /** Back to the data file's state: its users and records only, nothing kept, no token valid. */
    fun reset() {
        val text = Backend::class.java.getResourceAsStream("backend.json")!!.reader().use { it.readText() }
        data = gson.fromJson(text.replace("{host}", url), JsonObject::class.java)
        users.clear()
        users.addAll(gson.fromJson(data["users"], Array<User>::class.java))
        onboardingRecords.clear()
        onboardingRecords.addAll(gson.fromJson(data["onboarding_records"], Array<OnboardingRecord>::class.java))
        tokens.clear(); completedTasks.clear(); pushTokens.clear(); events.clear(); forgotRequests.clear()
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split('/')
        var type = "application/json"
        val (status, body) = try {
            if (path[0] == "images") {
                type = "image/png"
                200 to image(path.getOrNull(1).orEmpty())
            } else {
                200 to gson.toJson(answer(exchange, exchange.requestMethod, path)).toByteArray()
            }
        } catch (e: Exception) {
            val failure = e as? Failure ?: Failure(if (e is JsonParseException) 400 else 500,
                if (e is JsonParseException) "BadRequest" else "Unknown", e.message ?: e.toString())
            type = "application/json"
            failure.status to gson.toJson(mapOf("type" to failure.type, "detail" to failure.message)).toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun answer(exchange: HttpExchange, method: String, path: List<String>): Any {
        if (exchange.requestHeaders.getFirst("X-Client-Id").isNullOrBlank()) fail(400, "BadRequest", "No X-Client-Id header.")
        val user = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            ?.let { tokens[it] }?.let { id -> users.firstOrNull { it.id == id } }
        val body by lazy { exchange.requestBody.reader().use { it.readText() } }
        return when ("$method ${path[0]}/${path.size}") {
            "GET config/1" -> data["config"]
            "GET application/1" -> data["application"]
            "GET pages/2" -> page(path[1], user)
            "GET users/2" -> {
                if (user == null || user.id != path[1]) fail(401, "Unauthorized", "Sign in as this user first.")
                gson.toJsonTree(user).asJsonObject.apply { remove("password"); remove("passcode") }
            }
            "POST login/1" -> login(read(body))
            "POST forgot/1" -> {
                val name = read<Forgot>(body).usernameOrEmail
                forgotRequests.add(findUser(name)?.id ?: fail(404, "NotFound", "No account matches \"$name\"."))
                JsonObject()
            }
            "POST push_tokens/1" -> {
                val token = read<Map<String, String>>(body)["token"]
                if (token.isNullOrBlank()) fail(400, "BadRequest", "No token.")
                pushTokens.add(PushToken(token, user?.id))
                JsonObject()
            }
            "POST onboarding/2" -> when (path[1]) {
                "lookup" -> read<Lookup>(body).let { record(it) ?: fail(404, "NotFound", "No onboarding record matches these details.") }
                    .let { mapOf("id" to it.id, "first_name" to it.firstName, "last_name" to it.lastName, "email_address" to it.emailAddress) }
                "complete" -> read<NewUser>(body).let {
                    val record = onboardingRecords.firstOrNull { r -> r.id == it.onboardingUser?.id }
                        ?: fail(404, "NotFound", "No onboarding record with this id.")
                    createUser(it.username, it.password, it.email ?: record.emailAddress, record.firstName, record.lastName)
                }
                "app_users" -> read<AppUser>(body).let {
                    it.provisionalUser ?: fail(400, "BadRequest", "The new hire's details are missing.")
                    createUser(it.username, it.password, it.email, it.firstName, it.lastName)
                }
                else -> fail(404, "NotFound", "No such call.")
            }
            "GET assignments/1" -> assignments(user ?: fail(401, "Unauthorized", "Sign in to see assignments."))
            "POST assignments/4" -> {
                val signedIn = user ?: fail(401, "Unauthorized", "Sign in to complete tasks.")
                val taskId = path[2]
                val known = data.getAsJsonArray("assignments").flatMap { it.asJsonObject.getAsJsonArray("tasks") }
                    .any { it.asJsonObject["id"].asString == taskId }
                if (path[1] != "tasks" || path[3] != "complete" || !known) fail(404, "NotFound", "No task $taskId.")
                val task = CompletedTask(signedIn.id, taskId)
                if (task !in completedTasks) completedTasks.add(task)
                assignments(signedIn)
            }
            "POST events/1" -> {
                val event = read<EventBody>(body)
                if (event.name.isNullOrBlank()) fail(400, "BadRequest", "An event needs a name.")
                events.add(Event(event.name, event.properties ?: emptyMap(), user?.id))
                JsonObject()
            }
            else -> fail(404, "NotFound", "No such call: $method ${path.joinToString("/")}.")
        }
    }

    private fun login(request: Login): Any {
        val user = findUser(request.username)
        if (user == null || user.password != request.password) fail(401, "Unauthorized", "Wrong username or password.")
        if (user.passcode != null) {
            if (request.passcode.isNullOrBlank()) fail(401, "MFAEnabled", "Enter the passcode sent to you.")
            if (request.passcode.trim() != user.passcode) fail(401, "Unauthorized", "Wrong passcode.")
        }
        val token = UUID.randomUUID().toString()
        tokens[token] = user.id
        return mapOf("access_token" to token, "user_id" to user.id)
    }

    /** An application page or a remote one; those that require a user need a valid token. */
    private fun page(id: String, user: User?): JsonElement {
        val page = (data.getAsJsonObject("application").getAsJsonArray("pages") + data.getAsJsonArray("remote_pages"))
            .firstOrNull { it.asJsonObject["id"].asString == id } ?: fail(404, "NotFound", "No page $id.")
        if (page.asJsonObject["requires_user"]?.asBoolean == true && user == null) fail(401, "Unauthorized", "Sign in to see this page.")
        return page
    }

    /** The assignments with this user's completed tasks marked done. */
    private fun assignments(user: User): JsonElement = data.getAsJsonArray("assignments").deepCopy().onEach { assignment ->
        assignment.asJsonObject.getAsJsonArray("tasks").map { it.asJsonObject }
            .filter { CompletedTask(user.id, it["id"].asString) in completedTasks }.forEach { it.addProperty("done", true) }
    }

    private fun createUser(username: String?, password: String?, email: String?, firstName: String?, lastName: String?): Any {
        if (username.isNullOrBlank() || password.isNullOrBlank()) fail(400, "BadRequest", "A username and a password are needed.")
        if (users.any { it.username.equals(username.trim(), true) }) fail(409, "Conflict", "The username $username is taken.")
        users.add(User("user-${users.size + 1}", username.trim(), password, email, firstName, lastName, null))
        return JsonObject()
    }

    /** By username or email, ignoring case. */
    private fun findUser(name: String?): User? = name?.trim()?.takeIf { it.isNotEmpty() }
        ?.let { n -> users.firstOrNull { it.username.equals(n, true) || it.email.equals(n, true) } }

    /** Last name and employee id ignore case; the date of birth is yyyy-MM-dd. */
    private fun record(lookup: Lookup?): OnboardingRecord? = onboardingRecords.firstOrNull {
        lookup != null && it.lastName.equals(lookup.lastName?.trim(), true) && it.dob == lookup.dob?.trim() &&
            it.employeeId.equals(lookup.secret?.trim(), true)
    }

    private fun image(name: String): ByteArray {
        val stream = if (name.matches(Regex("[a-z0-9-]+\\.png"))) Backend::class.java.getResourceAsStream(name) else null
        return stream?.use { it.readBytes() } ?: fail(404, "NotFound", "No image $name.")
    }

    private inline fun <reified T> read(body: String): T =
        gson.fromJson(body, T::class.java) ?: fail(400, "BadRequest", "No request body.")

    private fun fail(status: Int, type: String, detail: String): Nothing = throw Failure(status, type, detail)

    companion object {
        /**
         * One server for a whole test run: Petram creates its Api once, bound to the first host it
         * was given. Call reset() between tests.
         */
        val shared: Backend by lazy { Backend() }
    }
}
