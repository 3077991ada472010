package app.strings

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

// Helpers of the achievements store (AchievementSync): its file "data.data" is gzip over JSON, like
// the other save files.

fun compressString(bytes: ByteArray): ByteArray = GameAssets.encodeFile(bytes)

/** The plain bytes of a compressString result, or null when they are not one. */
fun readMenuItem(bytes: ByteArray): ByteArray? = GameAssets.decodeFile(bytes)

fun jsonObjectOrNull(obj: JsonObject, key: String): JsonObject? = obj[key] as? JsonObject

fun readValue(obj: JsonObject, key: String, default: Boolean): Boolean =
    (obj[key] as? JsonPrimitive)?.content?.toBooleanStrictOrNull() ?: default
