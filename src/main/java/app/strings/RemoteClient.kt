/*
 * Sends JSON requests to a configurable base URL and turns each response into a SuccessResult or
 * ErrorResult. requestWithRetry is the entry point used by post and sendReport; it calls
 * sendRequest, which serializes the body, optionally signs it with the secret from requestSigner,
 * and reads the response. Every response that carries a server-time header updates the shared
 * serverTimeOffset, so later signed requests use a timestamp corrected toward the server's clock.
 * The one retry in requestWithRetry depends on that update having already happened.
 */
package app.strings

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class RemoteClient(
    @JvmField val headers: HashMap<String, String>,
    val requestSigner: () -> ByteArray?
) {
    companion object {
        @Volatile
        var serverTimeOffset: Long = 0
    }

    /**
     * The base URL can be overridden with the granny.api system property; request paths are
     * appended to it as-is.
     */
    val baseUrl: String = System.getProperty("granny.api", "https://api.server.example")

    /**
     * Copies every entry of headers into a flat JSON object, so the report's device block holds
     * exactly the current header map.
     */
    fun buildDeviceInfo(): JsonObject {
        return buildJsonObject {
            for ((k, v) in headers) {
                put(k, v)
            }
        }
    }

    fun post(body: JsonObject, path: String): ApiResult = requestWithRetry("POST", path, body, null)

    /**
     * Each text field is capped before sending: kind at 40 characters, message at 1,000 and
     * details at 20,000. A 1,500-character message is therefore sent as its first 1,000
     * characters.
     */
    fun sendReport(
        kind: String,
        message: String,
        details: String,
        appVersion: String?
    ): ApiResult {
        val payload = buildJsonObject {
            put("kind", kind.take(40))
            put("message", message.take(1000))
            put("details", details.take(20_000))
            if (appVersion != null) {
                put("app_version", appVersion)
            }
            // The device block is added only when the header map has an android_id key; otherwise
            // the report carries no device fields.
            if (headers.containsKey("android_id")) {
                put("device", buildDeviceInfo())
            }
        }

        return requestWithRetry("POST", "/v1/reports", payload, null)
    }

    // Retries once when the server rejects the request time
    fun requestWithRetry(
        method: String,
        path: String,
        body: JsonObject?,
        token: String?
    ): ApiResult {
        val first = sendRequest(method, path, body, token)

        // sendRequest has already stored the offset from the rejected response, so the second
        // attempt is signed with a corrected timestamp. Only one retry is made, and only for the
        // exact message bad_time.
        return if (first is ErrorResult && first.message == "bad_time") {
            sendRequest(method, path, body, token)
        } else {
            first
        }
    }

    fun sendRequest(
        method: String,
        path: String,
        body: JsonObject?,
        token: String?
    ): ApiResult {
        return try {
            val conn = (URL(baseUrl + path).openConnection() as HttpURLConnection)

            conn.requestMethod = method
            conn.connectTimeout = 15_000
            conn.readTimeout = 20_000
            conn.setRequestProperty("Accept", "application/json")

            if (token != null) {
                conn.setRequestProperty("Authorization", "Bearer $token")
            }

            // The body is serialized once, and these same bytes are both signed and written, so
            // the signature covers exactly what is sent.
            val bytes = body?.toString()?.toByteArray(Charsets.UTF_8)

            // Signing happens before the body is written because request headers can no longer be
            // set once the output stream is opened.
            requestSigner()?.let { secret ->
                val now = (System.currentTimeMillis() / 1000) + serverTimeOffset

                val headers = ApiHelper.signRequest(
                    secret,
                    method,
                    path,
                    bytes,
                    now
                )
                for ((k, v) in headers) {
                    conn.setRequestProperty(k as String, v as String)
                }
            }

            if (bytes != null) {
                conn.doOutput = true
                conn.setRequestProperty(
                    "Content-Type",
                    "application/json; charset=utf-8"
                )
                conn.outputStream.use {
                    it.write(bytes)
                }
            }

            val code = conn.responseCode
            val serverNow = conn.getHeaderField("X-Granny-Now")

            // Keeps the offset between the local clock and the server's clock
            if (serverNow != null) {
                serverNow.toLongOrNull()?.let {
                    // The offset is the server's seconds minus local seconds. A header of 1000
                    // against a local 990 stores 10. A header that is not a number leaves the
                    // previous offset unchanged.
                    serverTimeOffset = it - (System.currentTimeMillis() / 1000)
                }
            }

            // errorStream can be null. In that case orEmpty yields an empty string, which then
            // fails to parse and leaves json null.
            val text = (if (code < 400) conn.inputStream else conn.errorStream)
                ?.use { input ->
                    String(input.readBytes(), Charsets.UTF_8)
                }.orEmpty()

            val json = runCatching {
                Json.parseToJsonElement(text).jsonObject
            }.getOrNull()

            if (code < 400) {
                // A success whose body is empty or not a JSON object still succeeds, with an empty
                // object.
                SuccessResult(json ?: JsonObject(emptyMap()))
            } else {
                val detail = (json?.get("detail") as? JsonObject)?.let {
                    it["error"]?.jsonPrimitive?.content
                }

                // The server's detail.error string takes priority. Without it, status 429 maps to
                // too_many_requests and every other status of 400 or above maps to server_error.
                val msg = detail ?: if (code == 429) {
                    "too_many_requests"
                } else {
                    "server_error"
                }

                ErrorResult(msg)
            }
        } catch (_: IOException) {
            ErrorResult("network")
        }
    }
}
