package app.auth;

import app.core.KeyValueStore;

import java.nio.charset.StandardCharsets;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The player's login: the token from the last login or verify, the account's name and email, or
 * the choice to play as a guest. Kept in the file "session.json" beside the save, so the next
 * start is still logged in.
 */
public final class AuthSession {
    private static final String FILE = "session.json";

    public final KeyValueStore store;
    public String token;
    public String displayName;
    public String email;
    public boolean guest;

    public AuthSession(KeyValueStore store) {
        this.store = store;
        byte[] raw = store.readFile(FILE);
        if (raw == null) {
            return;
        }
        try {
            JsonElement parsed = Json.Default.parseToJsonElement(new String(raw, StandardCharsets.UTF_8));
            if (parsed instanceof JsonObject) {
                JsonObject json = (JsonObject) parsed;
                token = text(json, "token");
                displayName = text(json, "name");
                email = text(json, "email");
                guest = "true".equals(text(json, "guest"));
            }
        } catch (RuntimeException unreadable) {
            // An unreadable file leaves the session logged out.
        }
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value instanceof JsonPrimitive && !(value == kotlinx.serialization.json.JsonNull.INSTANCE)
                ? ((JsonPrimitive) value).getContent() : null;
    }

    public boolean isLoggedIn() {
        return token != null;
    }

    public void save() {
        Map<String, JsonElement> map = new LinkedHashMap<>();
        map.put("token", JsonElementKt.JsonPrimitive(token));
        map.put("name", JsonElementKt.JsonPrimitive(displayName));
        map.put("email", JsonElementKt.JsonPrimitive(email));
        map.put("guest", JsonElementKt.JsonPrimitive(guest));
        store.writeFile(FILE, new JsonObject(map).toString().getBytes(StandardCharsets.UTF_8));
    }
}
