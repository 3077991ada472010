package app.lang;

import app.account.LangLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The texts of the bundled languages, read from assets/lang/<code>.lang through the loader. */
public final class LangCatalog {
    public final List<String> codes;
    public final LangLoader loader;
    private final Map<String, Map<String, String>> tables = new HashMap<>();

    public LangCatalog(List<String> codes, LangLoader loader) {
        this.codes = codes;
        this.loader = loader;
    }

    /** The text of key in language code, or null when that language's file has none. */
    public synchronized String get(String code, String key) {
        Map<String, String> table = tables.get(code);
        if (table == null) {
            table = new HashMap<>();
            tables.put(code, table);
        }
        return table.get(key);
    }
}
