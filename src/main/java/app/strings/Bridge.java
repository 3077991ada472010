/*
 * Value type for a rectangular area placed at a 3D point inside a named room, with value-based
 * equality, a matching hash and a readable string form; only roomId is checked for null.
 */
package app.strings;

import kotlin.jvm.internal.Intrinsics;

public final class Bridge {

    public final double x;

    public final double y;

    public final double z;

    public final String roomId;

    public final double width;

    public final double depth;

    public Bridge(double x, double y, double z, String roomId, double width, double depth) {
        Intrinsics.checkNotNullParameter(roomId, "roomId");
        this.x = x;
        this.y = y;
        this.z = z;
        this.roomId = roomId;
        this.width = width;
        this.depth = depth;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Bridge)) {
            return false;
        }
        Bridge bridge = (Bridge) other;
        // Double.compare is used instead of == so that two NaN coordinates count as equal and 0.0
        // and -0.0 count as different, which keeps equals consistent with Double.hashCode in
        // hashCode.
        if (Double.compare(this.x, bridge.x) != 0 || Double.compare(this.y, bridge.y) != 0 || Double.compare(this.z, bridge.z) != 0 || !Intrinsics.areEqual(this.roomId, bridge.roomId) || Double.compare(this.width, bridge.width) != 0 || Double.compare(this.depth, bridge.depth) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier hash over the same six fields, in the same order, that equals
        // compares, so equal bridges always hash alike.
        return (((((((((Double.hashCode(this.x) * 31) + Double.hashCode(this.y)) * 31) + Double.hashCode(this.z)) * 31) + this.roomId.hashCode()) * 31) + Double.hashCode(this.width)) * 31) + Double.hashCode(this.depth);
    }

    @Override
    public final String toString() {
        return "Bridge(x=" + this.x + ", y=" + this.y + ", z=" + this.z + ", roomId=" + this.roomId + ", width=" + this.width + ", depth=" + this.depth + ")";
    }
}
