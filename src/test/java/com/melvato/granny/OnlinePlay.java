package com.melvato.granny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import app.strings.GameState;
import app.strings.GameStateKt;
import app.strings.GameWorld;
import app.strings.Key;
import app.strings.RoomState;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import standin.server.GameSocket;

/**
 * The game server's stand-in, REST and WebSocket, with the client pointed at both, and players:
 * each a game of its own (its own activity, speech and files) that starts for the first time, logs
 * in and goes online.
 */
final class OnlinePlay extends ExternalResource {
    /** A small house: the dark room (a chest with the key, the car key on the floor), the garage (the car) and the attic. */
    static final String HOUSE = """
            {"items": [
              {"key": "item_key", "name_key": "item_key", "one_handed": true},
              {"key": "item_car_key", "name_key": "item_car_key", "one_handed": true},
              {"key": "item_vitality_potion", "name_key": "item_vitality_potion", "one_handed": true},
              {"key": "item_engine_part", "name_key": "item_engine_part", "special_type": "CAR_PART", "one_handed": true},
              {"key": "item_spark_plug", "name_key": "item_spark_plug", "special_type": "CAR_PART", "one_handed": true},
              {"key": "item_car_battery", "name_key": "item_car_battery", "special_type": "CAR_PART", "one_handed": true},
              {"key": "item_crossbow", "name_key": "item_crossbow", "special_type": "WEAPON", "one_handed": true},
              {"key": "item_arrow", "name_key": "item_arrow", "special_type": "AMMO", "one_handed": true}],
             "weapons": {"CROSSBOW": {"ammo_type": "ARROW", "stun_duration": 10, "range": 20}},
             "rooms": [
              {"id": "dark_room", "x_min": 0, "x_max": 10, "y_min": 0, "y_max": 10, "z_min": 0, "z_max": 5, "interactables": [
                {"id": "chest", "name_key": "obj_chest", "x": 5, "y": 7, "room_id": "dark_room", "is_container": true, "is_open": true,
                 "contains": ["item_key"]},
                {"id": "car_key", "name_key": "item_car_key", "x": 3, "y": 5, "room_id": "dark_room", "is_on_floor": true,
                 "contains": ["item_car_key"]}]},
              {"id": "garage", "x_min": 10, "x_max": 40, "y_min": 0, "y_max": 30, "z_min": 0, "z_max": 5, "interactables": [
                {"id": "car", "name_key": "obj_car", "x": 30, "y": 20, "width": 3, "depth": 5, "room_id": "garage",
                 "special_interaction": "car", "locked_by": "item_car_key"}]},
              {"id": "attic", "x_min": 0, "x_max": 20, "y_min": 50, "y_max": 70, "z_min": 10, "z_max": 15, "interactables": []}]}
            """;

    final Online rest;
    final GameSocket ws;
    final List<GameHarness> games = new ArrayList<>();

    /** Starts both stand-ins; as a test rule everything stops after each test. */
    OnlinePlay() {
        rest = new Online();
        try {
            ws = new GameSocket(rest.state, 0).begin();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("granny.ws", ws.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Override
    protected void after() {
        close();
    }

    void close() {
        for (GameHarness g : games) {
            g.close();
        }
        ws.end();
        rest.close();
        System.clearProperty("granny.ws");
    }

    /** A new game (its own files after the first), started for the first time up to the account menu. */
    GameHarness firstStart() throws Exception {
        GameHarness g = new GameHarness();
        if (!games.isEmpty()) {
            g.saveDir = new File(g.activity.getFilesDir(), "player" + games.size());
            g.saveDir.mkdirs();
        }
        games.add(g);
        g.build(HOUSE);
        g.tick(1);
        g.press(Key.ENTER, Key.ENTER);
        assertEquals(GameState.ACCOUNT_MENU, g.state());
        return g;
    }

    /** A player with an account on the server who starts the game and logs in on the account screen. */
    GameHarness player(String name) throws Exception {
        String email = name.toLowerCase() + "@example.org";
        rest.account(name, email, "longpassword");
        GameHarness g = firstStart();
        AccountActivity screen = accountScreen(g, "login_button");
        Online.type(screen, email, "longpassword");
        Online.click(screen, g.world.getLocalizedString("login_button"));
        Online.giveBack(g.activity, screen, 41);
        g.tick(2);
        assertEquals(GameState.START_SCREEN, g.state());
        return g;
    }

    /** A new user: the first start, a new account made and verified on the account screen. */
    GameHarness newUser(String name) throws Exception {
        String email = name.toLowerCase() + "@example.org";
        GameHarness g = firstStart();
        AccountActivity screen = accountScreen(g, "create_account_button");
        Online.type(screen, name, email, "longpassword");
        Online.click(screen, g.world.getLocalizedString("create_account_button"));
        assertEquals("verify", screen.mode);
        Online.type(screen, rest.state.lastCode(email));
        Online.click(screen, g.world.getLocalizedString("verify_button"));
        Online.giveBack(g.activity, screen, 41);
        g.tick(2);
        assertEquals(GameState.START_SCREEN, g.state());
        return g;
    }

    /** Picks an entry of the account menu; the account screen it opens. */
    static AccountActivity accountScreen(GameHarness g, String entry) {
        for (int i = 0; i < g.world.playerList.size() && !entry.equals(g.world.playerList.get(g.world.menuIndex)); i++) {
            g.press(Key.DOWN);
        }
        g.press(Key.ENTER);
        return Online.screen(g.activity, AccountActivity.class, 41);
    }

    /** Chooses an option of the main menu. */
    static void mainMenu(GameHarness g, String option) {
        if (g.state() != GameState.START_SCREEN) {
            GameStateKt.startMainMenu(g.world, false);
        }
        int target = g.world.menuOptions.indexOf(option);
        assertTrue(option + " in " + g.world.menuOptions, target >= 0);
        for (int i = 0; i < g.world.menuOptions.size() && g.world.menuIndex != target; i++) {
            g.press(Key.DOWN);
        }
        assertEquals(target, g.world.menuIndex);
        g.press(Key.ENTER);
    }

    /** Play online from the main menu, until the server's welcome has come and the online menu shows. */
    void goOnline(GameHarness g) {
        mainMenu(g, "play_online");
        until(() -> g.world.roomState != null && g.world.roomState.localPlayerId > 0 && g.state() == GameState.ONLINE_MENU, g);
    }

    /** Players who are online: the first creates a room (unless in one), the others join it from the room list. */
    void meet(GameHarness host, GameHarness... others) {
        if (host.state() != GameState.ROOM_LOBBY) {
            choose(host, "create_room");
            until(() -> host.state() == GameState.ROOM_LOBBY, host);
        }
        for (GameHarness g : others) {
            until(() -> !((List) g.world.roomState.selectionKey).isEmpty(), g);
            choose(g, "join_room");
            assertEquals(GameState.ROOM_LIST, g.state());
            g.press(Key.ENTER);
            until(() -> g.state() == GameState.ROOM_LOBBY, g);
        }
        int n = others.length + 1;
        until(() -> players(host) == n, host);
    }

    /** The host starts the co-op game; everyone plays. */
    void startCoop(GameHarness host, GameHarness... others) {
        choose(host, "start_game");
        List<GameHarness> all = new ArrayList<>(List.of(others));
        all.add(host);
        until(() -> all.stream().allMatch(g -> g.state() == GameState.PLAYING), all.toArray(new GameHarness[0]));
    }

    /** Players who log in, go online, meet in the first one's room and start a co-op game. */
    GameHarness[] coop(String... names) throws Exception {
        GameHarness[] all = new GameHarness[names.length];
        for (int i = 0; i < names.length; i++) {
            all[i] = player(names[i]);
            goOnline(all[i]);
        }
        GameHarness[] others = java.util.Arrays.copyOfRange(all, 1, all.length);
        meet(all[0], others);
        startCoop(all[0], others);
        for (GameHarness g : all) {
            g.heard();
        }
        return all;
    }

    /** Quits the co-op game (Esc, then yes), which leaves the room. */
    static void quit(GameHarness g) {
        g.press(Key.ESC);
        assertEquals(GameState.CONFIRM_QUIT, g.state());
        g.press(Key.Y);
        assertEquals(GameState.ONLINE_MENU, g.state());
    }

    /** A microphone that hears a 440 Hz tone of this amplitude (0 is silence), in real time. */
    static void microphone(int amplitude) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private double phase;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(Math.max(1, size / 16));
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (amplitude * Math.sin(phase));
                    phase += 2 * Math.PI * 440 / 16000;
                }
                return size;
            }
        });
    }

    /** One finger down (kind 0) or up (kind 2) in the top half of the screen, at the game's time. */
    static void finger(GameHarness g, int kind) throws Exception {
        Field now = GameHarness.class.getDeclaredField("now");
        now.setAccessible(true);
        float y = (g.activity.height > 0 ? g.activity.height : 1920) * 0.25f;
        g.world.queueAudioEvent(kind, 0, 300, y, now.getLong(g));
        g.tick(1);
    }

    /** The server's room of a player. */
    int room(GameHarness g) {
        return ws.roomOf(id(g));
    }

    static int players(GameHarness g) {
        RoomState room = g.world.roomState;
        return room == null || room.playerListData == null ? 0 : app.strings.OnlineMenuKt.objects(room.playerListData, "players").size();
    }

    /** Moves an online menu (online menu, lobby, game options) to option and selects it. */
    static void choose(GameHarness g, String option) {
        List options = g.world.menuOptions;
        assertTrue(option + " in " + options, options.contains(option));
        for (int i = 0; i < options.size() && !options.get(g.world.menuIndex).equals(option); i++) {
            g.press(Key.DOWN);
        }
        assertEquals(option, options.get(g.world.menuIndex));
        g.press(Key.ENTER);
    }

    /** Picks the entry of the open list menu whose text contains text. */
    static void pick(GameHarness g, String text) {
        List items = (List) g.world.choiceDialog.initial;
        int target = -1;
        for (int i = 0; i < items.size(); i++) {
            if (((String) items.get(i)).contains(text)) {
                target = i;
            }
        }
        assertTrue("\"" + text + "\" in " + items, target >= 0);
        for (int i = 0; i < items.size() && g.world.selectedIndex != target; i++) {
            g.press(Key.DOWN);
        }
        assertEquals(target, g.world.selectedIndex);
        g.press(Key.ENTER);
    }

    /** Runs every game given, frame by frame, until done holds (messages come in between). */
    static void until(BooleanSupplier done, GameHarness... games) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            for (GameHarness g : games) {
                g.tick(1);
            }
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                StringBuilder seen = new StringBuilder("timed out;");
                for (GameHarness g : games) {
                    List<String> lines = g.spoken();
                    seen.append(" [").append(g.state()).append("] ").append(lines.subList(Math.max(0, lines.size() - 6), lines.size()));
                }
                throw new AssertionError(seen.toString());
            }
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Until game has said text (a whole line). */
    static void hears(GameHarness g, String text, GameHarness... others) {
        List<GameHarness> all = new ArrayList<>(List.of(others));
        all.add(g);
        until(() -> g.spoken().contains(text), all.toArray(new GameHarness[0]));
    }

    /** Asserts that some line g said contains text. */
    static void said(GameHarness g, String text) {
        for (String line : g.spoken()) {
            if (line.contains(text)) {
                return;
            }
        }
        throw new AssertionError("\"" + text + "\" not among " + g.spoken());
    }

    static String text(GameHarness g, String key, Object... args) {
        return g.world.getLocalizedString(key, args);
    }

    static int id(GameHarness g) {
        return g.world.roomState.localPlayerId;
    }

    static GameWorld w(GameHarness g) {
        return g.world;
    }
}
