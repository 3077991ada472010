/*
 * Collects timestamped entries in one string buffer, separated by semicolons. Each entry is the
 * time to two decimals, a space and the text.
 */
package app.strings;

import java.util.Arrays;
import java.util.Locale;

public final class TimelineBuilder {
    public final StringBuilder buffer;
    public double lastTime;
    public String label;
    public boolean enabled;
    public String tag;
    public double level;

    public TimelineBuilder(String str) {
        // A non-empty seed string means the first entry is already preceded by a semicolon.
        this.buffer = new StringBuilder(str);
        this.lastTime = -1.0E9d;
        this.label = "";
        this.enabled = true;
    }

    public final void appendEntry(double d, String str) {
        // New entries are dropped once the buffer holds 400000 characters, but the last entry
        // accepted can push it past that limit.
        if (this.buffer.length() < 400000) {
            if (this.buffer.length() > 0) {
                this.buffer.append(';');
            }
            StringBuilder sb = this.buffer;
            // Locale.ROOT keeps a dot as the decimal separator, so time 3.14159 with text x
            // appends 3.14 x.
            String str2 = String.format(Locale.ROOT, "%.2f", Arrays.copyOf(new Object[]{Double.valueOf(d)}, 1));
            sb.append(str2).append(' ').append(str);
        }
    }
}
