/*
 * Holds a dock, a slot number and a gesture type; toString joins them with slashes, as in
 * zone/2/kind.
 */
package app.strings;

public final class ZoneSlot {
   public final GestureType kind;
   public final int slot;
   public final Dock zone;

   public ZoneSlot(Dock zone, int slot, GestureType kind) {
      this.zone = zone;
      this.slot = slot;
      this.kind = kind;
   }

   @Override
   public final String toString() {
      return this.zone + "/" + this.slot + "/" + this.kind;
   }
}
