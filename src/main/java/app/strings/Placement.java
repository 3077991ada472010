/*
 * Holds an origin point and an angle that are fixed at construction, and a scale that can change
 * later.
 */
package app.strings;

public final class Placement {
    public final double originX, originY, angle;
    public double scale;

    public Placement(double x, double y, double a, double s) {
        this.originX = x; this.originY = y; this.angle = a; this.scale = s;
    }
}
