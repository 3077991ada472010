package app.strings;

/**
 * A staircase: its footprint, the heights it spans, where it leads down and up, and the sounds and
 * positions of its way up and down. The arrays are stored as passed, not copied.
 */
public final class SceneBounds {
   public final PositionedValue fromPoint;
   public final double maxZ;
   public final double width;
   public final double depth;
   public final double minZ;
   public final String upSound;
   public final double[] downCoords;
   public final double[] upCoords;
   public final String downSound;
   public final PositionedValue toPoint;

   public SceneBounds(double width, double depth, double minZ, double maxZ, PositionedValue fromPoint, PositionedValue toPoint, String upSound, String downSound, double[] upCoords, double[] downCoords) {
      this.width = width;
      this.depth = depth;
      this.minZ = minZ;
      this.maxZ = maxZ;
      this.fromPoint = fromPoint;
      this.toPoint = toPoint;
      this.upSound = upSound;
      this.downSound = downSound;
      this.upCoords = upCoords;
      this.downCoords = downCoords;
   }
}
