/*
 * Rectangular named area given by a required id, a label, and an x, y position with width and
 * height.
 */
package app.strings;

import kotlin.jvm.internal.Intrinsics;

public final class Zone {
    public final String zoneId;
    public final String label;
    public final double x;
    public final double y;
    public final double width;
    public final double height;

    public Zone(String id, String label, double x, double y, double width, double height) {
        // Only the id is null-checked; label may be stored as null.
        Intrinsics.checkNotNullParameter(id, "id");
        this.zoneId = id;
        this.label = label;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
