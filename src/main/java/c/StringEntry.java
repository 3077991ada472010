package c;

import kotlin.Pair;

/**
 * One line of a string table: the key and its text, in that order, as a kotlin Pair.
 */
public final class StringEntry {
    public final Pair<String, String> pair;

    public StringEntry(String key, String value) {
        this.pair = new Pair<>(key, value);
    }
}
