/*
 * Keeps a persistent chat history of at most 300 entries plus a channel filter, stored as JSON in
 * chat_log.json through a KeyValueStore. The history is loaded lazily the first time append runs,
 * each append writes the whole log back, and an optional listener hears about every new line.
 * append holds the instance's lock across load, trim, save and notification, so concurrent appends
 * on one log are serialized.
 */
package app.strings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.core.KeyValueStore;
import app.actions.CancelRequestAction;
import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;
import kotlinx.serialization.json.JsonPrimitive;

public final class ChatLog {
    /**
     * The only filter values accepted when loading; any other stored filter is ignored and the
     * current one kept.
     */
    public static final List CHANNELS = CollectionsKt.listOf(new String[]{"all", "chat", "room", "server"});
    public boolean loaded;
    /**
     * Read once per append inside the lock; volatile so a listener replaced from another thread is
     * seen.
     */
    public volatile CancelRequestAction listener;
    public final KeyValueStore storage;
    public final ArrayList messages;
    public String filter;

    public ChatLog(KeyValueStore storage) {
        Intrinsics.checkNotNullParameter(storage, "storage");
        this.storage = storage;
        this.messages = new ArrayList();
        // Defaults to "all" until a stored filter from CHANNELS replaces it.
        this.filter = "all";
    }

    public static void append(ChatLog chatLog, String kind, String text) {
        // The timestamp is taken before the lock, so a line that waited on the lock records when
        // append was called.
        long j = System.currentTimeMillis();
        synchronized (chatLog) {
            chatLog.load();
            PlayerInfo chatMessage = new PlayerInfo(kind, text, j);
            chatLog.messages.add(chatMessage);
            // Drops the oldest lines first; adding the 301st line removes the first, leaving 300.
            while (chatLog.messages.size() > 300) {
                chatLog.messages.remove(0);
            }
            chatLog.save();
            CancelRequestAction action = chatLog.listener;
            if (action != null) {
                action.onMessage(chatMessage);
            }
        }
    }

    public final void load() {
        if (!loaded) {
            // The flag is set before reading, so a missing file or unreadable JSON is not retried
            // on later calls and the log just starts empty.
            loaded = true;
            byte[] bytes = storage.readFile("chat_log.json");
            if (bytes != null) {
                Object parseResult;
                try {
                    parseResult = JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(new String(bytes, Charsets.UTF_8)));
                } catch (Throwable throwable) {
                    parseResult = new Result.Failure(throwable);
                }
                // Any parse error, including JSON that is not an object, becomes null here and
                // skips the whole file.
                JsonObject jsonObject = (JsonObject) (parseResult instanceof Result.Failure ? null : parseResult);
                if (jsonObject != null) {
                    for (String str2 : new String[]{"filter"}) {
                        JsonElement element2 = jsonObject.get(str2);
                        JsonPrimitive jsonPrimitive = element2 instanceof JsonPrimitive ? (JsonPrimitive) element2 : null;
                        String content2 = jsonPrimitive != null ? jsonPrimitive.getContent() : null;
                        if (content2 != null) {
                            String filterString = content2;
                            if (!CHANNELS.contains(filterString)) {
                                filterString = null;
                            }
                            if (filterString != null) {
                                filter = filterString;
                            }
                        }
                    }

                    Object parsedCodec2 = jsonObject.get("lines");
                    List lines = parsedCodec2 instanceof JsonArray ? (JsonArray) parsedCodec2 : null;
                    // A missing or non-array lines field is treated as no lines.
                    if (lines == null) {
                        lines = EmptyList.INSTANCE;
                    }

                    for (Object parsedCodec3 : lines) {
                        JsonObject jsonObject2 = JsonElementKt.getJsonObject((JsonElement) parsedCodec3);
                        String kindString = ApiHelper.getStringAt(jsonObject2, "kind");
                        // Each field falls back on its own: kind to "chat", text to an empty
                        // string, and a missing or non-numeric at to 0.
                        if (kindString == null) {
                            kindString = "chat";
                        }

                        String objString = ApiHelper.getStringAt(jsonObject2, "text");
                        if (objString == null) {
                            objString = "";
                        }

                        String longUtil = ApiHelper.getStringAt(jsonObject2, "at");
                        Long d = longUtil != null ? StringsKt.toLongOrNull(longUtil) : null;
                        messages.add(new PlayerInfo(kindString, objString, d != null ? d.longValue() : 0L));
                    }
                }
            }
        }
    }

    public final void save() {
        // Rewrites the full state, the filter and every line in order, so after a save the file
        // mirrors the in-memory list.
        JsonObjectBuilder objectBuilder = new JsonObjectBuilder();
        JsonElementBuildersKt.put(objectBuilder, "filter", filter);
        ArrayList jsonArray = new ArrayList();

        Iterator iterator = messages.iterator();
        while (iterator.hasNext()) {
            PlayerInfo chatMessage = (PlayerInfo) iterator.next();
            JsonObjectBuilder jsonObjectBuilder3 = new JsonObjectBuilder();
            // PlayerInfo's peerId, displayName and joinedAt fields are written under the kind,
            // text and at keys that load reads back.
            JsonElementBuildersKt.put(jsonObjectBuilder3, "kind", chatMessage.peerId);
            JsonElementBuildersKt.put(jsonObjectBuilder3, "text", chatMessage.displayName);
            JsonElementBuildersKt.put(jsonObjectBuilder3, "at", chatMessage.joinedAt);
            jsonArray.add(jsonObjectBuilder3.build());
        }
        objectBuilder.put("lines", new JsonArray(jsonArray));
        String string = objectBuilder.build().toString();
        byte[] bytes = string.getBytes(Charsets.UTF_8);
        storage.writeFile("chat_log.json", bytes);
    }
}
