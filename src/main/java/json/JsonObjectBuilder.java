/*
 * Collects key and element pairs in insertion order and wraps them in a JsonObject when build is
 * called.
 */
package json;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

import java.util.LinkedHashMap;

public final class JsonObjectBuilder {
    public final LinkedHashMap map = new LinkedHashMap<>();

    public final JsonObject build() {
        return new JsonObject(map);
    }

    /**
     * Returns the element stored under the key before, or null. A repeated key replaces the old
     * value but keeps its original position in the order.
     */
    public final JsonElement put(JsonElement element, String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(element, "element");
        return (JsonElement) map.put(key, element);
    }
}
