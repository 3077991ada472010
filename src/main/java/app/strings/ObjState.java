/*
 * Snapshot of an object's state with final fields: open and lock flags, the locker's id, an
 * activity flag, a hit count, contained items, and optional floor and bridge parts, with
 * value-based equality, hashing and text.
 */
package app.strings;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class ObjState {
    public final boolean open;
    public final boolean locked;
    public final String lockedBy;
    public final boolean active;
    public final int hits;
    public final ArrayList contains;
    public final FloorItem floor;
    public final Bridge bridge;

    public ObjState(boolean open, boolean locked, String actorId, boolean active, int hits, ArrayList items, FloorItem floor, Bridge bridge) {
        this.open = open;
        this.locked = locked;
        this.lockedBy = actorId;
        this.active = active;
        this.hits = hits;
        // The list is stored as passed, not copied, so changing it later changes this object's
        // equals and hashCode results.
        this.contains = items;
        this.floor = floor;
        this.bridge = bridge;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ObjState) {
            ObjState objState = (ObjState) obj;
            // Every field takes part; lockedBy, floor and bridge may be null and compare equal
            // when both are null, and contains compares element by element in order.
            if (this.open == objState.open && this.locked == objState.locked && Intrinsics.areEqual(this.lockedBy, objState.lockedBy) && this.active == objState.active && this.hits == objState.hits && this.contains.equals(objState.contains) && Intrinsics.areEqual(this.floor, objState.floor) && Intrinsics.areEqual(this.bridge, objState.bridge)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with a multiplier of 31, using 0 for a null
        // lockedBy, floor or bridge, so objects equal under equals hash the same.
        int status = Boolean.hashCode(this.open) * 31;
        int messageIndex = (Boolean.hashCode(this.locked) + status) * 31;
        String str = this.lockedBy;
        int iHashCode = (this.contains.hashCode() + ((Integer.hashCode(this.hits) + ((Boolean.hashCode(this.active) + ((messageIndex + (str == null ? 0 : str.hashCode())) * 31)) * 31)) * 31)) * 31;
        FloorItem floorItem = this.floor;
        int result = (iHashCode + (floorItem == null ? 0 : floorItem.hashCode())) * 31;
        Bridge bridge = this.bridge;
        return result + (bridge != null ? bridge.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "ObjState(open=" + this.open + ", locked=" + this.locked + ", lockedBy=" + this.lockedBy + ", active=" + this.active + ", hits=" + this.hits + ", contains=" + this.contains + ", floor=" + this.floor + ", bridge=" + this.bridge + ")";
    }
}
