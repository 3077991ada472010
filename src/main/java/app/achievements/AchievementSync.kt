/*
 * Keeps a game's achievement list in a key-value store and carries its WebSocket link, using one
 * class whose two untyped fields, host and delegate, hold different objects depending on the
 * constructor used. The no-argument form is a connector: connect opens a socket with its OkHttp
 * client and returns a second instance holding that socket, through which sendText, sendBinary and
 * close go. When the socket opens, a third instance checks the server's Sec-WebSocket-Extensions
 * header and closes the socket with code 1010 if the negotiated permessage-deflate settings are
 * unsupported. The KeyValueStore form builds the fixed achievement list, restores the unlocked
 * flags from "data.data", and unlockAchievement writes the whole set back there. Each method casts
 * host or delegate to the type it needs, so calling it on an instance built another way fails at
 * the cast.
 */
package app.achievements

import app.actions.CancelRequestAction
import app.core.KeyValueStore
import app.strings.MenuItem
import app.strings.compressString
import app.strings.jsonObjectOrNull
import app.strings.readMenuItem
import app.strings.readValue
import okhttp3.Request
import okhttp3.Request as RequestHolder
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okhttp3.OkHttpClient as Voice2
import okhttp3.internal.delimiterOffset
import okhttp3.internal.trimSubstring
import okio.ByteString.Companion.toByteString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.internal.ws.RealWebSocket
import okhttp3.internal.ws.WebSocketExtensions
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher

class AchievementSync : Iterable<MenuItem> {

    /**
     * The meaning of host and delegate depends on the constructor: URL string and OkHttpClient for
     * the connector, socket and request for a connect result, request and socket for the handshake
     * checker, and KeyValueStore and List<MenuItem> for achievements.
     */
    @JvmField
    val host: Any?

    @JvmField
    var delegate: Any?

    constructor(host: Any?, delegate: Any?) {
        // connect uses this form in both directions, passing (socket, request) for the returned
        // wrapper and (request, socket) for the handshake check.
        this.host = host
        this.delegate = delegate
    }

    /**
     * Uses the default endpoint (or the granny.ws setting) and a client with a 20 s ping
     * interval and read timeout.
     */
    constructor() {
        // The system property overrides the default endpoint, and connect later casts host to
        // String to build the request URL.
        host = System.getProperty("granny.ws", "wss://server.example/ws/")
        delegate = Voice2.Builder().apply {
            pingInterval(20, TimeUnit.SECONDS)
            readTimeout(20, TimeUnit.SECONDS)
        }.build()
    }

    /**
     * The request becomes host and the socket becomes delegate, which is the layout
     * onHandshakeResponse reads.
     */
    constructor(webSocket: RealWebSocket, requestHolder: RequestHolder) : this(requestHolder as Any, webSocket as Any)

    constructor(url: Matcher, clientObj: String) : this(url as Any, null)

    /**
     * Builds the achievement list and restores the unlocked flags saved in "data.data".
     */
    constructor(data: KeyValueStore) {
        // The store is kept in host so that unlockAchievement can write the save file back to it.
        host = data
        val achievements = listOf(
            MenuItem("ESCAPE_ON_DAY_5", "ach_survivor_name", "ach_survivor_desc", false),
            MenuItem("ESCAPE_NO_CATCH", "ach_ghost_name", "ach_ghost_desc", false),
            MenuItem("ESCAPE_ON_DAY_1", "ach_speedrunner_name", "ach_speedrunner_desc", false),
            MenuItem("ESCAPE_NO_WEAPONS", "ach_unarmed_name", "ach_unarmed_desc", false),
            MenuItem("CRAFT_SHOTGUN", "ach_gunsmith_name", "ach_gunsmith_desc", false),
            MenuItem("OPEN_GARAGE_WALL", "ach_demolition_name", "ach_demolition_desc", false),
            MenuItem("OPEN_WRENCH_SAFE", "ach_locksmith_name", "ach_locksmith_desc", false),
            MenuItem("STUN_GRANNY", "ach_hunter_name", "ach_hunter_desc", false),
            MenuItem("EVADE_GRANNY", "ach_evader_name", "ach_evader_desc", false),
            MenuItem("FIND_ALL_LORE", "ach_historian_name", "ach_historian_desc", true),
            MenuItem("ENTER_SECRET_WORKSHOP", "ach_secret_workshop_name", "ach_secret_workshop_desc", true)
        )
        // The list is stored before loading, so a failed load still leaves every achievement
        // locked rather than leaving delegate unset.
        delegate = achievements
        // Any failure in reading, unpacking, parsing or casting the save is swallowed, and any
        // flags already set before the failure keep their values.
        try {
            val buffer = data.readFile("data.data")
            // A missing file, or a null from readMenuItem, skips the restore entirely.
            val compressedData = if (buffer != null) readMenuItem(buffer) else null
            if (compressedData != null) {
                val jsonElement = Json.parseToJsonElement(String(compressedData, Charsets.UTF_8))
                // The save root must be a JSON object keyed by achievement id; anything else
                // throws and is ignored by the catch below.
                val saveJson = jsonElement as JsonObject

                for (menuItem in achievements) {
                    // An achievement with no entry in the save is reset to locked, and an entry
                    // without "unlocked" defaults to false.
                    val saveDataElement = jsonObjectOrNull(saveJson, menuItem.text)
                    menuItem.checked = if (saveDataElement != null) {
                        readValue(saveDataElement, "unlocked", false)
                    } else false
                }
            }
        } catch (e: Exception) {
            // Ignore failed loads
        }
    }

    constructor(input: String, address: CancelRequestAction) : this(input as Any, address as Any)

    /**
     * This follows the permessage-deflate negotiation rules and accepts only plain deflate, with
     * no client_max_window_bits and a server_max_window_bits of 8 to 15 if one is present. Any
     * duplicate, unknown or malformed token sets unknownValues, and that closes the socket.
     */
    fun onHandshakeResponse(request: Request, response: Response) {
        run { 
            var responseLoggingEnabled = false
            var requestSendingEnabled = false
            var responseSendingEnabled = false
            var unknownValues = false
            var clientMaxWindowBits: Int? = null
            var serverMaxWindowBits: Int? = null
            val options = response.headers
            var i = 0
            val size = options.size
            while (i < size) {
                // Every header with this name is scanned, so repeated extension headers are merged
                // as if they were one list.
                if (options.name(i).equals("Sec-WebSocket-Extensions", ignoreCase = true)) {
                    val responseField = options.value(i)
                    var pos = 0
                    while (pos < responseField.length) {
                        // delimiterOffset returns the limit when the character is absent, so end
                        // marks the next comma or the end of the field, and tokenEnd marks the
                        // first semicolon in that extension or end.
                        val end = responseField.delimiterOffset(',', pos,
                            responseField.length)
                        val tokenEnd = responseField.delimiterOffset(';', pos,
                            end)
                        val name =
                            responseField.trimSubstring(pos,
                                tokenEnd)
                        // For an extension with no parameters, tokenEnd equals end, so this skips
                        // past the comma straight to the next extension.
                        pos = tokenEnd + 1
                        // The first flag records that permessage-deflate appeared, and a second
                        // occurrence counts as unexpected.
                        if (name.equals("permessage-deflate", ignoreCase = true)) {
                            if (responseLoggingEnabled) {
                                unknownValues = true
                            } // Should be unique.
                            responseLoggingEnabled = true

                            // In "permessage-deflate; server_max_window_bits=10" the only
                            // parameter yields the name server_max_window_bits and the value "10",
                            // and pos then moves to end + 1.
                            while (pos < end) {
                                val parameterEnd = responseField.delimiterOffset(';', pos,
                                    end)
                                val equalsIndex = responseField.delimiterOffset('=', pos,
                                    parameterEnd)
                                val parameterName = responseField.trimSubstring(pos,
                                    equalsIndex)
                                // A parameter with no '=' gets a null value, and a quoted value
                                // such as "\"10\"" has its quotes stripped to "10".
                                val parameterValue = if (equalsIndex < parameterEnd) {
                                    var value = responseField.trimSubstring(equalsIndex + 1,
                                        parameterEnd)
                                    if (value.length >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                                        value = value.substring(1, value.length - 1)
                                    }
                                    value
                                } else {
                                    null
                                }
                                pos = parameterEnd + 1
                                if (parameterName.equals("client_max_window_bits",
                                        ignoreCase = true
                                    )
                                ) {
                                    if (clientMaxWindowBits != null) unknownValues = true // Should be unique.
                                    // A missing or non-numeric value leaves this null and falls
                                    // through to the unexpected-parameter line, as the server bits
                                    // branch does too.
                                    clientMaxWindowBits = parameterValue?.let { it.toIntOrNull() }
                                    if (clientMaxWindowBits != null) continue
                                } else if (parameterName.equals("client_no_context_takeover",
                                        ignoreCase = true
                                    )
                                ) {
                                    if (requestSendingEnabled) unknownValues =
                                        true // Should be unique.
                                    if (parameterValue != null) unknownValues =
                                        true // Value should be absent.
                                    requestSendingEnabled = true
                                    continue
                                } else if (parameterName.equals("server_max_window_bits",
                                        ignoreCase = true
                                    )
                                ) {
                                    if (serverMaxWindowBits != null) unknownValues = true // Should be unique.
                                    serverMaxWindowBits = parameterValue?.let { it.toIntOrNull() }
                                    if (serverMaxWindowBits != null) continue
                                } else if (parameterName.equals("server_no_context_takeover",
                                        ignoreCase = true
                                    )
                                ) {
                                    if (responseSendingEnabled) unknownValues =
                                        true // Should be unique.
                                    if (parameterValue != null) unknownValues =
                                        true // Value should be absent.
                                    responseSendingEnabled = true
                                    continue
                                }
                                // Only branches that accepted the parameter continue past this
                                // point, so every other path lands here.
                                unknownValues = true // Unexpected parameter.
                            }
                        } else {
                            unknownValues = true // Unexpected extension.
                        }
                    }
                }
                i++
            }

            val webSocketExtensions = WebSocketExtensions(responseLoggingEnabled, clientMaxWindowBits, requestSendingEnabled,
                serverMaxWindowBits, responseSendingEnabled, unknownValues)

            // For example, server_max_window_bits=10 alone passes, while client_max_window_bits=15
            // or server_max_window_bits=16 leads to a close.
            if (!unknownValues && clientMaxWindowBits == null &&
                (serverMaxWindowBits == null || serverMaxWindowBits in 8..15)
            ) {
                // Success!
            } else {
                (delegate as RealWebSocket).apply {
                    // Code 1010 is the WebSocket close code a client sends when the server did not
                    // negotiate an extension the client expects.
                    close(1010, "unexpected Sec-WebSocket-Extensions in response header")
                }
            }
        }

    }

    /**
     * On the connector (the no-argument constructor): opens the game socket at host. Text frames go
     * to onText, binary frames to onBinary as a ByteArray, and a failure or a close from the server
     * to onClosed. Returns the socket's wrapper, whose sendText and sendBinary send on it.
     */
    fun connect(onText: (Any?) -> Any?, onBinary: (Any?) -> Any?, onClosed: () -> Any?): AchievementSync {
        // host must be the URL string, which only the connector form holds.
        val request = Request.Builder().url(host as String).build()
        val socket = (delegate as Voice2).newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // The extension check runs on a temporary wrapper whose delegate is this socket,
                // and its result is not passed to the callbacks.
                AchievementSync(request, webSocket).onHandshakeResponse(request, response)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                onText(text)
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                onBinary(bytes.toByteArray())
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // The server's close is answered with a normal close before the caller is told.
                webSocket.close(1000, null)
                onClosed()
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                onClosed()
            }
        })
        // The returned wrapper holds the socket in host, the field that close, sendText and
        // sendBinary cast.
        return AchievementSync(socket, request)
    }

    /** Closes the socket this wraps. */
    fun close() {
        (host as RealWebSocket).close(1000, null)
    }

    /**
     * No queue check is made here, unlike sendBinary, and the result of send is ignored.
     */
    fun sendText(text: String) {
        (host as RealWebSocket).apply {
            send(text)
        }
    }

    /** Sends only while fewer than 2000 bytes are queued. */
    fun sendBinary(bytes: ByteArray) {
        val webSocket = host as RealWebSocket
        // queueSize is read under the socket's own lock, the monitor RealWebSocket guards its
        // queue with.
        val queueSize = synchronized(webSocket) { webSocket.queueSize() }
        // Frames arriving while 2000 or more bytes wait are dropped without notice, which keeps a
        // slow link from piling up binary data.
        if (queueSize < 2000L) {
            (host as RealWebSocket).apply {
                send(bytes.toByteString())
            }
        }
    }

    /**
     * Returns the newly unlocked item, or null for an unknown id or one already unlocked, so
     * callers can show a notice only once per achievement.
     */
    fun unlockAchievement(idName: String): MenuItem? {

        val item = (delegate as List<MenuItem>).find { it.text == idName }
        if (item == null || item.checked) return null

        item.checked = true

        // The whole list is saved each time as {"ESCAPE_ON_DAY_5":{"unlocked":false},...}, the
        // same layout the KeyValueStore constructor reads.
        val rootMap = (delegate as List<MenuItem>).associate { it.text to buildJsonObject {
            put("unlocked", it.checked)
        } }

        (host as KeyValueStore).writeFile(
            "data.data",
            compressString(JsonObject(rootMap).toString().toByteArray(Charsets.UTF_8))
        )
        return item
    }

    /**
     * This works only on an instance from the KeyValueStore constructor, whose delegate is the
     * achievement list.
     */
    override fun iterator(): Iterator<MenuItem> {
        return (delegate as List<MenuItem>).iterator()
    }
}
