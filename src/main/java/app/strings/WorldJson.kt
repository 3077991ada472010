package app.strings

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive

// Readers of the world data. A missing key, or a value of another kind, gives null or the default.

fun getArray(obj: JsonObject, key: String): JsonArray? = obj[key] as? JsonArray

fun getObject(obj: JsonObject, key: String): JsonObject? = obj[key] as? JsonObject

fun getString(obj: JsonObject, key: String): String? = (obj[key] as? JsonPrimitive)?.contentOrNull

fun getDouble(obj: JsonObject, key: String, default: Double): Double =
    (obj[key] as? JsonPrimitive)?.doubleOrNull ?: default

fun getInt(obj: JsonObject, key: String, default: Int): Int =
    (obj[key] as? JsonPrimitive)?.doubleOrNull?.toInt() ?: default

fun getBoolean(obj: JsonObject, key: String, default: Boolean): Boolean =
    (obj[key] as? JsonPrimitive)?.booleanOrNull ?: default

/** Throws when an entry is not a number. */
fun asDouble(e: JsonElement): Double = e.jsonPrimitive.double

fun arr(a: JsonArray): DoubleArray = DoubleArray(a.size) { asDouble(a[it]) }
