/*
 * Checks what the single-player game says and changes when the player uses taps, swipes, double
 * taps and keys: status reports, objects, hiding, the hands, the tracking and trap lists, and the
 * actions menu. Each test takes a harness from PlayWorld.playing and keeps it in the game field
 * for the @After hook to close. It places the player with PlayWorld.goTo, acts, and checks spoken
 * lines with PlayWorld.said along with world fields. The static unlocked helper reads the checked
 * flag of a MenuItem in world.gameFlow.delegate and is shared with PlayDaysTest.
 */
package com.melvato.granny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.strings.Emitter;
import app.strings.GameState;
import app.strings.GameStateKt;
import app.strings.GameWorld;
import app.strings.Key;
import app.strings.MenuItem;

import java.util.List;

import kotlinx.serialization.json.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player's actions: what is spoken on request, objects, hiding, hands, the lists and the actions menu. */
@RunWith(RobolectricTestRunner.class)
public class PlayActionsTest {
    private GameHarness game;

    @After
    public void close() {
        game.close();
    }

    /**
     * Scans world.gameFlow.delegate for the MenuItem whose text equals id and returns its checked
     * flag; an id that is not present gives false, so a missing entry and an unchecked one look
     * the same.
     */
    static boolean unlocked(GameWorld world, String id) {
        for (Object item : (List) world.gameFlow.delegate) {
            if (((MenuItem) item).text.equals(id)) {
                return ((MenuItem) item).checked;
            }
        }
        return false;
    }

    @Test
    public void tapsTellThePursuerPositionObjectsAndStamina() throws Exception {
        game = PlayWorld.playing();
        GameWorld world = game.world;
        world.grannyState.currentRoomId = "garage";
        world.grannyState.posZ = 1;
        // With the pursuer placed in garage at height 1, this tap reports only that she is in a
        // nearby room, not where she is.
        PlayWorld.tap(game, false, 1);
        PlayWorld.said(game, "Granny is in a room nearby.");
        // The same tap with the second argument true reports the player's own position and facing
        // instead.
        PlayWorld.tap(game, true, 1);
        PlayWorld.said(game, "Position 5, 5, height 1. Facing north.");
        PlayWorld.tap(game, false, 2);
        PlayWorld.said(game, "obj_chest, ahead, 2 meters");
        PlayWorld.swipe(game, false, 3, 0, -1);
        PlayWorld.said(game, "Stamina 100 percent.");
        PlayWorld.doubleTap(game, false, 2);
        // Nothing has been chosen for tracking yet; in the tracking list test the same gesture
        // reports obj_bed.
        PlayWorld.said(game, "You are not tracking anything.");
    }

    @Test
    public void objectsOpenGiveLockAndReveal() throws Exception {
        game = PlayWorld.playing();
        GameWorld world = game.world;
        // At 8, 5 in dark_room the locked door is in front of the player, and without a key the
        // double tap only reports that it is locked.
        PlayWorld.goTo(world, "dark_room", 8, 5);
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.said(game, "obj_door is locked.");
        PlayWorld.goTo(world, "dark_room", 8, 8);
        game.press(Key.ENTER);
        // ENTER at 8, 8 reveals the diary, and SPACE then takes it into the hand read with false.
        PlayWorld.said(game, "item_diary appears.");
        game.press(Key.SPACE);
        assertEquals("item_diary", PlayWorld.hand(world, false));
        game.press(Key.ENTER);
        PlayWorld.said(game, "Nothing happens.");
        PlayWorld.tap(game, true, 2);
        PlayWorld.said(game, "desc_diary");
        // Once the diary has been taken and described, FIND_ALL_LORE is checked.
        assertTrue(unlocked(world, "FIND_ALL_LORE"));
        game.press(Key.SHIFT_2);
        PlayWorld.goTo(world, "dark_room", 5, 5);
        PlayWorld.doubleTap(game, false, 1);
        // Repeated double taps on the chest step through it: the first lists its contents, the
        // second takes the key, and the third reports it closed.
        PlayWorld.said(game, "obj_chest holds: item_key.");
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.said(game, "You take item_key.");
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.said(game, "obj_chest: closed.");
    }

    @Test
    public void hidingNeedsAHidingPlaceAndHoldsThePlayerStill() throws Exception {
        game = PlayWorld.playing();
        GameWorld world = game.world;
        PlayWorld.swipe(game, false, 3, 0, 1);
        PlayWorld.said(game, "You hide: obj_bed.");
        assertEquals("HIDDEN", world.currentPlayer.state);
        double y = world.currentPlayer.getY();
        PlayWorld.walk(game, 10);
        // While the player is HIDDEN, ten walking frames leave y exactly unchanged.
        assertEquals(y, world.currentPlayer.getY(), 0.0);
        game.press(Key.H);
        PlayWorld.said(game, "You come out of hiding.");
        assertEquals("NORMAL", world.currentPlayer.state);
        PlayWorld.goTo(world, "dark_room", 8, 2);
        game.press(Key.H);
        // At 8, 2 there is no hiding place in reach, so H only says so.
        PlayWorld.said(game, "There is nowhere to hide here.");
    }

    @Test
    public void handsTellTakeAndDrop() throws Exception {
        game = PlayWorld.playing();
        GameWorld world = game.world;
        // As in the chest steps above, two double taps list the chest and then take its key.
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.swipe(game, true, 1, -1, 0);
        PlayWorld.said(game, "Left hand: item_key.");
        PlayWorld.swipe(game, true, 1, 1, 0);
        PlayWorld.said(game, "Right hand: empty.");
        PlayWorld.swipe(game, true, 2, -1, 0);
        PlayWorld.said(game, "You put down item_key.");
        assertNull(world.currentPlayer.leftItem);
        Emitter dropped = null;
        // The dropped item becomes an emitter whose id starts with dropped_; if there were
        // several, the loop keeps the last.
        for (Emitter e : world.currentZone.emitters) {
            if (e.emitterId.startsWith("dropped_")) {
                dropped = e;
            }
        }
        assertNotNull(dropped);
        // The dropped item lies less than 2.2 from the player's starting spot at 5, 5.
        assertTrue(Math.hypot(dropped.x - 5, dropped.y - 5) < 2.2);
        PlayWorld.swipe(game, true, 1, 0, 1);
        PlayWorld.said(game, "You take item_key.");
        PlayWorld.goTo(world, "storage_room", 13, 3.5);
        game.press(Key.SPACE);
        PlayWorld.said(game, "Your hands are full.");
        // The refused pickup leaves the key in the hand read with false.
        assertEquals("item_key", PlayWorld.hand(world, false));

        // Full hands, one holding an engine part: the toolbox keeps its engine part.
        world.currentPlayer.leftItem = world.worldState.getItemTypes().get("item_wrench");
        world.currentPlayer.rightItem = world.worldState.getItemTypes().get("item_engine_part");
        PlayWorld.goTo(world, "garage", 24, 23);
        PlayWorld.doubleTap(game, false, 1);
        PlayWorld.said(game, "Your hands are full.");
        // The toolbox still has all 3 links, so nothing was taken from it or swapped into it.
        assertEquals(3, world.worldState.getObjectById("toolbox").links.size());
    }

    @Test
    public void theTrackingAndTrapListsFindThings() throws Exception {
        game = PlayWorld.playing();
        GameWorld world = game.world;
        PlayWorld.swipe(game, true, 1, 0, -1);
        assertEquals(GameState.LISTING, game.state());
        // The swipe opens LISTING, which speaks the header and then the first object with its
        // direction and distance.
        PlayWorld.said(game, "Objects in this room. obj_chest, ahead, 2 meters");
        PlayWorld.swipe(game, true, 1, 1, 0);
        PlayWorld.said(game, "obj_bed");
        PlayWorld.doubleTap(game, true, 1);
        PlayWorld.said(game, "Tracking obj_bed.");
        assertEquals(GameState.PLAYING, game.state());
        // A double tap in the list sets trackingHandle to the bed object itself and returns to
        // PLAYING.
        assertSame(world.worldState.getObjectById("bed"), world.trackingHandle);
        PlayWorld.doubleTap(game, false, 2);
        // With a target tracked, the reporting double tap now gives the bed's direction and
        // distance.
        PlayWorld.said(game, "obj_bed, to your left, 2 meters");

        PlayWorld.goTo(world, "attic", 10, 60);
        game.tick(1);
        PlayWorld.swipe(game, true, 2, 0, -1);
        assertEquals(GameState.TRAP_LISTING, game.state());
        // The hole lies 7 meters to the left of 10, 60 in the attic.
        PlayWorld.said(game, "Traps in this room. A hole in the floor, to your left, 7 meters");
        PlayWorld.swipe(game, true, 2, 0, 1);
        assertEquals(GameState.PLAYING, game.state());
    }

    @Test
    public void theActionsMenuCraftsFillsPoursAndSaves() throws Exception {
        game = PlayWorld.playing();
        GameWorld world = game.world;
        PlayWorld.goTo(world, "garage", 38, 13);
        // Two SPACE presses at 38, 13 in the garage fill both hands, which makes the craft entry
        // the first action offered.
        game.press(Key.SPACE, Key.SPACE);
        PlayWorld.doubleTap(game, true, 2);
        assertEquals(GameState.ACTION_MENU, game.state());
        PlayWorld.said(game, "Actions. Craft the two parts in your hands");
        PlayWorld.doubleTap(game, true, 1);
        PlayWorld.said(game, "You put together Shotgun.");
        assertEquals("item_shotgun", PlayWorld.hand(world, true));
        // The crafted shotgun takes up both hands.
        assertEquals("item_shotgun", PlayWorld.hand(world, false));
        assertTrue(unlocked(world, "CRAFT_SHOTGUN"));

        PlayWorld.swipe(game, true, 2, 1, 0);
        PlayWorld.goTo(world, "storage_room", 13, 3.5);
        game.press(Key.SPACE);
        PlayWorld.goTo(world, "storage_room", 14.5, 2);
        game.press(Key.B);
        PlayWorld.said(game, "You fill the bottle with water.");
        assertEquals("item_water_bottle", PlayWorld.hand(world, false));
        game.press(Key.U);
        PlayWorld.said(game, "You pour the water on the floor.");
        assertEquals(1, world.puddles.size());
        assertEquals("item_bottle", PlayWorld.hand(world, false));
        game.tick(920);
        // The poured puddle lasts fewer than 920 ticks; after that many it is gone.
        assertEquals(0, world.puddles.size());

        game.press(Key.POPUP, Key.LEFT, Key.ENTER);
        PlayWorld.said(game, "Game saved.");
        // POPUP, LEFT and ENTER save the game; the snapshot's player_room, printed as JSON, is the
        // quoted room id.
        assertEquals("\"storage_room\"", String.valueOf(((JsonObject) GameStateKt.loadSaveSnapshot(world).initial).get("player_room")));
    }
}
