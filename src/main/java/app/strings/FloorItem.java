/*
 * An immutable value holding an item key, a 3D position and a room id, with equality, hashing and
 * text built from all five fields.
 */
package app.strings;

import kotlin.jvm.internal.Intrinsics;

public final class FloorItem {
    public final String itemKey;
    public final double posX;
    public final double posY;
    public final double posZ;
    public final String roomId;

    public FloorItem(double x, double y, double z, String itemKey, String roomId) {
        // roomId must be non-null, and Intrinsics throws before any field is set. itemKey may be
        // null, and equals and hashCode both allow for that.
        Intrinsics.checkNotNullParameter(roomId, "roomId");
        this.itemKey = itemKey;
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.roomId = roomId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FloorItem)) {
            return false;
        }
        FloorItem other = (FloorItem) obj;
        String otherKey = other.itemKey;
        if (!Intrinsics.areEqual(this.itemKey, otherKey)) {
            return false;
        }
        // Double.compare is used instead of == so that NaN equals NaN and 0.0 differs from -0.0,
        // which agrees with Double.hashCode below.
        if (Double.compare(posX, other.posX) != 0) return false;
        if (Double.compare(posY, other.posY) != 0) return false;
        if (Double.compare(posZ, other.posZ) != 0) return false;
        if (!Intrinsics.areEqual(roomId, other.roomId)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields with multiplier 31 in the order itemKey, x, y, z, roomId, so objects
        // that are equal under equals hash alike. A null itemKey adds 0.
        return roomId.hashCode() + ((Double.hashCode(posZ) + ((Double.hashCode(posY) + ((Double.hashCode(posX) + ((itemKey == null ? 0 : itemKey.hashCode()) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "FloorItem(itemKey=" + itemKey + ", x=" + posX + ", y=" + posY + ", z=" + posZ + ", roomId=" + roomId + ")";
    }
}
