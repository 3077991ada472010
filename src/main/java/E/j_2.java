package E;

import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public final class j_2 {
    private j_2() {
    }

    public static JsonPrimitive a(Boolean value) {
        return JsonElementKt.JsonPrimitive(value);
    }

    public static JsonPrimitive b(Number value) {
        return JsonElementKt.JsonPrimitive(value);
    }

    public static JsonPrimitive c(String value) {
        return JsonElementKt.JsonPrimitive(value);
    }

    public static Integer g(JsonPrimitive value) {
        return JsonElementKt.getIntOrNull(value);
    }

    public static JsonArray h(JsonElement value) {
        return JsonElementKt.getJsonArray(value);
    }

    public static JsonObject i(JsonElement value) {
        return JsonElementKt.getJsonObject(value);
    }

    public static JsonPrimitive j(JsonElement value) {
        return JsonElementKt.getJsonPrimitive(value);
    }
}
