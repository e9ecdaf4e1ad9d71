/*
 * Turns a JSON string into a Date with Gson's ISO-8601 parser, and rethrows a parse failure as a
 * JsonParseException so Gson reports it as bad JSON.
 */
package com.dorvetor.petram.util

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.internal.bind.util.ISO8601Utils

import java.lang.reflect.Type
import java.text.ParseException
import java.text.ParsePosition
import java.util.Date

/** Reads ISO-8601 dates: "2024-05-01", "2024-05-01T09:30:00Z", "2024-05-01T09:30:00.000+02:00". */
class DateDeserializer : JsonDeserializer<Date> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date {
        try {
            // Parsing starts at index 0 of the element's string form.
            return ISO8601Utils.parse(json.asString, ParsePosition(0))
        } catch (e: ParseException) {
            // The ParseException is kept as the cause.
            throw JsonParseException("Not an ISO-8601 date: $json", e)
        }
    }
}
