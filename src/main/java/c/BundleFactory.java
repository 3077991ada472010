package c;

import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Turns table lines into the key-to-text map (kotlin mapOf: a later line wins over an earlier
 * one with the same key, and the map keeps the lines' order).
 */
public final class BundleFactory {
    private BundleFactory() {
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> build(StringEntry... entries) {
        Pair<String, String>[] pairs = new Pair[entries.length];
        for (int i = 0; i < entries.length; i++) {
            pairs[i] = entries[i].pair;
        }
        return MapsKt.mapOf(pairs);
    }

    public static Map<String, String> bundle(StringEntry... entries) {
        return build(entries);
    }

    public static Map<String, String> create(StringEntry... entries) {
        return build(entries);
    }
}
