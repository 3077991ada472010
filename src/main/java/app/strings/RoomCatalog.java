/*
 * Static lookup table that maps room name keys to a pair of an integer and a float, plus two
 * stand-alone pairs of the same shape.
 */
package app.strings;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** Room data. */
public abstract class RoomCatalog {
    /**
     * Built once, when the class loads, with MapsKt.mapOf. Every key is a room name string and
     * every value is a Pair of Integer and Float. Several rooms share an integer; living_room,
     * master_bedroom and guest_bedroom all use 2, so the integer cannot identify a room. The field
     * is typed Object, so callers must cast it before looking up a name.
     */
    public static final Object rooms = MapsKt.mapOf(new Pair[]{
            new Pair("dark_room", new Pair(0, Float.valueOf(0.45f))),
            new Pair("main_hall", new Pair(1, Float.valueOf(0.6f))), new Pair("living_room",
            new Pair(2, Float.valueOf(0.6f))), new Pair("dining_room",
            new Pair(0, Float.valueOf(0.55f))), new Pair("kitchen",
            new Pair(3, Float.valueOf(0.3f))), new Pair("first_floor_hall",
            new Pair(10, Float.valueOf(0.55f))), new Pair("master_bedroom",
            new Pair(2, Float.valueOf(0.5f))), new Pair("guest_bedroom",
            new Pair(2, Float.valueOf(0.5f))), new Pair("bathroom_upper",
            new Pair(3, Float.valueOf(0.55f))), new Pair("study",
            new Pair(8, Float.valueOf(0.35f))), new Pair("basement_landing",
            new Pair(5, Float.valueOf(0.6f))), new Pair("laundry_room",
            new Pair(3, Float.valueOf(0.4f))), new Pair("storage_room",
            new Pair(4, Float.valueOf(0.45f))), new Pair("furnace_room",
            new Pair(6, Float.valueOf(0.55f))), new Pair("garage",
            new Pair(7, Float.valueOf(0.6f))), new Pair("third_floor_hall",
            new Pair(11, Float.valueOf(0.55f))), new Pair("grandpas_room",
            new Pair(9, Float.valueOf(0.5f))), new Pair("toys_room",
            new Pair(8, Float.valueOf(0.45f))), new Pair("tool_room",
            new Pair(13, Float.valueOf(0.55f))), new Pair("secret_workshop",
            new Pair(13, Float.valueOf(0.4f))), new Pair("attic",
            new Pair(8, Float.valueOf(0.55f))), new Pair("attic_secret_room",
            new Pair(12, Float.valueOf(0.45f))), new Pair("courtyard",
            new Pair(14, Float.valueOf(0.5f)))});
    /**
     * Holds the same values as the first_floor_hall entry (10, 0.55f), but as a separate Pair
     * instance.
     */
    public static final Pair defaultRoom = new Pair(10, Float.valueOf(0.55f));
    /**
     * Shares the integer 5 with basement_landing but pairs it with 0.55f instead of 0.6f.
     */
    public static final Pair emptyRoom = new Pair(5, Float.valueOf(0.55f));
}
