package app.achievements

import actions.CancelRequestAction
import app.core.KeyValueStore
import app.strings.MenuItem
import app.strings.compressString
import app.strings.jsonObjectOrNull
import app.strings.readMenuItem
import app.strings.readValue
import collection.AchievementCollection
import connection.Request
import encoding.ArrayCollector
import http.ClientConfigBuilder
import http.RequestHolder
import http.Response
import http.Voice2
import iteration.AchievementIterator
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import util.WebSocketUtils
import websocket.RealWebSocket
import websocket.WebSocketExtensions
import java.io.IOException
import java.util.regex.Matcher

class AchievementSync : AchievementCollection {

    @JvmField
    val host: Any?

    @JvmField
    var delegate: Any?

    constructor(host: Any?, delegate: Any?) {
        this.host = host
        this.delegate = delegate
    }

    /**
     * Uses the default endpoint and a client configured with the
     * "interval" and "timeout" values.
     */
    constructor() {
        host = "wss://server.example/ws/"
        delegate = Voice2(ClientConfigBuilder().apply {
            pingIntervalMillis = WebSocketUtils.readConfigValue("interval")
            requestTimeoutMillis = WebSocketUtils.readConfigValue("timeout")
        })
    }

    /**
     * The argument order is swapped on purpose. onHandshakeResponse reads host as a RequestHolder
     * and delegate as a RealWebSocket.
     */
    constructor(webSocket: RealWebSocket, requestHolder: RequestHolder) : this(requestHolder as Any, webSocket as Any)

    constructor(url: Matcher, clientObj: String) : this(url as Any, null)

    /**
     * Builds the achievement list and restores the unlocked flags saved in "data.data".
     */
    constructor(data: KeyValueStore) {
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
        delegate = achievements
        try {
            val buffer = data.readFile("data.data")
            val compressedData = if (buffer != null) readMenuItem(buffer) else null
            if (compressedData != null) {
                val jsonElement = Json.parseToJsonElement(String(compressedData, Charsets.UTF_8))
                val saveJson = jsonElement as JsonObject

                // Every item's checked flag is overwritten once a save parses, so ids missing from
                // the save become false.
                for (menuItem in achievements) {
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

    fun onHandshakeResponse(request: Request, response: Response) {
        run { 
            val exchange = response.session
            // initReaderAndWriter runs before the listener is obtained. On IOException the socket
            // is failed, the response closed and the exchange completed, and nothing further runs.
            val session = try {
                (delegate as RealWebSocket).initReaderAndWriter(response, exchange)
                exchange!!.listener()
            } catch (e: IOException) {
                (delegate as RealWebSocket).failWebSocket(e)
                WebSocketUtils.closeQuietly(response)

                exchange?.complete(true, true, null)
                return
            }

            var responseLoggingEnabled = false
            var requestSendingEnabled = false
            var responseSendingEnabled = false
            var unknownValues = false
            var clientMaxWindowBits: Int? = null
            var serverMaxWindowBits: Int? = null
            val options = response.headers
            var i = 0
            val size = options.size()
            while (i < size) {
                if (options.name(i).equals("Sec-WebSocket-Extensions", ignoreCase = true)) {
                    val responseField = options.value(i)
                    var pos = 0
                    while (pos < responseField.length) {
                        // end is the next comma, or the header end. tokenEnd is the first ';'
                        // before end, or end itself. Setting pos to tokenEnd + 1 then steps past
                        // the comma when there are no parameters. For "permessage-deflate;
                        // server_max_window_bits=10, x" the name is "permessage-deflate", the
                        // parameter is server_max_window_bits = "10", and "x" is then flagged as
                        // an unexpected extension.
                        val end = WebSocketUtils.delimiterOffset(responseField, ',', pos,
                            responseField.length)
                        val tokenEnd = WebSocketUtils.indexOfChar(responseField, ';', pos,
                            end)
                        val name =
                            WebSocketUtils.substringTrimmed(responseField, pos,
                                tokenEnd)
                        pos = tokenEnd + 1
                        if (name.equals("permessage-deflate", ignoreCase = true)) {
                            // responseLoggingEnabled records that permessage-deflate was seen.
                            // requestSendingEnabled records client_no_context_takeover, and
                            // responseSendingEnabled records server_no_context_takeover. A second
                            // permessage-deflate entry is flagged.
                            if (responseLoggingEnabled) {
                                unknownValues = true
                            } // Should be unique.
                            responseLoggingEnabled = true

                            while (pos < end) {
                                val parameterEnd = WebSocketUtils.indexOfChar(responseField, ';', pos,
                                    end)
                                val equalsIndex = WebSocketUtils.indexOfChar(responseField, '=', pos,
                                    parameterEnd)
                                val parameterName = WebSocketUtils.substringTrimmed(responseField, pos,
                                    equalsIndex)
                                val parameterValue = if (equalsIndex < parameterEnd) {
                                    var value = WebSocketUtils.substringTrimmed(responseField, equalsIndex + 1,
                                        parameterEnd)
                                    // One pair of surrounding quotes is removed, so "\"15\""
                                    // yields 15.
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
                                    clientMaxWindowBits = parameterValue?.let { it.toIntOrNull() }
                                    // A parsed value skips the "unexpected parameter" flag below,
                                    // but any client_max_window_bits still fails the acceptance
                                    // check after the loop. A missing or non-numeric value falls
                                    // through and is flagged.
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
            (delegate as RealWebSocket).extensions = webSocketExtensions

            // The handshake is accepted only with no flagged parameter, no client_max_window_bits
            // at all, and server_max_window_bits either absent or between 8 and 15. Any other
            // combination closes the socket with code 1010.
            if (!unknownValues && clientMaxWindowBits == null &&
                (serverMaxWindowBits == null || serverMaxWindowBits in 8..15)
            ) {
                // Success!
            } else {
                (delegate as RealWebSocket).apply {
                    // The pending queue is cleared under the socket's own lock before the close,
                    // so frames not yet written are discarded.
                    synchronized(this) {
                        queue.clear()
                        closeWithReason("unexpected Sec-WebSocket-Extensions in response header", 1010)
                    }
                }
            }

            try {
                // The thread name has the form clientName + " WebSocket " + the request URL.
                val name = WebSocketUtils.clientName + " WebSocket " + (host as RequestHolder).request.url()
                (delegate as RealWebSocket).startReaderThread(name, session)
                (delegate as RealWebSocket).loopReader()
            } catch (e: Exception) {
                (delegate as RealWebSocket).failWebSocket(e)
            }
        }

    }

    fun sendText(text: String) {
        (host as RealWebSocket).apply {
            // Opcode 1 is a WebSocket text frame.
            writeOneFrame(1, ArrayCollector.encodeUtf8(text))
        }
    }

    /** Sends only while fewer than 2000 bytes are queued. */
    fun sendBinary(bytes: ByteArray) {
        val webSocket = host as RealWebSocket
        // queueSize is read under the socket's lock. When 2000 or more bytes are queued, the frame
        // is dropped without notice.
        val queueSize = synchronized(webSocket) { webSocket.queueSize }
        if (queueSize < 2000L) {
            (host as RealWebSocket).apply {
                // Opcode 2 is a WebSocket binary frame.
                writeOneFrame(2, ArrayCollector.encodeBytes(bytes))
            }
        }
    }

    fun unlockAchievement(idName: String): MenuItem? {

        val item = (delegate as List<MenuItem>).find { it.text == idName }
        // Returns null for an unknown id or one already unlocked, so the file is written only on a
        // first unlock.
        if (item == null || item.checked) return null

        item.checked = true

        // The whole list is saved, keyed by id, e.g. {"ESCAPE_ON_DAY_5":{"unlocked":true},...}.
        // This is the same shape the KeyValueStore constructor reads back.
        val rootMap = (delegate as List<MenuItem>).associate { it.text to buildJsonObject {
            put("unlocked", it.checked)
        } }

        (host as KeyValueStore).writeFile(
            "data.data",
            compressString(JsonObject(rootMap).toString().toByteArray(Charsets.UTF_8))
        )
        return item
    }

    override fun iterator(): Iterator<MenuItem> {
        return AchievementIterator(this)
    }
}
