package app.lang;

import app.account.LangLoader;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The texts of the bundled languages, one file assets/lang/<code>.lang each, read through the
 * loader on first use. A file is UTF-8 text of "key=text" lines; blank lines and lines starting
 * with '#' are skipped, and "\n" in a text stands for a line break.
 */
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
            table = codes.contains(code) ? parse((byte[]) loader.invoke(code)) : new HashMap<>();
            tables.put(code, table);
        }
        return table.get(key);
    }

    static Map<String, String> parse(byte[] bytes) {
        Map<String, String> table = new HashMap<>();
        if (bytes == null) {
            return table;
        }
        for (String line : new String(bytes, StandardCharsets.UTF_8).split("\r?\n")) {
            int eq = line.indexOf('=');
            if (line.isEmpty() || line.startsWith("#") || eq <= 0) {
                continue;
            }
            table.put(line.substring(0, eq).trim(), line.substring(eq + 1).replace("\\n", "\n"));
        }
        return table;
    }
}
