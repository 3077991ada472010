/*
 * Provides the small house and the helpers the play tests share. JSON is the data the GameHarness
 * builds the game from; start builds it and answers the first-start screens, and newGame and
 * playing go on to a running game. goTo, park and pursuerNextTo set the player and the pursuer
 * directly. The gesture helpers turn a top or bottom choice into a screen fraction and tick enough
 * frames for the game to act, and said searches the spoken lines for expected text.
 */
package com.melvato.granny;

import static org.junit.Assert.assertEquals;

import app.strings.GameState;
import app.strings.GameStateKt;
import app.strings.GameWorld;
import app.strings.Key;
import app.strings.Room;

import java.util.List;

/**
 * A small house for the play tests: the dark room (a chest with the door key, a loose brick
 * hiding a diary, a bed to hide under, the locked door), the storage room (stairs up, the door to the garage, a sink, a bottle,
 * boards to saw with a box behind them, a saw), the attic (the hole in the floor, planks, the safe
 * with the wrench, the code note) and the garage (the car, its hood, the parts, the car key, a
 * wall to hammer, a vent to unscrew, the tools, a crossbow with an arrow, two shotgun parts).
 */
final class PlayWorld {
    /**
     * Four rooms with their x, y and z bounds; the interactable coordinates are those the tests
     * aim at with goTo, usually from 1.5 units away. Door 1 is listed once in each of its rooms
     * with the same door_id and entry points, so getDoorsById(1) yields both sides. The
     * required_hits of boards 4, wall 5 and vent 4 and the CROSSBOW stun_duration of 10 are the
     * numbers the mode tests count on.
     */
    static final String JSON = """
            {"items": [
              {"key": "item_key", "name_key": "item_key", "one_handed": true},
              {"key": "item_car_key", "name_key": "item_car_key", "one_handed": true},
              {"key": "item_wrench", "name_key": "item_wrench", "one_handed": true},
              {"key": "item_engine_part", "name_key": "item_engine_part", "special_type": "CAR_PART", "one_handed": true},
              {"key": "item_spark_plug", "name_key": "item_spark_plug", "special_type": "CAR_PART", "one_handed": true},
              {"key": "item_car_battery", "name_key": "item_car_battery", "special_type": "CAR_PART", "one_handed": true},
              {"key": "item_plank", "name_key": "item_plank", "special_type": "PLANK", "one_handed": true},
              {"key": "item_safe_note", "name_key": "item_safe_note", "special_type": "CODE_NOTE", "one_handed": true},
              {"key": "item_diary", "name_key": "item_diary", "description_key": "desc_diary", "special_type": "NOTE", "one_handed": true},
              {"key": "item_crossbow", "name_key": "item_crossbow", "special_type": "WEAPON", "one_handed": true},
              {"key": "item_arrow", "name_key": "item_arrow", "special_type": "AMMO", "one_handed": true},
              {"key": "item_barrel", "name_key": "item_barrel", "special_type": "SHOTGUN_PART", "one_handed": true},
              {"key": "item_stock", "name_key": "item_stock", "special_type": "SHOTGUN_PART", "one_handed": true},
              {"key": "item_shotgun", "name_key": "item_shotgun", "special_type": "WEAPON", "one_handed": false},
              {"key": "item_bottle", "name_key": "item_bottle", "one_handed": true},
              {"key": "item_water_bottle", "name_key": "item_water_bottle", "one_handed": true},
              {"key": "item_saw", "name_key": "item_saw", "one_handed": true},
              {"key": "item_hammer", "name_key": "item_hammer", "one_handed": true},
              {"key": "item_screwdriver", "name_key": "item_screwdriver", "one_handed": true}],
             "weapons": {"CROSSBOW": {"ammo_type": "ARROW", "stun_duration": 10, "range": 20},
                         "SHOTGUN": {"ammo_type": "SHELL", "stun_duration": 15, "range": 15}},
             "rooms": [
              {"id": "dark_room", "x_min": 0, "x_max": 10, "y_min": 0, "y_max": 10, "z_min": 0, "z_max": 5, "interactables": [
                {"id": "chest", "name_key": "obj_chest", "x": 5, "y": 7, "room_id": "dark_room", "is_container": true, "contains": ["item_key"]},
                {"id": "brick", "name_key": "obj_brick", "x": 8, "y": 9.5, "room_id": "dark_room", "on_use": {"sfx": "wood_break", "reveals": "diary"}},
                {"id": "diary", "name_key": "item_diary", "x": 7, "y": 9, "room_id": "dark_room", "is_on_floor": true, "is_active": false, "contains": ["item_diary"]},
                {"id": "bed", "name_key": "obj_bed", "x": 2.5, "y": 5, "width": 2, "depth": 2, "room_id": "dark_room", "can_hide_under": true},
                {"id": "door_1_dark_room", "name_key": "obj_door", "x": 10, "y": 5, "depth": 2, "room_id": "dark_room", "is_door": true,
                 "door_id": 1, "locked_by": "item_key", "room_a_id": "dark_room", "room_a_entry_coords": [8.5, 5, 1],
                 "room_b_id": "storage_room", "room_b_entry_coords": [12, 5, 1], "sound_open": "door_open", "sound_close": "door_close"}]},
              {"id": "storage_room", "x_min": 10, "x_max": 30, "y_min": 0, "y_max": 10, "z_min": 0, "z_max": 5, "interactables": [
                {"id": "door_1_storage_room", "name_key": "obj_door", "x": 10, "y": 5, "depth": 2, "room_id": "storage_room", "is_door": true,
                 "door_id": 1, "locked_by": "item_key", "room_a_id": "dark_room", "room_a_entry_coords": [8.5, 5, 1],
                 "room_b_id": "storage_room", "room_b_entry_coords": [12, 5, 1]},
                {"id": "stairs_storage", "name_key": "obj_stairs", "x": 28, "y": 8, "room_id": "storage_room", "stair_info": {
                 "footprint": {"width": 3, "depth": 3}, "z_min": 0, "z_max": 11,
                 "dest_down": {"room_id": "storage_room", "coords": [25, 5, 1]}, "dest_up": {"room_id": "attic", "coords": [15, 55, 11]},
                 "going_up_sound_key": "45", "going_down_sound_key": "46", "up_coords": [28, 8, 11], "down_coords": [28, 8, 1]}},
                {"id": "door_2_storage_room", "name_key": "obj_door", "x": 20, "y": 10, "width": 2, "room_id": "storage_room", "is_door": true,
                 "door_id": 2, "room_a_id": "storage_room", "room_a_entry_coords": [20, 8, 1], "room_b_id": "garage", "room_b_entry_coords": [20, 13, 1]},
                {"id": "sink", "name_key": "obj_sink", "x": 15, "y": 1, "room_id": "storage_room", "special_interaction": "water"},
                {"id": "bottle", "name_key": "item_bottle", "x": 13, "y": 2, "room_id": "storage_room", "is_on_floor": true, "contains": ["item_bottle"]},
                {"id": "boards", "name_key": "obj_boards", "x": 18, "y": 2, "room_id": "storage_room", "special_interaction": "saw",
                 "required_hits": 4, "on_use": {"item": "item_saw", "reveals": "hidden_box"}},
                {"id": "hidden_box", "name_key": "obj_box", "x": 18, "y": 3.5, "room_id": "storage_room", "is_container": true, "is_active": false},
                {"id": "saw", "name_key": "item_saw", "x": 16, "y": 3, "room_id": "storage_room", "is_on_floor": true, "contains": ["item_saw"]}]},
              {"id": "attic", "x_min": 0, "x_max": 20, "y_min": 50, "y_max": 70, "z_min": 10, "z_max": 15, "interactables": [
                {"id": "stairs_attic", "name_key": "obj_stairs", "x": 15, "y": 52, "z": 10, "room_id": "attic", "stair_info": {
                 "footprint": {"width": 3, "depth": 3}, "z_min": 0, "z_max": 11,
                 "dest_down": {"room_id": "storage_room", "coords": [25, 5, 1]}, "dest_up": {"room_id": "attic", "coords": [15, 55, 11]}}},
                {"id": "plank_pile", "name_key": "obj_planks", "x": 10, "y": 60, "z": 10, "room_id": "attic", "is_container": true, "is_open": true,
                 "contains": ["item_plank", "item_plank", "item_plank"]},
                {"id": "safe", "name_key": "obj_safe", "x": 18, "y": 68, "z": 10, "room_id": "attic", "special_interaction": "safe",
                 "locked_by": "safe_code", "is_container": true, "contains": ["item_wrench"]},
                {"id": "note", "name_key": "item_safe_note", "x": 16, "y": 57, "z": 10, "room_id": "attic", "is_on_floor": true, "contains": ["item_safe_note"]}]},
              {"id": "garage", "x_min": 10, "x_max": 40, "y_min": 11, "y_max": 30, "z_min": 0, "z_max": 5, "interactables": [
                {"id": "door_2_garage", "name_key": "obj_door", "x": 20, "y": 11, "width": 2, "room_id": "garage", "is_door": true,
                 "door_id": 2, "room_a_id": "storage_room", "room_a_entry_coords": [20, 8, 1], "room_b_id": "garage", "room_b_entry_coords": [20, 13, 1]},
                {"id": "car", "name_key": "obj_car", "x": 30, "y": 20, "width": 3, "depth": 5, "room_id": "garage",
                 "special_interaction": "car", "locked_by": "item_car_key"},
                {"id": "car_hood", "name_key": "obj_hood", "x": 30, "y": 23.5, "width": 2, "room_id": "garage", "special_interaction": "hood"},
                {"id": "toolbox", "name_key": "obj_toolbox", "x": 24, "y": 24, "room_id": "garage", "is_container": true, "is_open": true,
                 "contains": ["item_engine_part", "item_spark_plug", "item_car_battery"]},
                {"id": "car_key", "name_key": "item_car_key", "x": 26, "y": 14, "room_id": "garage", "is_on_floor": true, "contains": ["item_car_key"]},
                {"id": "garage_wall", "name_key": "obj_wall", "x": 39, "y": 28, "room_id": "garage", "special_interaction": "hammer",
                 "required_hits": 5, "on_use": {"item": "item_hammer"}},
                {"id": "vent", "name_key": "obj_vent", "x": 11, "y": 28, "room_id": "garage", "special_interaction": "unscrew",
                 "required_hits": 4, "on_use": {"item": "item_screwdriver"}},
                {"id": "hammer", "name_key": "item_hammer", "x": 36, "y": 26, "room_id": "garage", "is_on_floor": true, "contains": ["item_hammer"]},
                {"id": "screwdriver", "name_key": "item_screwdriver", "x": 13, "y": 26, "room_id": "garage", "is_on_floor": true, "contains": ["item_screwdriver"]},
                {"id": "crossbow", "name_key": "item_crossbow", "x": 34, "y": 14, "room_id": "garage", "is_on_floor": true, "contains": ["item_crossbow"]},
                {"id": "arrow", "name_key": "item_arrow", "x": 34, "y": 12, "room_id": "garage", "is_on_floor": true, "contains": ["item_arrow"]},
                {"id": "barrel", "name_key": "item_barrel", "x": 38, "y": 14, "room_id": "garage", "is_on_floor": true, "contains": ["item_barrel"]},
                {"id": "stock", "name_key": "item_stock", "x": 38, "y": 12, "room_id": "garage", "is_on_floor": true, "contains": ["item_stock"]}]}]}
            """;

    /**
     * Only static helpers; the class is never instantiated.
     */
    private PlayWorld() {
    }

    /** The game built over the small house, brought to the main menu as a new user gets there. */
    static GameHarness start() throws Exception {
        GameHarness game = new GameHarness();
        // The built game gets one tick before the menu walk starts, as the reload in PlayStartTest
        // does too.
        game.build(JSON);
        game.tick(1);
        toMainMenu(game);
        return game;
    }

    /** Answers the first-start questions (language, how to play: no, no account) until the main menu. */
    static void toMainMenu(GameHarness game) {
        // At most 8 screens are answered; if the start screen is not reached by then, the assert
        // below fails instead of the loop running on. The account menu takes two DOWNs and ENTER,
        // the guest confirmation DOWN and ENTER, and any other screen ENTER alone.
        for (int i = 0; i < 8 && game.state() != GameState.START_SCREEN; i++) {
            switch (game.state()) {
                case ACCOUNT_MENU:
                    game.press(Key.DOWN, Key.DOWN, Key.ENTER);
                    break;
                case CONFIRM_GUEST:
                    game.press(Key.DOWN, Key.ENTER);
                    break;
                default:
                    game.press(Key.ENTER);
                    break;
            }
        }
        assertEquals(GameState.START_SCREEN, game.state());
    }

    /** Chooses a main menu option by moving to it. */
    static void menu(GameHarness game, String option) {
        // A raw List read from the world; the loop has no bound, so option must be one of the menu
        // options and reachable by pressing DOWN.
        List options = game.world.menuOptions;
        while (!options.get(game.world.menuIndex).equals(option)) {
            game.press(Key.DOWN);
        }
        game.press(Key.ENTER);
    }

    /** New game at the difficulty (0 easy, 1 normal, 2 hard), the tutorial skipped if it comes. */
    static GameWorld newGame(GameHarness game, int difficulty) {
        menu(game, "new_game");
        // menuIndex now points into the difficulty list: UP when above the target, DOWN when
        // below, e.g. from 2 to 0 takes two UPs.
        while (game.world.menuIndex != difficulty) {
            game.press(difficulty < game.world.menuIndex ? Key.UP : Key.DOWN);
        }
        game.press(Key.ENTER);
        // The tutorial, when it is shown, is left with ESC.
        if (game.state() == GameState.TUTORIAL_MODE) {
            game.press(Key.ESC);
        }
        assertEquals(GameState.PLAYING, game.state());
        return game.world;
    }

    /** A started game with the pursuer stunned for good, so it cannot interfere. */
    static GameHarness playing() throws Exception {
        GameHarness game = start();
        // Easy difficulty, then the pursuer parked before the test begins.
        newGame(game, 0);
        park(game.world);
        game.heard();
        return game;
    }

    static void park(GameWorld world) {
        // A stun of 1e9 does not run out in any tick count the tests use; a test that needs the
        // pursuer sets state and stunTimer again.
        world.grannyState.state = "STUNNED";
        world.grannyState.stunTimer = 1e9;
    }

    /** Puts the pursuer one step in front of the player, seeing them. */
    static void pursuerNextTo(GameWorld world) {
        // Same room, x one unit higher, same y and z; clearing stunTimer undoes park.
        world.grannyState.currentRoomId = world.currentPlayer.roomId;
        world.grannyState.posX = world.currentPlayer.getX() + 1.0;
        world.grannyState.posY = world.currentPlayer.getY();
        world.grannyState.posZ = world.currentPlayer.getZ();
        world.grannyState.state = "PATROLLING";
        world.grannyState.stunTimer = 0.0;
    }

    /** Stands the player at (x, y) in a room of the house, facing north. */
    static void goTo(GameWorld world, String roomId, double x, double y) {
        Room room = world.worldState.rooms.get(roomId);
        // Zeroes the actions counter, then places the player one unit above the room's floor: in
        // the attic minZ 10 gives z 11, the height of the stairs' dest_up. changeRoom is a Kotlin
        // top-level function reached through GameStateKt.
        world.currentPlayer.actions = 0;
        GameStateKt.changeRoom(x, y, room.minZ + 1, world, roomId);
    }

    /** Holds the walk-forward key (W) for n frames. */
    static void walk(GameHarness game, int frames) {
        // The key flag stays set across the ticks, and one more tick after release lets the game
        // see the key up.
        game.world.pendingKeys.up = true;
        game.tick(frames);
        game.world.pendingKeys.up = false;
        game.tick(1);
    }

    /** The last spoken line that contains text, or fails. */
    static String said(GameHarness game, String text) {
        List<String> lines = game.heard();
        // Searches from the newest line back, so the latest match wins; matching is by substring,
        // and the failure lists every line heard.
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).contains(text)) {
                return lines.get(i);
            }
        }
        throw new AssertionError("\"" + text + "\" not among " + lines);
    }

    /** Gestures in the top or bottom half; a single tap is delivered once no second tap can follow. */
    static void tap(GameHarness game, boolean top, int fingers) {
        // top maps to a y fraction of 0.25, bottom to 0.75; the 12 ticks cover the wait after
        // which a lone tap counts as single.
        game.tap(fingers, top ? 0.25f : 0.75f);
        game.tick(12);
    }

    static void doubleTap(GameHarness game, boolean top, int fingers) {
        // A double tap needs no such wait, so 2 ticks are enough.
        game.doubleTap(fingers, top ? 0.25f : 0.75f);
        game.tick(2);
    }

    /** A quick swipe: dx, dy of -1, 0 or 1 (screen directions, y down). */
    static void swipe(GameHarness game, boolean top, int fingers, int dx, int dy) {
        // Each unit of direction is 300 on screen, e.g. dx -1, dy 0 gives (-300, 0), a left swipe.
        game.swipe(fingers, 300 * dx, 300 * dy, top ? 0.25f : 0.75f);
        game.tick(2);
    }

    /**
     * Left hand when right is false, as the tests read held items; null when that hand is empty.
     */
    static String hand(GameWorld world, boolean right) {
        return right ? (world.currentPlayer.rightItem != null ? world.currentPlayer.rightItem.key : null)
                : (world.currentPlayer.leftItem != null ? world.currentPlayer.leftItem.key : null);
    }
}
