package c;

/**
 * Builds a table line from the text first and the key second, like EntryFactory.
 */
public final class StringEntries {
    private StringEntries() {
    }

    public static StringEntry entry(String value, String key) {
        return EntryFactory.create(value, key);
    }
}
