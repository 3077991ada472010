package E;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public final class b_2 {
    /** The default Json instance. */
    public static final b_2 d = new b_2();

    private b_2() {
    }

    public JsonElement a(String text) {
        return Json.Default.parseToJsonElement(text);
    }
}
