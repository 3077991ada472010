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
import kotlinx.serialization.json.JsonElement;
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

    /** The choice of "download now" in the update offer: starts the download of the pending offer. */
    public static void startDownload(GameWorld world) {
        UpdateOffer offer = world.pendingUpdate;
        if (offer != null) {
            new app.account.ActionHandler(5, world, offer).invoke(Integer.valueOf(0));
        }
    }

    // ---- Play (world building, save and sound placement) ----

    public static double journalTime(GameWorld world) {
        return world.getNow2();
    }

    public static int tamperScore(GameWorld world) {
        return 0;
    }

    public static void playFallEffect(GameWorld world) {
    }

    public static void refreshCarState(GameWorld world) {
    }

    public static void initWorld(GameWorld world, Random seed, boolean coop) {
    }

    public static void applyChange(WorldState world, JsonObject change) {
    }

    public static HashMap buildPlayerCache(WorldState world) {
        return new HashMap();
    }

    public static Object createCacheEntry(Emitter emitter) {
        return null;
    }

    public static Emitter findEmitterById(WorldState world, String id) {
        return null;
    }

    public static Emitter findObjectById(WorldState world, String id) {
        return null;
    }

    public static double[] emitterOffsets(GameWorld world, Emitter emitter) {
        return new double[3];
    }

    public static double[] stairOffsets(GameWorld world, Emitter emitter, double z) {
        return new double[3];
    }

    public static double[] doorOffsets(double x, double y, double z, Room room, double radius, double px, double py) {
        return new double[3];
    }
}
