package app.strings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kotlin.random.Random;
import kotlin.ranges.RangesKt;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

import sound.SoundPack;

/**
 * Assets, saves and the shared menu presentation: the sound pack table, the save codec, JSON
 * readers, speaker offsets, world building and the menu, hint and confirm screens.
 */
public final class GameAssets {
    /** The key of gamedata.dat, set by MainActivity.createGame from the native key blob. */
    public static byte[] key;
    /** Vibration intensity by the "vibration" setting 0..3. */
    public static final double[] hapticScale = {0.0, 0.4, 0.7, 1.0};

    private GameAssets() {
    }

    // ---- Assets ----

    /**
     * Reads the table of sounds.pak: a big-endian int count, then per sound its label and path
     * (modified UTF-8 strings), its range (double) and its byte size (int); the sound data follows
     * the table, each sound's bytes after the previous one's. Offsets are from the data start.
     */
    public static SoundPack readSoundPack(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(input);
        int count = in.readInt();
        long headerBytes = 4;
        long offset = 0;
        List<MenuItemInfo> entries = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String label = in.readUTF();
            String path = in.readUTF();
            double range = in.readDouble();
            int size = in.readInt();
            headerBytes += 2 + utfLength(label) + 2 + utfLength(path) + 8 + 4;
            entries.add(new MenuItemInfo(i, label, path, range, offset, size));
            offset += size;
        }
        return new SoundPack(headerBytes, entries);
    }

    private static int utfLength(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            n += c >= 1 && c <= 0x7f ? 1 : c <= 0x7ff ? 2 : 3;
        }
        return n;
    }

    /** The world data of gamedata.dat. Its cipher is not known here, so this answers null. */
    public static byte[] decrypt(byte[] data) {
        return null;
    }

    // ---- Save codec: gzip over the JSON text ----

    public static byte[] encodeSave(byte[] plain) {
        return gzip(plain);
    }

    public static byte[] decodeSave(byte[] packed) {
        return gunzip(packed);
    }

    public static byte[] encodeFile(byte[] plain) {
        return gzip(plain);
    }

    public static byte[] decodeFile(byte[] packed) {
        return gunzip(packed);
    }

    static byte[] gzip(byte[] plain) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(plain);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Null when the bytes are not gzip data. */
    static byte[] gunzip(byte[] packed) {
        try (GZIPInputStream zip = new GZIPInputStream(new ByteArrayInputStream(packed))) {
            return zip.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    // ---- JSON readers ----

    public static double readDouble(JsonObject json, String key, double fallback) {
        JsonElement value = json.get(key);
        if (value instanceof JsonPrimitive) {
            try {
                return Double.parseDouble(((JsonPrimitive) value).getContent());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
        return fallback;
    }

    public static JsonObject readObject(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value instanceof JsonObject ? (JsonObject) value : null;
    }

    /** The value of key in json or in any object nested in it, depth first. */
    public static JsonElement findValue(JsonObject json, String key) {
        JsonElement value = json.get(key);
        if (value != null) {
            return value;
        }
        for (JsonElement child : json.values()) {
            if (child instanceof JsonObject) {
                JsonElement found = findValue((JsonObject) child, key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- Menus ----

    /** The menu position last left in state, or 0. */
    public static int findMenuIndex(GameWorld world, GameState state) {
        Integer saved = world.roomSounds.get(state);
        return saved != null ? saved.intValue() : 0;
    }

    /**
     * Speaks a menu: its title and current item, interrupting, then (when announce is set) the
     * hint. Bit 4 of mask means the hint was left out and "hint_menu" is used; bit 8 that announce
     * was left out, which means true.
     */
    public static void showMenu(GameWorld world, String title, String item, String hint, boolean announce, int mask) {
        showHint(world, title, item, (mask & 4) != 0 ? "hint_menu" : hint, announce, mask & 8);
    }

    /** Like showMenu with an explicit hint key; bit 8 of mask means announce was left out (true). */
    public static void showHint(GameWorld world, String title, String item, String hintKey, boolean announce, int mask) {
        world.showMessage(title + " " + item, true);
        if ((mask & 8) != 0 || announce) {
            if (hintKey != null) {
                world.showLocalizedMessage(hintKey, false);
            }
        }
    }

    /** Opens a yes/no question in state, starting on "no". */
    public static void openConfirm(GameWorld world, GameState state, String promptKey) {
        world.confirmOptions = kotlin.collections.CollectionsKt.listOf("no", "yes");
        world.setGameState(state);
        world.menuIndex = 0;
        world.showMessage(world.getLocalizedString(promptKey) + " " + world.getLocalizedString("no"), true);
        world.showLocalizedMessage("hint_confirm", false);
    }

    /** UP and DOWN move world.menuIndex through options, wrapping, and speak the option. */
    public static void handleKeyOptions(GameWorld world, Key key, List options) {
        if (key != Key.UP && key != Key.DOWN || options.isEmpty()) {
            return;
        }
        int n = options.size();
        world.menuIndex = (key == Key.UP ? world.menuIndex - 1 + n : world.menuIndex + 1) % n;
        SoundManager.playSound(world.hudState, "menu_navigate", 6);
        world.showLocalizedMessage((String) options.get(world.menuIndex), true);
    }

    /** UP and DOWN move world.selectedIndex through choices, wrapping, and speak the choice. */
    public static void navigateChoices(GameWorld world, Key key, List choices) {
        if (key != Key.UP && key != Key.DOWN || choices.isEmpty()) {
            return;
        }
        int n = choices.size();
        world.selectedIndex = (key == Key.UP ? world.selectedIndex - 1 + n : world.selectedIndex + 1) % n;
        SoundManager.playSound(world.hudState, "menu_navigate", 6);
        world.showLocalizedMessage((String) choices.get(world.selectedIndex), true);
    }

    /** Leaves a settings screen for the settings menu. */
    public static void backToMenu(GameWorld world) {
        world.openSettingsMenu(false);
    }

    /** Back to the account menu after a login made from the settings. */
    public static void startGame(GameWorld world) {
        AccountMenu.showAccountMenu(world, true, false);
    }

    /**
     * Back ("later") on an optional offer of the manual check, which was opened from the settings:
     * returns there. (Download now is the offer's select action, ActionHandler 5.)
     */
    public static void startDownload(GameWorld world) {
        world.openSettingsMenu(false);
    }

    // ---- Play (world building, save and sound placement) ----

    /** The time of the journal's last entry, saved with the journal so a restored run goes on from it. */
    public static double journalTime(GameWorld world) {
        return world.journal.lastTime;
    }

    /** 1 once a masked value (position, stamina, the pursuer's tuning) was changed behind its back, else 0. */
    public static int tamperScore(GameWorld world) {
        return Randomness.seeded ? 1 : 0;
    }

    /** The local player went down: the fall is heard where the player is and felt. */
    public static void playFallEffect(GameWorld world) {
        Player player = world.currentPlayer;
        GameStateKt.playNamedSound(player.getX(), player.getY(), player.getZ(), world, "fallen");
        world.heartbeatPlayer.play(VibrationPattern.CAUGHT, 1.0);
    }

    /** Once every car part is in and the key is turned, the engine starts and the escape drive begins. */
    public static void refreshCarState(GameWorld world) {
        for (String part : new String[]{"item_engine_part", "item_spark_plug", "item_car_battery"}) {
            if (!Boolean.TRUE.equals(world.carPartsInstalled.get(part))) {
                return;
            }
        }
        if (!world.carKeyInserted) {
            return;
        }
        RoomState room = world.roomState;
        if (room != null && room.sendingInProgress && !world.refreshingCar) {
            // In a co-op game the car leaves only with everyone in it: the room answers car_ok or car_wait.
            world.carWaiting = true;
            OnlineMenuKt.send(room, "start_car", null);
            return;
        }
        world.carWaiting = false;
        SoundManager.playSound(world.hudState, "car_start", 4);
        world.setGameState(GameState.ESCAPE_DRIVING_MODE);
    }

    /**
     * Builds the house for a new run: objects afresh from the world data with the fall traps and
     * the fallen item placed by rng (online the room's seed, so every player gets the same house),
     * the car, puzzles, puddles and timed events cleared, the player back in the dark room and the
     * pursuer in a room away from it. In co-op the room's server moves the pursuer.
     */
    public static void initWorld(GameWorld world, Random rng, boolean coop) {
        WorldState data = world.worldState;
        data.reset();
        for (Cooldown slot : data.spawnThresholds) {
            slot.enabled = false;
        }
        world.puddles.clear();
        world.timedEvents.clear();
        world.carPartsInstalled.clear();
        world.carKeyInserted = false;
        world.carWaiting = false;
        world.atticTrapDone = false;
        world.radioOn = false;
        world.unscrewProgress = 0;
        world.knownCode = null;
        data.populateSpawns(world.getCurrentDay2(), world.atticTrapDone, rng);
        Player player = world.currentPlayer;
        Room start = data.rooms.get("dark_room");
        if (start != null) {
            player.reset(start.minX + (start.maxX - start.minX) / 2.0, start.minY + 5.0, start.minZ + 1);
        } else {
            player.reset(player.getX(), player.getY(), player.getZ());
        }
        world.grannyState.setDifficulty(world.difficulty);
        GuardAgent.respawnInRandomRoom(world.grannyState, player.roomId);
        world.grannyActive = !coop;
        GameStateKt.changeRoom(player.getX(), player.getY(), player.getZ(), world, player.roomId);
    }

    /**
     * Applies one object's change, a record as saveGameState writes it under interactables_state
     * with the object's "id" (and its "room_id" when it was made during the run). Keys left out
     * keep their value.
     */
    public static void applyChange(WorldState world, JsonObject change) {
        String id = WorldJsonKt.getString(change, "id");
        if (id == null) {
            return;
        }
        Emitter emitter = world.getObjectById(id);
        if (emitter == null) {
            String nameKey = WorldJsonKt.getString(change, "name_key");
            String roomId = WorldJsonKt.getString(change, "room_id");
            if (nameKey == null || roomId == null) {
                return;
            }
            emitter = new Emitter(id, nameKey, 0.0, 0.0, 0.0, roomId);
            world.registerObject(emitter);
        }
        emitter.x = readDouble(change, "x", emitter.x);
        emitter.y = readDouble(change, "y", emitter.y);
        emitter.z = readDouble(change, "z", emitter.z);
        emitter.active = WorldJsonKt.getBoolean(change, "is_locked", emitter.active);
        emitter.enabled = WorldJsonKt.getBoolean(change, "is_active", emitter.enabled);
        emitter.muted = WorldJsonKt.getBoolean(change, "is_open", emitter.muted);
        emitter.order = WorldJsonKt.getInt(change, "current_hits", emitter.order);
        emitter.solid = WorldJsonKt.getBoolean(change, "is_container", emitter.solid);
        emitter.dirty = WorldJsonKt.getBoolean(change, "is_on_floor", emitter.dirty);
        emitter.scale = readDouble(change, "width", emitter.scale);
        emitter.range = readDouble(change, "depth", emitter.range);
        String ambientSound = WorldJsonKt.getString(change, "ambient_sound");
        if (ambientSound != null) {
            emitter.modelName = ambientSound;
        }
        String trapType = WorldJsonKt.getString(change, "trap_type");
        if (trapType != null) {
            emitter.onEnter = trapType;
        }
        JsonArray contains = WorldJsonKt.getArray(change, "contains");
        if (contains != null) {
            emitter.links.clear();
            for (JsonElement key : contains) {
                emitter.links.add(world.name(JsonElementKt.getJsonPrimitive(key).getContent()));
            }
        }
    }

    /** The state of every object, by id, as last agreed with the room. */
    public static HashMap buildPlayerCache(WorldState world) {
        HashMap cache = new HashMap();
        for (Emitter emitter : world.getAllObjects()) {
            cache.put(emitter.emitterId, createCacheEntry(emitter));
        }
        return cache;
    }

    /**
     * The state of one object that players change: open, locked, active, hits and contents, where
     * an item lies on the floor, and where a placed plank lies.
     */
    public static Object createCacheEntry(Emitter emitter) {
        ArrayList contains = new ArrayList();
        for (Object item : emitter.links) {
            contains.add(((ItemType) item).key);
        }
        FloorItem floor = emitter.dirty && !contains.isEmpty()
                ? new FloorItem(emitter.x, emitter.y, emitter.z, (String) contains.get(0), emitter.roomId) : null;
        Bridge bridge = emitter.emitterId.startsWith("placed_plank_")
                ? new Bridge(emitter.x, emitter.y, emitter.z, emitter.roomId, emitter.scale, emitter.range) : null;
        return new ObjState(emitter.muted, emitter.active, emitter.description, emitter.enabled, emitter.order, contains, floor, bridge);
    }

    public static Emitter findEmitterById(WorldState world, String id) {
        return world.getObjectById(id);
    }

    public static Emitter findObjectById(WorldState world, String id) {
        return world.getObjectById(id);
    }

    /** Where a door is heard: the point of its footprint nearest the player, at the door's height. */
    public static double[] emitterOffsets(GameWorld world, Emitter emitter) {
        return nearestPoint(emitter.x, emitter.y, emitter.scale / 2, emitter.range / 2, emitter.z, world.currentPlayer);
    }

    /** Where a staircase end is heard: the point of the stairs' footprint nearest the player, at height z. */
    public static double[] stairOffsets(GameWorld world, Emitter emitter, double z) {
        SceneBounds stairs = emitter.physics;
        return nearestPoint(emitter.x, emitter.y, stairs.width / 2, stairs.depth / 2, z, world.currentPlayer);
    }

    /**
     * Where an item of the given radius around (x, y) is heard from a listener at (px, py): the
     * point of it nearest the listener, kept inside the room.
     */
    public static double[] doorOffsets(double x, double y, double z, Room room, double radius, double px, double py) {
        double dx = px - x;
        double dy = py - y;
        double distance = Math.sqrt(dx * dx + dy * dy);
        double scale = distance > radius ? radius / distance : 1.0;
        return new double[]{RangesKt.coerceIn(x + dx * scale, room.minX, room.maxX), RangesKt.coerceIn(y + dy * scale, room.minY, room.maxY), z};
    }

    private static double[] nearestPoint(double x, double y, double halfWidth, double halfDepth, double z, Player player) {
        return new double[]{RangesKt.coerceIn(player.getX(), x - halfWidth, x + halfWidth), RangesKt.coerceIn(player.getY(), y - halfDepth, y + halfDepth), z};
    }
}
