package c;

/**
 * Builds a table line from the text first and the key second.
 */
public final class EntryFactory {
    private EntryFactory() {
    }

    public static StringEntry create(String value, String key) {
        return new StringEntry(key, value);
    }

    public static StringEntry entry(String value, String key) {
        return create(value, key);
    }
}
