/*
 * Rebuilds a run from the stored snapshot. restore reads three JSON objects from
 * GameStateKt.loadSaveSnapshot: the player, the house's objects and the pursuer. It rejects the
 * save unless the pursuer object exists and the player's room is a known room. It then clears the
 * world's per-run state and refills it in a fixed order: world fields, objects and holes, plank
 * slots, flags, car parts, timed events, puddles, timers, the player and the pursuer, ending with
 * a room change. The helpers hole, item, number and flag turn single JSON values into game objects
 * or defaults for every step.
 */
package app.strings;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

/**
 * The inverse of GameStateKt.saveGameState: the run in the save is put back, the house's objects,
 * the holes in the floor, the player, the hands, the car, the puzzles, the timed events, the
 * puddles and the pursuer.
 */
final class PlaySave {
    private PlaySave() {
    }

    static boolean restore(GameWorld world) {
        Cell snapshot = GameStateKt.loadSaveSnapshot(world);
        JsonObject player = (JsonObject) snapshot.initial;
        JsonObject objects = (JsonObject) snapshot.pending;
        JsonObject granny = (JsonObject) snapshot.current;
        String roomId = player != null ? GameScreens.text(player, "player_room") : null;
        WorldState data = world.worldState;
        // The check runs before world.play or any other world field is replaced, so a rejected
        // save returns false and leaves the run as it was. A null player object also fails here,
        // because roomId then stays null.
        if (granny == null || roomId == null || !data.rooms.containsKey(roomId)) {
            return false;
        }
        world.play = new PlayRun();
        world.saveBlocked = false;
        world.hudState.stopInactive();
        String difficulty = GameScreens.text(granny, "difficulty");
        world.difficulty = difficulty != null ? difficulty : "normal";
        // The double is truncated by the cast, so 3.0 gives day 3, and a missing key gives day 1.
        world.day = (int) number(player, "day", 1);
        world.stats.clear();
        world.stats.put("times_caught", Integer.valueOf(0));
        data.reset();
        world.puddles.clear();
        world.timedEvents.clear();
        world.carPartsInstalled.clear();
        GuardAgent agent = world.grannyState;
        agent.setDifficulty(world.difficulty);
        // Before the objects: a respawn drops every trap object, and the saved ones follow.
        GuardAgent.respawnInRandomRoom(agent, roomId);
        if (objects != null) {
            // Each entry is either the trap list under active_traps_data or an object record keyed
            // by its id. The casts throw ClassCastException when a value is of another JSON kind.
            for (Map.Entry<String, JsonElement> entry : objects.entrySet()) {
                if (entry.getKey().equals("active_traps_data")) {
                    for (JsonElement trap : (JsonArray) entry.getValue()) {
                        data.spawns.add(hole((JsonObject) trap));
                    }
                    continue;
                }
                JsonObject record = (JsonObject) entry.getValue();
                // The record is copied into a mutable map so the map key can be added as id,
                // because the save holds the id only as the key.
                HashMap<String, JsonElement> change = new HashMap<>(record);
                change.put("id", JsonElementKt.JsonPrimitive(entry.getKey()));
                // An id the reset world does not know is placed in the room whose box contains its
                // saved x, y and z. With no such room, the record is dropped.
                if (data.getObjectById(entry.getKey()) == null) {
                    Room room = data.findRoomAt(number(record, "x", 0.0), number(record, "y", 0.0), number(record, "z", 0.0));
                    if (room == null) {
                        continue;
                    }
                    change.put("room_id", JsonElementKt.JsonPrimitive(room.id));
                }
                GameAssets.applyChange(data, new JsonObject(change));
            }
        }
        JsonArray planks = WorldJsonKt.getArray(player, "plank_slots_state");
        // Both lists bound the loop, so extra entries on either side are ignored. A slot is
        // enabled only when the primitive's content is exactly "true".
        for (int i = 0; planks != null && i < planks.size() && i < data.spawnThresholds.size(); i++) {
            data.spawnThresholds.get(i).enabled = "true".equals(JsonElementKt.getJsonPrimitive(planks.get(i)).getContent());
        }
        world.atticTrapDone = flag(player, "attic_trap_deactivated");
        world.unscrewProgress = (int) number(player, "unscrew_progress", 0);
        world.carKeyInserted = flag(player, "car_key_is_inserted");
        world.radioOn = flag(player, "radio_on");
        String code = GameScreens.text(player, "wrench_safe_code");
        world.wrenchSafeCode = code != null ? code : "";
        world.knownCode = GameScreens.text(player, "known_code");
        JsonObject parts = WorldJsonKt.getObject(player, "car_parts_installed");
        if (parts != null) {
            for (String part : parts.keySet()) {
                world.carPartsInstalled.put(part, flag(parts, part));
            }
        }
        // now is read once, so every timed event and the pause timer are based on the same
        // instant.
        double now = world.getNow2();
        JsonArray events = WorldJsonKt.getArray(player, "timed_events");
        for (int i = 0; events != null && i < events.size(); i++) {
            JsonObject event = (JsonObject) events.get(i);
            LinkedHashMap<String, String> texts = new LinkedHashMap<>();
            JsonObject s = WorldJsonKt.getObject(event, "s");
            for (String key : s != null ? s.keySet() : new HashMap<String, JsonElement>().keySet()) {
                texts.put(key, GameScreens.text(s, key));
            }
            LinkedHashMap<String, Double> numbers = new LinkedHashMap<>();
            JsonObject d = WorldJsonKt.getObject(event, "d");
            for (String key : d != null ? d.keySet() : new HashMap<String, JsonElement>().keySet()) {
                numbers.put(key, number(d, key, 0.0));
            }
            // The saved time is added to the current clock, so it counts as time remaining: at now
            // 120, an event saved with time 5 becomes due at 125. A missing s or d object gives an
            // empty map.
            world.timedEvents.add(new AnalyticsEvent(GameScreens.text(event, "type"), now + number(event, "time", 0.0), texts, numbers));
        }
        JsonArray puddles = WorldJsonKt.getArray(player, "active_puddles");
        for (int i = 0; puddles != null && i < puddles.size(); i++) {
            JsonObject puddle = (JsonObject) puddles.get(i);
            world.puddles.add(new Placement(number(puddle, "x", 0.0), number(puddle, "y", 0.0), number(puddle, "z", 0.0), number(puddle, "timer", 0.0)));
        }
        world.runId = GameScreens.text(player, "run_id");
        String journal = GameScreens.text(player, "journal");
        world.journal = journal != null ? new TimelineBuilder(journal) : null;
        if (world.journal != null) {
            // A missing journal_time keeps the value the new builder already holds.
            world.journal.lastTime = number(player, "journal_time", world.journal.lastTime);
        }
        world.startTimer.setValue(GameWorld.gameProperties[3], number(player, "accumulated_play_time", 0.0));
        world.pauseTimer.setValue(GameWorld.gameProperties[2], now);

        Player me = world.currentPlayer;
        me.reset(number(player, "player_x", 0.0), number(player, "player_y", 0.0), number(player, "player_z", 0.0));
        // floorMod keeps the heading in 0 to 3 even for negative values: -1 gives 3, and 5 gives
        // 1.
        me.actions = Math.floorMod((int) number(player, "player_heading", 0), 4);
        String state = GameScreens.text(player, "player_state");
        me.state = state != null ? state : "NORMAL";
        // A missing key gives no item, and so does a key absent from the item types, because the
        // map lookup returns null.
        me.leftItem = item(data, GameScreens.text(player, "hand_left"));
        me.rightItem = item(data, GameScreens.text(player, "hand_right"));
        me.hidden = flag(player, "is_weapon_loaded");
        me.pendingAction = GameScreens.text(player, "loaded_weapon_key");
        me.velocityY = number(player, "freeze_timer", 0.0);

        String agentRoom = GameScreens.text(granny, "room_id");
        // Without a known saved room, the pursuer keeps the room and position the respawn gave it.
        if (agentRoom != null && data.rooms.containsKey(agentRoom)) {
            agent.currentRoomId = agentRoom;
            agent.posX = number(granny, "x", agent.posX);
            agent.posY = number(granny, "y", agent.posY);
            agent.posZ = number(granny, "z", agent.posZ);
        }
        String agentState = GameScreens.text(granny, "state");
        // A missing state or a stair climb becomes PATROLLING.
        agent.state = agentState == null || agentState.equals("CLIMBING_STAIRS") ? "PATROLLING" : agentState;
        // The speed follows the restored state: CHASING takes the chase speed, any investigation
        // state the suspicious speed, and anything else the normal speed.
        agent.setSpeed(agent.state.equals("CHASING") ? agent.getChaseSpeed2() : GuardAgent.investigationStates.contains(agent.state)
                ? agent.getSuspiciousSpeed2() : agent.getNormalSpeed2());
        agent.stunTimer = number(granny, "stun_timer", 0.0);
        agent.sneakTimer = number(granny, "slow_debuff_timer", 0.0);
        JsonObject known = WorldJsonKt.getObject(granny, "known_states");
        if (known != null) {
            // The door knowledge is replaced only when the save has it; otherwise the agent's
            // current map stays.
            agent.doorStates = new HashMap();
            for (String id : known.keySet()) {
                JsonObject flags = (JsonObject) known.get(id);
                agent.doorStates.put(id, new Flags(flag(flags, "is_open"), flag(flags, "is_active"), flag(flags, "is_locked")));
            }
        }
        // The fallbacks are the agent's current values, so a missing key keeps what setDifficulty
        // and the respawn left.
        agent.motionTrapsLeft = (int) number(granny, "motion_sensor_inventory", agent.motionTrapsLeft);
        agent.freezeTrapsLeft = (int) number(granny, "freeze_trap_inventory", agent.freezeTrapsLeft);
        agent.trapCooldown = number(granny, "trap_placement_cooldown", agent.trapCooldown);
        world.grannyActive = true;
        // The room change comes last, after the player's position is set, and reverb then uses the
        // same room.
        GameStateKt.changeRoom(me.getX(), me.getY(), me.getZ(), world, roomId);
        GamePlay.reverb(world, roomId);
        return true;
    }

    static PriceInfo hole(JsonObject trap) {
        JsonArray center = WorldJsonKt.getArray(trap, "center_pos");
        // With fewer than three coordinates, the center falls back to the origin; arr throws when
        // an entry is not a number.
        double[] c = center != null && center.size() >= 3 ? WorldJsonKt.arr(center) : new double[3];
        String surface = GameScreens.text(trap, "warning_surface_key");
        // A missing warning surface becomes "fallen".
        return new PriceInfo(GameScreens.text(trap, "room_id"), c[0], c[1], c[2], GameStateKt.parseBounds(WorldJsonKt.getObject(trap, "trap_rect")),
                GameStateKt.parseBounds(WorldJsonKt.getObject(trap, "warning_rect")), surface != null ? surface : "fallen", flag(trap, "is_static"));
    }

    static ItemType item(WorldState data, String key) {
        return key != null ? data.getItemTypes().get(key) : null;
    }

    static double number(JsonObject json, String key, double fallback) {
        return GameAssets.readDouble(json, key, fallback);
    }

    static boolean flag(JsonObject json, String key) {
        // Only the exact text "true" counts, so a missing key or any other value gives false.
        return "true".equals(GameScreens.text(json, key));
    }
}
