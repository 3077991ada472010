/*
 * Pairs a point in three coordinates with a serializable value. The two constructors differ only
 * in argument order, and the second accepts only a String value.
 */
package app.strings;

import java.io.Serializable;

public final class PositionedValue {
    public final Serializable first;
    public final double x;
    public final double y;
    public final double z;

    public PositionedValue(double x, double y, double z, Serializable first) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.first = first;
    }

    public PositionedValue(String first, double x, double y, double z) {
        this.first = first;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
