/*
 * Immutable three-component vector of doubles; the constructor only stores x, y and z.
 */
package app.strings;

public final class Vec3 {
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
