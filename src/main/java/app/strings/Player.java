/*
 * Models one player's position, stamina, held items and status within a WorldState. Coordinates
 * and stamina are kept in SecureDouble holders, and every read or write passes the matching
 * PROPERTIES reference. Placement happens in the constructor and in reset. Item handling pairs
 * canPickUp with the two hand slots that pickUp and takeItem change. tryMove applies a step only
 * when the target stays inside the room and outside every emitter's footprint.
 */
package app.strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.text.StringsKt;

public final class Player {
    public final WorldState world;
    public final SecureDouble xValue, yValue, zValue, staminaValue;
    public java.lang.String roomId, state, direction, pendingAction;
    public double velocityX, velocityY;
    public ItemType leftItem, rightItem;
    public int stepCount;
    /** Heading index into GameWorld.directionVectors: 0 north, 1 east, 2 south, 3 west. */
    public int actions;
    public boolean dead, hidden, paused, wasHit;

    public Player(WorldState w, java.lang.String start) {
        Intrinsics.checkNotNullParameter(w, "world");
        this.world = w;
        this.roomId = start;
        
        // These are the spawn values used when the start room is not found in world.rooms: x 70, y
        // 20, z 1 and stamina 100.
        this.xValue = new SecureDouble(70.0);
        this.yValue = new SecureDouble(20.0);
        this.zValue = new SecureDouble(1.0);
        this.staminaValue = new SecureDouble(100.0);
        
        this.state = "NORMAL";
        this.direction = "forward";
        
        Room room = (Room)w.rooms.get(start);
        // In a known room, the player is centred horizontally, placed 5 above minY and set one
        // level above minZ. For example, minX 0, maxX 40 and minY 10 give x 20 and y 15.
        if (room != null) {
            this.setX(room.minX + (room.maxX - room.minX) / 2.0);
            this.setY((double)room.minY + 5.0);
            this.setZ(room.minZ + 1);
        }
    }

    public java.lang.String getRoomId() { return roomId; }
    public java.lang.String getState() { return state; }
    public void setState(java.lang.String v) { Intrinsics.checkNotNullParameter(v, "<set-?>"); state = v; }

    /**
     * PROPERTIES indexes 0 to 3 pair with x, y, z and stamina, in that order.
     */
    public double getX() { return (double)xValue.getValue(PROPERTIES[0]); }
    public void setX(double v) { xValue.setValue(PROPERTIES[0], v); }
    public double getY() { return (double)yValue.getValue(PROPERTIES[1]); }
    public void setY(double v) { yValue.setValue(PROPERTIES[1], v); }
    public double getZ() { return (double)zValue.getValue(PROPERTIES[2]); }
    public void setZ(double v) { zValue.setValue(PROPERTIES[2], v); }
    public double getStamina() { return (double)staminaValue.getValue(PROPERTIES[3]); }

    /**
     * Moves the player back to dark_room at the given position with 100 stamina and both hands
     * empty. stepCount and both velocities go to zero, pendingAction is cleared, and dead, hidden,
     * paused and wasHit become false.
     */
    public void reset(double startX, double startY, double z) {
        roomId = "dark_room";
        this.setX(startX);
        this.setY(startY);
        this.setZ(z);
        state = "NORMAL";
        stepCount = 0;
        velocityX = 0.0;
        velocityY = 0.0;
        dead = false;
        leftItem = null;
        rightItem = null;
        hidden = false;
        pendingAction = null;
        paused = false;
        staminaValue.setValue(PROPERTIES[3], 100.0);
        wasHit = false;
    }

    /**
     * Checks the rules in a fixed order, and the first rule that applies decides. A wrench pairs
     * with an engine part, spark plug or car battery while one hand is free. A knife pairs with a
     * watermelon while the other hand is free. Two full hands refuse. Items outside the four
     * stackable categories need both hands empty. Otherwise the held item must match the new one.
     */
    public boolean canPickUp(ItemType item) {
        Intrinsics.checkNotNullParameter(item, "itemToPickup");
        List onlyTwoHandle = d.g_2.D(new String[]{"item_engine_part", "item_spark_plug", "item_car_battery"});
        
        ItemType current = (leftItem == null) ? rightItem : leftItem;
        // current is the held item, taken from the left hand first. The wrench block runs only
        // when exactly one hand holds something.
        boolean empty = leftItem == null || rightItem == null;
        
        if (current != null && empty) {
            String m1 = current.key, m2 = item.key;
            boolean containsMainHand = onlyTwoHandle.contains(m1);
            boolean containsOffHand = onlyTwoHandle.contains(m2);
            boolean isWrenchInHand = m1.equals("item_wrench");
            boolean isWantedWrench = m2.equals("item_wrench");
            
            // For example, holding item_wrench and picking up item_spark_plug returns true, and so
            // does the reverse.
            if ((isWrenchInHand && containsOffHand) || (containsMainHand && isWantedWrench)) {
                return true;
            }
        }
        
        ItemType leftHand = leftItem;
        ItemType rightHand = rightItem;
        
        // A knife or watermelon held in either hand accepts the other one while the opposite hand
        // is free.
        if ((leftHand == null || rightHand == null) && 
            ((leftHand != null && leftHand.key.equals("item_watermelon") && item.key.equals("item_knife")) ||
             (leftHand != null && leftHand.key.equals("item_knife") && item.key.equals("item_watermelon")))) {
            return rightHand == null;
        }
        
        if ((leftHand == null || rightHand == null) && 
            ((rightHand != null && rightHand.key.equals("item_watermelon") && item.key.equals("item_knife")) ||
             (rightHand != null && rightHand.key.equals("item_knife") && item.key.equals("item_watermelon")))) {
            return leftHand == null;
        }
        
        if (leftHand != null && rightHand != null) {
            return false;
        }
        
        List params = d.g_2.D(new String[]{"WEAPON", "AMMO", "SHOTGUN_PART", "CAR_PART"});
        String entry = item.category;
        
        if (!params.contains(entry)) {
            return leftHand == null && rightHand == null;
        }
        
        // At this point at least one hand is free, so a null heldItem means both hands are empty
        // and any stackable item fits.
        ItemType heldItem = (leftHand == null) ? rightHand : leftHand;
        if (heldItem == null) return true;
        
        String heldCategory = heldItem.category;
        if (Intrinsics.areEqual(heldCategory, "WEAPON")) {
            // A held weapon accepts only ammo whose itemName equals the name stored in weaponTypes
            // for that weapon. For example, a held item_rifle looks up RIFLE there.
            Metric weaponData = (Metric)world.weaponTypes.get(itemName(heldItem));
            String weaponName = (weaponData != null) ? weaponData.name : null;
            return Intrinsics.areEqual(entry, "AMMO") && itemName(item).equals(weaponName);
        }
        
        if (Intrinsics.areEqual(heldCategory, "AMMO")) {
            // Held ammo scans weaponTypes for the first weapon whose stored name equals the ammo's
            // itemName, and accepts only that weapon's key. With no match, the final shotgun-part
            // test decides, and it is false for ammo.
            for (Object weaponEntry : world.weaponTypes.entrySet()) {
                Map.Entry wEntry = (Map.Entry)weaponEntry;
                if (Intrinsics.areEqual(((Metric)wEntry.getValue()).name, itemName(heldItem))) {
                    String weaponId = (String)wEntry.getKey();
                    return Intrinsics.areEqual(entry, "WEAPON") && itemName(item).equals(weaponId);
                }
            }
        }
        
        return Intrinsics.areEqual(heldCategory, "SHOTGUN_PART") && Intrinsics.areEqual(entry, "SHOTGUN_PART");
    }

    public void pickUp(ItemType item) {
        // One-handed items fill the left hand first and then the right. A two-handed item takes
        // both slots as the same object, and only when both slots are empty. If there is no room,
        // nothing changes.
        if (item.oneHanded) {
            if (leftItem == null) {
                leftItem = item;
            } else if (rightItem == null) {
                rightItem = item;
            }
        } else {
            if (leftItem == null && rightItem == null) {
                leftItem = item;
                rightItem = item;
            }
        }
    }

    /**
     * A two-handed item, found by checking the left hand first, empties both hands whatever hand
     * is. Otherwise hand 1 takes from the right and hand 2 from the left. Any other value, or an
     * empty chosen hand, returns null.
     */
    public ItemType takeItem(int hand) {
        ItemType left = leftItem;
        ItemType armed = (left == null) ? rightItem : left;
        
        if (armed != null && !armed.oneHanded) {
            leftItem = null;
            rightItem = null;
            return left;
        }
        
        if (hand == 1 && rightItem != null) {
            ItemType temp = rightItem;
            rightItem = null;
            return temp;
        }
        
        if (hand == 2 && leftItem != null) {
            ItemType temp = leftItem;
            leftItem = null;
            return temp;
        }
        
        return null;
    }

    public static String itemName(ItemType i) {
        String key = i.key;
        // Upper-cases the key with Locale.ROOT and removes every ITEM_, so item_shotgun_part
        // becomes SHOTGUN_PART.
        return StringsKt.replace(key.toUpperCase(Locale.ROOT), "ITEM_", "", false);
    }

    /**
     * Returns a pair of a moved flag and a damage flag. A player with positive velocityX or
     * velocityY, or a dead player, never moves, and damage is echoed back. A step outside the room
     * or into an emitter is refused the same way. A successful step updates x and y and reports no
     * damage.
     */
    public Pair tryMove(double dx, double dy, Room room, ArrayList emitters, boolean damage) {
        Intrinsics.checkNotNullParameter(room, "room");
        
        if (velocityX > 0.0 || dead || velocityY > 0.0) {
            return new Pair(Boolean.FALSE, damage);
        }
        
        double newX = this.getX() + dx, newY = this.getY() + dy;
        
        // Room edges are inclusive, so with maxX 40 a step landing exactly on 40 is allowed.
        if (newX <= (double)room.maxX && (double)room.minX <= newX && 
            newY <= (double)room.maxY && (double)room.minY <= newY) {
            
            // Blocked when the target point lies inside any emitter's footprint
            var emitterIt = emitters.iterator();
            while (emitterIt.hasNext()) {
                Emitter e = (Emitter)emitterIt.next();
                // Footprints are open boxes centred on the emitter, scale wide and range tall, so
                // a point exactly on an edge passes. For example, x 10 with scale 4 blocks only 8
                // < newX < 12.
                boolean opt = newX > e.x - e.scale / 2.0 && newX < e.x + e.scale / 2.0 &&
                            newY > e.y - e.range / 2.0 && newY < e.y + e.range / 2.0;
                if (opt) {
                    return new Pair(Boolean.FALSE, damage);
                }
            }
            
            this.setX(newX);
            this.setY(newY);
            return new Pair(Boolean.TRUE, Boolean.FALSE);
        }
        
        return new Pair(Boolean.FALSE, damage);
    }

    /**
     * These references are handed to SecureDouble by the accessors, and their order must match the
     * indexes those accessors use.
     */
    public static final MutablePropertyReference1Impl[] PROPERTIES = new MutablePropertyReference1Impl[]{
        new MutablePropertyReference1Impl(Player.class, "x", "getX()D", 0),
        new MutablePropertyReference1Impl(Player.class, "y", "getY()D", 0),
        new MutablePropertyReference1Impl(Player.class, "z", "getZ()D", 0),
        new MutablePropertyReference1Impl(Player.class, "stamina", "getStamina()D", 0)
    };
}
