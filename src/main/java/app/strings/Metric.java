/*
 * Immutable record of a named value paired with a scale, both stored as doubles.
 */
package app.strings;

public final class Metric {
    public final String name;
    public final double value;
    public final double scale;

    public Metric(String name, double value, double scale) {
        this.name = name;
        this.value = value;
        this.scale = scale;
    }
}
