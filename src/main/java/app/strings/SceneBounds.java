package app.strings;

/**
 * Bounds record with three minimums and only the X maximum. The arrays are stored as passed, not
 * copied.
 */
public final class SceneBounds {
   public final PositionedValue fromPoint;
   public final double maxX;
   public final double minX;
   public final double minY;
   public final double minZ;
   public final String name;
   public final double[] offsets;
   public final double[] corners;
   public final String type;
   public final PositionedValue toPoint;

   public SceneBounds(double minX, double minY, double minZ, double maxX, PositionedValue fromPoint, PositionedValue toPoint, String name, String type, double[] corners, double[] offsets) {
      this.minX = minX;
      this.minY = minY;
      this.minZ = minZ;
      this.maxX = maxX;
      this.fromPoint = fromPoint;
      this.toPoint = toPoint;
      this.name = name;
      this.type = type;
      this.corners = corners;
      this.offsets = offsets;
   }
}
