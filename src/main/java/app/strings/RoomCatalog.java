package app.strings;

/** Room data. */
public abstract class RoomCatalog {
    /**
     * Each room name maps to an integer and a float. The 23 rooms use integers 0 to 14, and
     * several rooms share one. For example, dark_room and dining_room both use 0, and tool_room
     * and secret_workshop both use 13.
     */
    public static final Object rooms = d.t_2.m0(new c.e_2[]{
            new c.e_2("dark_room", new c.e_2(0, Float.valueOf(0.45f))),
            new c.e_2("main_hall", new c.e_2(1, Float.valueOf(0.6f))), new c.e_2("living_room",
            new c.e_2(2, Float.valueOf(0.6f))), new c.e_2("dining_room",
            new c.e_2(0, Float.valueOf(0.55f))), new c.e_2("kitchen",
            new c.e_2(3, Float.valueOf(0.3f))), new c.e_2("first_floor_hall",
            new c.e_2(10, Float.valueOf(0.55f))), new c.e_2("master_bedroom",
            new c.e_2(2, Float.valueOf(0.5f))), new c.e_2("guest_bedroom",
            new c.e_2(2, Float.valueOf(0.5f))), new c.e_2("bathroom_upper",
            new c.e_2(3, Float.valueOf(0.55f))), new c.e_2("study",
            new c.e_2(8, Float.valueOf(0.35f))), new c.e_2("basement_landing",
            new c.e_2(5, Float.valueOf(0.6f))), new c.e_2("laundry_room",
            new c.e_2(3, Float.valueOf(0.4f))), new c.e_2("storage_room",
            new c.e_2(4, Float.valueOf(0.45f))), new c.e_2("furnace_room",
            new c.e_2(6, Float.valueOf(0.55f))), new c.e_2("garage",
            new c.e_2(7, Float.valueOf(0.6f))), new c.e_2("third_floor_hall",
            new c.e_2(11, Float.valueOf(0.55f))), new c.e_2("grandpas_room",
            new c.e_2(9, Float.valueOf(0.5f))), new c.e_2("toys_room",
            new c.e_2(8, Float.valueOf(0.45f))), new c.e_2("tool_room",
            new c.e_2(13, Float.valueOf(0.55f))), new c.e_2("secret_workshop",
            new c.e_2(13, Float.valueOf(0.4f))), new c.e_2("attic",
            new c.e_2(8, Float.valueOf(0.55f))), new c.e_2("attic_secret_room",
            new c.e_2(12, Float.valueOf(0.45f))), new c.e_2("courtyard",
            new c.e_2(14, Float.valueOf(0.5f)))});
    /**
     * Has the same integer-and-float shape as the table entries and matches first_floor_hall's
     * entry (10, 0.55).
     */
    public static final c.e_2 defaultRoom = new c.e_2(10, Float.valueOf(0.55f));
    /**
     * Has the same shape and the same float as defaultRoom; only the integer differs (5 rather
     * than 10).
     */
    public static final c.e_2 emptyRoom = new c.e_2(5, Float.valueOf(0.55f));
}
