package app.strings;

import java.util.Map;
import kotlin.collections.MapsKt;

public final class AnalyticsEvent {

    public final Map attributes;

    public final String name;

    public final Map tags;

    public final double value;

    /**
     * Mask bit 4 puts an empty map in place of tags, and bit 8 does the same for attributes; other bits
     * are ignored.
     */
    public AnalyticsEvent(String name, double value, Map tags, Map attributes, int mask) {
        this(name, value, (mask & 4) != 0 ? d.o_2.a : tags, (mask & 8) != 0 ? d.o_2.a : attributes);
    }

    public AnalyticsEvent(String name, double value, Map tags, Map attributes) {
        this.name = name;
        this.value = value;
        this.tags = tags;
        this.attributes = attributes;
    }
}
