/*
 * Holds an axis-aligned rectangle and tests whether a point lies inside it, with all four edges
 * counting as inside.
 */
package app.strings;

public final class Bounds {
    public final double minX, maxX, minY, maxY;

    public Bounds(double minX, double maxX, double minY, double maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    public final boolean contains(double x, double y) {
        return minX <= x && x <= maxX && minY <= y && y <= maxY;
    }
}
