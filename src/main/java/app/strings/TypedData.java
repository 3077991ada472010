/*
 * Immutable record of a type name with an optional title, tag and sample array. In the
 * five-argument constructor, mask bits 2, 4 and 8 null out title, tag and samples; other bits are
 * ignored.
 */
package app.strings;

public final class TypedData {
    public final double[] samples;
    public final String tag;
    public final String title;
    public final String type;

    public TypedData(String type, String title, String tag, double[] samples, int mask) {
        this(type, (mask & 2) != 0 ? null : title, (mask & 4) != 0 ? null : tag, (mask & 8) != 0 ? null : samples);
    }

    public TypedData(String type, String title, String tag, double[] samples) {
        this.type = type;
        this.title = title;
        this.tag = tag;
        this.samples = samples;
    }
}
