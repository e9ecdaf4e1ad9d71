/*
 * Each stored value has save, load and clear wrappers that pass a fixed key to three private
 * helpers working on one SharedPreferences file. All of them share a single Gson instance with the
 * Date adapters. Writes use apply, so they are queued and return before reaching disk. Loading a
 * missing key or an unparsable value gives null, and in that case messages fall back to an empty
 * list.
 */
package com.dorvetor.petram

import android.content.Context
import com.dorvetor.petram.models.Message
import com.dorvetor.petram.models.Token
import com.dorvetor.petram.models.User
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Date

/**
 * Keeps the token, the user and the messages in SharedPreferences as JSON, one key each. Dates
 * are stored as milliseconds so they read back exactly.
 */
class Storage {
    /**
     * The serializer and deserializer form a pair. For example, a Date whose time is 1700000000000
     * ms is written as the bare number 1700000000000 and read back with asLong into an equal Date.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(Date::class.java, JsonSerializer<Date> { date, _, _ -> JsonPrimitive(date.time) })
        .registerTypeAdapter(Date::class.java, JsonDeserializer { json, _, _ -> Date(json.asLong) })
        .create()

    fun saveMessages(context: Context, messages: ArrayList<Message>) = save(context, "messages", messages)

    /**
     * The anonymous TypeToken subclass keeps the generic element type, so Gson builds Message
     * objects. When nothing is stored, a fresh empty list is returned.
     */
    fun loadMessages(context: Context): ArrayList<Message> =
        load(context, "messages", object : TypeToken<ArrayList<Message>>() {}.type) ?: arrayListOf()

    fun clearMessages(context: Context) = clear(context, "messages")

    fun saveToken(context: Context, token: Token) = save(context, "token", token)

    fun loadToken(context: Context): Token? = load(context, "token", Token::class.java)

    fun clearToken(context: Context) = clear(context, "token")

    fun saveUser(context: Context, user: User) = save(context, "user", user)

    fun loadUser(context: Context): User? = load(context, "user", User::class.java)

    fun clearUser(context: Context) = clear(context, "user")

    /**
     * Every key lives in the one private file named petram.
     */
    private fun preferences(context: Context) = context.getSharedPreferences("petram", Context.MODE_PRIVATE)

    private fun save(context: Context, key: String, value: Any) {
        // With apply, the in-memory value changes at once and a read right after sees it, but the
        // disk write happens later.
        preferences(context).edit().putString(key, gson.toJson(value)).apply()
    }

    private fun clear(context: Context, key: String) {
        preferences(context).edit().remove(key).apply()
    }

    // A value that no longer parses (e.g. after a model change) reads as absent.
    private fun <T> load(context: Context, key: String, type: Type): T? {
        val json = preferences(context).getString(key, null) ?: return null
        // JsonSyntaxException extends JsonParseException, so malformed JSON is caught here as
        // well.
        return try { gson.fromJson<T>(json, type) } catch (e: JsonParseException) { null }
    }
}
