/*
 * Parses each file in the language asset directory into key and text pairs. For every English key,
 * it then compares the placeholders and the escaped line breaks of each file against the English
 * text. Only presence and these marks are checked, never the wording.
 */
package com.melvato.granny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every language file holds every key of en.lang, with the same placeholders and line breaks. */
public class LangFilesTest {
    /**
     * A relative path, resolved against the working directory of the test run.
     */
    private static final File DIR = new File("src/main/assets/lang");

    @Test
    public void everyLanguageHasEveryEnglishKeyWithItsPlaceholders() throws IOException {
        Map<String, String> english = read("en.lang");
        File[] files = DIR.listFiles();
        // listFiles counts every file, English included, so adding or removing any file in the
        // directory breaks this count.
        assertEquals(12, files.length);
        for (File file : files) {
            Map<String, String> texts = read(file.getName());
            for (Map.Entry<String, String> entry : english.entrySet()) {
                String text = texts.get(entry.getKey());
                assertNotNull(file.getName() + " lacks " + entry.getKey(), text);
                // Placeholders are sorted, so a translation may reorder {0} and {1}. It must still
                // use each one as often as English does and keep the same number of line-break
                // escapes.
                assertEquals(file.getName() + " " + entry.getKey(), marks(entry.getValue()), marks(text));
            }
        }
    }

    /** The lines as LangCatalog reads them: "key=text", blank and '#' lines skipped. */
    private static Map<String, String> read(String name) throws IOException {
        Map<String, String> texts = new HashMap<>();
        for (String line : Files.readAllLines(new File(DIR, name).toPath(), StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            // eq > 0 drops lines with no '=' (blank ones included) or with an empty key. Only the
            // key is trimmed, so the text keeps its spaces.
            if (!line.startsWith("#") && eq > 0) {
                texts.put(line.substring(0, eq).trim(), line.substring(eq + 1));
            }
        }
        return texts;
    }

    /** The placeholders of a text, sorted, and its line breaks. */
    private static List<String> marks(String text) {
        List<String> marks = new ArrayList<>();
        // Matches {digits} and the two-character escape of a backslash and n as written in the
        // file, not a real newline.
        Matcher m = Pattern.compile("\\{\\d+\\}|\\\\n").matcher(text);
        while (m.find()) {
            marks.add(m.group());
        }
        Collections.sort(marks);
        return marks;
    }
}
