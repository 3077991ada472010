/*
 * Exercises the per-frame update of the single-player world: movement and stamina from drags and
 * keys, turning, moving between rooms through a door and up and down the stairs, the pursuer's
 * sight and chase, and events passed to processEvents. Each test takes a harness from
 * PlayWorld.playing and keeps it in the game field for @After to close. It sets world fields
 * directly to build a scene, runs frames with walk or tick, and checks positions, states, music
 * and spoken lines.
 */
package com.melvato.granny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.strings.Emitter;
import app.strings.GameWorld;
import app.strings.Key;
import app.strings.MenuItem;
import app.strings.SoundSource;
import app.strings.TypedData;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each frame of play: walking, sprinting, turning, rooms through doors and stairs, the pursuer and its events. */
@RunWith(RobolectricTestRunner.class)
public class PlayFrameTest {
    private GameHarness game;

    @After
    public void close() {
        game.close();
    }

    @Test
    public void dragsAndKeysWalkSprintAndTurn() throws Exception {
        game = PlayWorld.playing();
        GameWorld world = game.world;
        double y = world.currentPlayer.getY();
        PlayWorld.swipe(game, false, 1, 0, -1);
        // A one-finger drag with dy -1 moves the player forward, and y rises, so at the start
        // facing north is the +y direction.
        assertTrue(world.currentPlayer.getY() > y);
        PlayWorld.swipe(game, false, 2, 0, -1);
        // A two-finger drag sprints, which brings stamina below 100.
        assertTrue(world.currentPlayer.getStamina() < 100.0);

        game.press(Key.TURN_LEFT);
        PlayWorld.said(game, "Facing west");
        PlayWorld.swipe(game, false, 3, -1, 0);
        PlayWorld.said(game, "Facing south");
        y = world.currentPlayer.getY();
        PlayWorld.walk(game, 15);
        double walked = y - world.currentPlayer.getY();
        // Walking moves 2.5 per second at 30 frames per second: 15 frames give 15 × 2.5 / 30 =
        // 1.25, and since the player faces south, y falls by that much.
        assertEquals(15 * 2.5 / 30, walked, 1e-6);
        // With multiTouch held, the same 15 frames must cover more than 1.5 × 1.25 = 1.875 and
        // bring stamina below 95.
        world.pendingKeys.multiTouch = true;
        y = world.currentPlayer.getY();
        PlayWorld.walk(game, 15);
        world.pendingKeys.multiTouch = false;
        assertTrue(y - world.currentPlayer.getY() > walked * 1.5);
        assertTrue(world.currentPlayer.getStamina() < 95.0);
    }

    @Test
    public void doorsAndStairsLeadToOtherRooms() throws Exception {
        game = PlayWorld.playing();
        GameWorld world = game.world;
        // The key comes from the chest first, because the door needs it.
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.doubleTap(game, false, 1);
        game.press(Key.TURN_RIGHT);
        PlayWorld.walk(game, 36);
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.said(game, "You unlock obj_door with item_key.");
        PlayWorld.walk(game, 20);
        // Unlocking does not open the door: 20 frames later the player is still in dark_room, and
        // only the next double tap opens it.
        assertEquals("dark_room", world.currentPlayer.roomId);
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.said(game, "obj_door: open.");
        PlayWorld.walk(game, 10);
        assertEquals("storage_room", world.currentPlayer.roomId);
        PlayWorld.said(game, "Storage room");
        // Entering storage_room fills stairSoundKeys.
        assertFalse(world.stairSoundKeys.isEmpty());

        PlayWorld.goTo(world, "storage_room", 28, 8);
        game.tick(2);
        // Two ticks at 28, 8 put the player ON_STAIRS with stairsActive set.
        assertEquals("ON_STAIRS", world.currentPlayer.state);
        assertTrue(world.stairsActive);
        world.pendingKeys.flingUp = true;
        game.tick(120);
        world.pendingKeys.flingUp = false;
        assertEquals("attic", world.currentPlayer.roomId);
        // Holding flingUp for 120 ticks ends in the attic at height 11.
        assertEquals(11.0, world.currentPlayer.getZ(), 1e-9);
        PlayWorld.said(game, "Attic");

        PlayWorld.goTo(world, "attic", 15, 52);
        world.pendingKeys.flingDown = true;
        game.tick(130);
        world.pendingKeys.flingDown = false;
        // From 15, 52 in the attic, flingDown held for 130 ticks lands the player in storage_room
        // at x 25 with state back to NORMAL.
        assertEquals("storage_room", world.currentPlayer.roomId);
        assertEquals(25.0, world.currentPlayer.getX(), 1e-9);
        assertEquals("NORMAL", world.currentPlayer.state);
    }

    @Test
    public void thePursuerSpotsChasesAndLosesThePlayer() throws Exception {
        game = PlayWorld.playing();
        GameWorld world = game.world;
        world.grannyState.currentRoomId = "dark_room";
        world.grannyState.posX = 5;
        world.grannyState.posY = 9;
        world.grannyState.posZ = 1;
        world.grannyState.state = "PATROLLING";
        // The pursuer, patrolling at 5, 9 and height 1 in the player's room, needs only one tick
        // to see the player, switch to CHASING and start chase_theme.
        game.tick(1);
        assertEquals("CHASING", world.grannyState.state);
        PlayWorld.said(game, "Granny has seen you!");
        assertEquals("chase_theme", world.currentMusicTrack);

        world.grannyState.currentRoomId = "garage";
        world.grannyState.posX = 35;
        world.grannyState.posY = 25;
        // Moved to 35, 25 in garage she loses the player after one tick and the music returns to
        // game_theme; EVADE_GRANNY is checked only if that entry is present.
        game.tick(1);
        PlayWorld.said(game, "Granny has lost you.");
        assertEquals("game_theme", world.currentMusicTrack);
        for (Object item : (List) world.gameFlow.delegate) {
            if (((MenuItem) item).text.equals("EVADE_GRANNY")) {
                assertTrue(((MenuItem) item).checked);
            }
        }
    }

    @Test
    public void thePursuersDoorsTrapsAndLinesReachThePlayer() throws Exception {
        game = PlayWorld.playing();
        GameWorld world = game.world;
        // Each event gives a name, then an object id, a trap name or x, y, z coordinates as it
        // needs, with null elsewhere; forcing one side of door 1 mutes every emitter of that door,
        // and SAY_LINE_V4 starts a voice whose clip is labelled voice4.
        world.processEvents(Arrays.asList(new TypedData("FORCE_OPEN_DOOR", "door_1_storage_room", null, null),
                new TypedData("SAY_LINE_V4", null, null, null)));
        for (Emitter door : world.worldState.getDoorsById(1)) {
            assertTrue(door.muted);
        }
        boolean line = false;
        for (SoundSource voice : world.hudState.voices) {
            line |= voice.clip != null && voice.clip.label.equals("voice4");
        }
        assertTrue(line);
        // Closing the door from the dark_room side also unmutes its storage_room side.
        world.processEvents(Arrays.asList(new TypedData("CLOSE_DOOR_BEHIND", "door_1_dark_room", null, null)));
        assertFalse(world.worldState.getObjectById("door_1_storage_room").muted);

        world.processEvents(Arrays.asList(new TypedData("PLACE_TRAP", null, "freeze_trap", new double[]{5, 4, 1}),
                new TypedData("PLACE_TRAP", null, "motion_sensor", new double[]{5, 2, 1})));
        // Each placed trap is an object with onEnter set, so two are counted.
        assertEquals(2, world.worldState.getAllObjects().stream().filter(e -> e.onEnter != null).count());
        // Two right turns face the player south from 5, 5, toward the traps at y 4 and y 2.
        game.press(Key.TURN_RIGHT, Key.TURN_RIGHT);
        PlayWorld.walk(game, 10);
        PlayWorld.said(game, "A freeze trap!");
        double y = world.currentPlayer.getY();
        PlayWorld.walk(game, 60);
        // While frozen, 60 walking frames leave y unchanged; 100 ticks later the player can move
        // again.
        assertEquals(y, world.currentPlayer.getY(), 1e-9);
        game.tick(100);
        PlayWorld.said(game, "You can move again.");

        world.grannyState.state = "PATROLLING";
        world.grannyState.currentRoomId = "garage";
        // With the pursuer patrolling in garage, the sensor's alarm switches her to
        // INVESTIGATING_SOUND, with lastSoundPos pointing at dark_room.
        PlayWorld.walk(game, 25);
        PlayWorld.said(game, "A motion sensor goes off!");
        assertEquals("INVESTIGATING_SOUND", world.grannyState.state);
        assertEquals("dark_room", world.grannyState.lastSoundPos.first);
        // Both traps are used up once triggered, so no object with onEnter remains.
        assertEquals(0, world.worldState.getAllObjects().stream().filter(e -> e.onEnter != null).count());
    }
}
