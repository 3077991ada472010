/*
 * Plays the co-op game with two harnessed players in one room. It checks that positions, house
 * changes, the pursuer's events, falls and revives, the shared car and reconnects reach both
 * sides. OnlinePlay.coop returns the games in join order, and the first game is the one asked to
 * publish the escape. online.ws pushes pursuer events into a room and can drop or end connections,
 * while online.rest.state holds the published runs. Every wait goes through until or hears, which
 * tick the listed games so messages between them are delivered; one game's view of the other is
 * the Seat stored under that player's id in roomOptions.
 */
package com.melvato.granny;

import static com.melvato.granny.OnlinePlay.hears;
import static com.melvato.granny.OnlinePlay.id;
import static com.melvato.granny.OnlinePlay.pick;
import static com.melvato.granny.OnlinePlay.said;
import static com.melvato.granny.OnlinePlay.text;
import static com.melvato.granny.OnlinePlay.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.strings.Emitter;
import app.strings.GameState;
import app.strings.GameWorld;
import app.strings.ItemType;
import app.strings.Key;
import app.strings.Placement;
import app.strings.RoomState;
import app.strings.Seat;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerState;

/** The co-op game: one house for all, each other's moves, the house's changes, the pursuer, falls, the car, the escape. */
@RunWith(RobolectricTestRunner.class)
public class CoopTest {
    @Rule
    public final OnlinePlay online = new OnlinePlay();

    /**
     * Looks up the seat one game holds for the other player, keyed by that player's id; waits
     * check it for null before use.
     */
    private static Seat seat(GameHarness of, GameHarness whose) {
        return (Seat) of.world.roomState.roomOptions.get(id(whose));
    }

    private static ItemType item(GameWorld world, String key) {
        return world.worldState.getItemTypes().get(key);
    }

    @Test
    public void bothPlayTheSameHouseAndFollowEachOther() throws Exception {
        GameHarness[] p = online.coop("Ann", "Bob");
        GameHarness ann = p[0], bob = p[1];
        // The same room id and the same safe code show that both games built the same house.
        assertEquals(ann.world.roomState.roomId, bob.world.roomState.roomId);
        assertEquals(ann.world.wrenchSafeCode, bob.world.wrenchSafeCode);
        assertEquals(List.of("Ann", "Bob"), bob.world.teamMembers);
        // Walking moves the first player past y 5.5; the second game must then see her seat at the
        // same y within 0.01, in the same room.
        PlayWorld.walk(ann, 15);
        double y = ann.world.currentPlayer.getY();
        assertTrue(y > 5.5);
        until(() -> seat(bob, ann) != null && Math.abs(seat(bob, ann).y - y) < 0.01, ann, bob);
        assertEquals("dark_room", seat(bob, ann).text);
        // The team key lists only the other members, so the second player sees just the first.
        bob.press(Key.TEAM);
        assertEquals(GameState.LIST_VIEW, bob.state());
        assertEquals(List.of("Ann"), bob.world.choiceDialog.initial);
    }

    @Test
    public void theHousesChangesAreSharedAndAnItemGoesToWhoeverTookItFirst() throws Exception {
        GameHarness[] p = online.coop("Ann", "Bob");
        GameHarness ann = p[0], bob = p[1];
        // The two double taps open the chest and take its key; the chest's links becoming empty on
        // the other side shows that the change arrived.
        PlayWorld.doubleTap(ann, false, 1);
        PlayWorld.doubleTap(ann, false, 1);
        PlayWorld.said(ann, "You take item_key.");
        until(() -> bob.world.worldState.getObjectById("chest").links.isEmpty(), ann, bob);

        // Both reach for the car key on the floor before either hears of the other's move.
        ann.world.currentPlayer.leftItem = null;
        bob.world.currentPlayer.leftItem = null;
        Emitter[] keys = {ann.world.worldState.getObjectById("car_key"), bob.world.worldState.getObjectById("car_key")};
        synchronized (online.rest.state) {
            for (int i = 0; i < 2; i++) {
                keys[i].links.clear();
                p[i].world.currentPlayer.leftItem = item(p[i].world, "item_car_key");
                p[i].tick(2);
            }
        }
        String taken = text(ann, "item_taken_by_other", text(ann, "item_car_key"));
        until(() -> ann.spoken().contains(taken) || bob.spoken().contains(taken), ann, bob);
        // Whichever player hears the taken message lost the race. The other must hold the key, and
        // the floor key stays gone in both houses.
        GameHarness late = ann.spoken().contains(taken) ? ann : bob;
        GameHarness first = late == ann ? bob : ann;
        assertFalse(first.spoken().contains(taken));
        assertTrue(keys[0].links.isEmpty() && keys[1].links.isEmpty());
        assertNull(late.world.currentPlayer.leftItem);
        assertEquals("item_car_key", first.world.currentPlayer.leftItem.key);
    }

    @Test
    public void thePursuersEventsTrapsAndPuddlesReachEveryone() throws Exception {
        GameHarness[] p = online.coop("Ann", "Bob");
        GameHarness ann = p[0], bob = p[1];
        int room = online.room(ann);
        // A chase event naming the first player is announced only to the other player.
        online.ws.pursuer(room, ServerState.obj("t", "chase", "id", id(ann), "name", "Ann", "x", 5, "y", 9, "z", 1));
        hears(bob, text(bob, "granny_chasing_x", "Ann"), ann);
        assertFalse(ann.spoken().contains(text(ann, "granny_chasing_x", "Ann")));
        PlayWorld.goTo(ann.world, "dark_room", 2, 2);
        // A trap she sets where Bob stands goes off under him, and is gone for Ann too.
        online.ws.pursuer(room, ServerState.obj("t", "trap_back", "id", "sensor1", "trap", "motion_sensor", "pos", List.of(5, 5, 1)));
        until(() -> ann.world.worldState.getObjectById("sensor1") != null, ann);
        hears(bob, text(bob, "motion_alarm"), ann);
        until(() -> !ann.world.worldState.rooms.get("dark_room").emitters.contains(ann.world.worldState.getObjectById("sensor1")), ann, bob);
        // Water Bob pours makes a puddle in Ann's house too.
        bob.world.puddles.add(new Placement(6, 6, 1, 30.0));
        until(() -> ann.world.puddles.size() == 1, ann, bob);
        assertEquals(6.0, ann.world.puddles.get(0).originX, 0.0);
        // A shot at her where she is now: the room's server says whether it hit.
        online.ws.pursuer(room, ServerState.obj("t", "granny_slowed", "x", 2, "y", 9, "z", 1));
        ann.world.currentPlayer.leftItem = item(ann.world, "item_crossbow");
        ann.world.currentPlayer.rightItem = item(ann.world, "item_arrow");
        ann.press(Key.F);
        assertEquals(GameState.SNIPER_MODE, ann.state());
        PlayWorld.doubleTap(ann, true, 2);
        ann.press(Key.UP, Key.ENTER);
        hears(ann, text(ann, "granny_stunned"), bob);
        hears(bob, text(bob, "granny_stunned_by", "Ann"), ann);
    }

    @Test
    public void aPlayerRevivedAfterAFallThroughTheAtticHoleStaysUp() throws Exception {
        GameHarness[] p = online.coop("Ann", "Bob");
        GameHarness ann = p[0], bob = p[1];
        // These two spots in the attic make the second player fall through the hole; the potion
        // that then appears, named with the room id, is what the swipe uses.
        PlayWorld.goTo(ann.world, "attic", 7.2, 60.5);
        PlayWorld.goTo(bob.world, "attic", 5.8, 60);
        hears(ann, text(ann, "player_fell", "Bob"), bob);
        until(() -> ann.world.worldState.getObjectById("potion_" + online.room(ann) + "_1") != null, ann, bob);
        PlayWorld.swipe(ann, true, 1, 0, 1);
        hears(bob, text(bob, "you_were_revived", "Ann"), ann);
        until(() -> bob.state() == GameState.PLAYING, ann, bob);
        // Thirty more frames must leave the revived player standing.
        bob.tick(30);
        assertEquals(GameState.PLAYING, bob.state());
    }

    @Test
    public void aPlayerRevivedWhileHisConnectionIsDownIsUpAfterTheReconnect() throws Exception {
        GameHarness[] p = online.coop("Ann", "Bob");
        GameHarness ann = p[0], bob = p[1];
        PlayWorld.goTo(ann.world, "attic", 7.2, 60.5);
        PlayWorld.goTo(bob.world, "attic", 5.8, 60);
        hears(ann, text(ann, "player_fell", "Bob"), bob);
        until(() -> ann.world.worldState.getObjectById("potion_" + online.room(ann) + "_1") != null, ann, bob);
        // The second player's connection is dropped after the fall, so he is revived while away;
        // his game must be playing once the link is back.
        online.ws.drop(id(bob));
        hears(ann, text(ann, "player_lost_connection", "Bob"));
        PlayWorld.swipe(ann, true, 1, 0, 1);
        hears(ann, text(ann, "player_revived", "Bob", "Ann"));
        until(() -> bob.state() == GameState.PLAYING, bob);
    }

    @Test
    public void aPlayerWhoIsCaughtIsRevivedWithThePotion() throws Exception {
        GameHarness[] p = online.coop("Ann", "Bob");
        GameHarness ann = p[0], bob = p[1];
        PlayWorld.goTo(bob.world, "dark_room", 8, 3);
        // Waits until the first player sees the second at x 8 before the caught event is sent.
        until(() -> seat(ann, bob) != null && seat(ann, bob).x == 8, ann, bob);
        online.ws.caught(online.room(ann), id(bob));
        hears(ann, text(ann, "granny_caught_x", "Bob"), bob);
        hears(ann, text(ann, "player_fell", "Bob"), bob);
        until(() -> bob.state() == GameState.CAUGHT_CINEMATIC, bob);
        assertEquals(5, bob.world.roomState.playerLimit);
        // A vitality potion lies by him; Ann brings it.
        until(() -> ann.world.worldState.getObjectById("potion_" + online.room(ann) + "_1") != null, ann, bob);
        PlayWorld.goTo(ann.world, "dark_room", 9, 4);
        PlayWorld.swipe(ann, true, 1, 0, 1);
        hears(bob, text(bob, "you_were_revived", "Ann"), ann);
        hears(ann, text(ann, "player_revived", "Bob", "Ann"), bob);
        until(() -> bob.state() == GameState.PLAYING, ann, bob);
        // Using the potion leaves both of her hands empty.
        assertNull(PlayWorld.hand(ann.world, false));
        assertNull(PlayWorld.hand(ann.world, true));
    }

    @Test
    public void whenEveryoneIsOutTheRoundIsOverWithItsStatistics() throws Exception {
        online.ws.downMs = 300;
        GameHarness[] p = online.coop("Ann", "Bob");
        GameHarness ann = p[0], bob = p[1];
        online.ws.caught(online.room(ann), id(ann));
        hears(ann, text(ann, "you_are_out"), bob);
        online.ws.caught(online.room(ann), id(bob));
        until(() -> bob.world.currentTitle != null && bob.world.currentTitle.equals(text(bob, "round_over")), ann, bob);
        // The round summary holds one stat line per player, and each player was caught once.
        List lines = (List) bob.world.choiceDialog.initial;
        assertTrue(lines.contains(text(bob, "round_stat_line", "Ann", "1", "0", "0")));
        assertTrue(lines.contains(text(bob, "round_stat_line", "Bob", "1", "0", "0")));
        // Once the round is over, the game no longer reports that it is sending.
        assertFalse(bob.world.roomState.sendingInProgress);
    }

    @Test
    public void theCarLeavesWithEveryoneAndTheHostPublishesTheEscape() throws Exception {
        GameHarness[] p = online.coop("Ann", "Bob");
        GameHarness ann = p[0], bob = p[1];
        GameWorld world = ann.world;
        // All three parts are marked installed on the host and the key is put in hand; the other
        // side must see the three parts before the car is used.
        for (String part : new String[]{"item_engine_part", "item_spark_plug", "item_car_battery"}) {
            world.carPartsInstalled.put(part, Boolean.TRUE);
        }
        world.currentPlayer.leftItem = item(world, "item_car_key");
        until(() -> bob.world.carPartsInstalled.size() == 3, ann, bob);
        PlayWorld.goTo(world, "garage", 30, 16);
        PlayWorld.doubleTap(ann, false, 1);
        assertEquals(GameState.DRIVING_MODE, ann.state());
        PlayWorld.doubleTap(ann, false, 1);
        until(() -> bob.world.carKeyInserted, ann, bob);
        // Driving off without the second player leaves the car waiting for him and tells him who
        // drives.
        PlayWorld.doubleTap(ann, false, 2);
        hears(ann, text(ann, "car_waiting_for", "Bob"), bob);
        hears(bob, text(bob, "x_drives", "Ann"), ann);
        assertEquals(GameState.DRIVING_MODE, ann.state());
        PlayWorld.goTo(bob.world, "garage", 30, 16);
        PlayWorld.doubleTap(bob, false, 1);
        assertEquals(GameState.DRIVING_MODE, bob.state());
        // Once his seat shows as active in the car, the host's next double tap starts the escape.
        until(() -> seat(ann, bob).active, ann, bob);
        PlayWorld.doubleTap(ann, false, 2);
        until(() -> ann.state() == GameState.ESCAPE_DRIVING_MODE, ann, bob);
        PlayWorld.doubleTap(ann, false, 1);
        PlayWorld.tap(ann, false, 1);
        PlayWorld.swipe(ann, false, 1, 0, -1);
        hears(bob, text(bob, "coop_escaped_together", "Ann, Bob"), ann);
        hears(ann, text(ann, "coop_escaped_together", "Ann, Bob"), bob);
        assertEquals(GameState.LIST_VIEW, ann.state());
        // The summary closed, the host is asked whether to publish.
        ann.press(Key.ENTER);
        assertEquals(text(ann, "publish_prompt"), ann.world.currentTitle);
        pick(ann, text(ann, "yes"));
        until(() -> {
            synchronized (online.rest.state) {
                return online.rest.state.runs.values().stream().anyMatch(r -> r.mode.equals("coop") && r.team.equals(List.of("Ann", "Bob")));
            }
        }, ann, bob);
        hears(ann, text(ann, "leaderboard_success"), bob);
        assertEquals(GameState.ONLINE_MENU, ann.state());
    }

    @Test
    public void aLostConnectionIsMadeAgainAndTheGameGoesOn() throws Exception {
        GameHarness[] p = online.coop("Ann", "Bob");
        GameHarness ann = p[0], bob = p[1];
        RoomState before = bob.world.roomState;
        online.ws.drop(id(bob));
        hears(bob, text(bob, "connection_lost_retrying"));
        hears(ann, text(ann, "player_lost_connection", "Bob"), bob);
        // 160 frames give the reconnect time. A new RoomState object with sending on and the
        // player list filled shows that the room was rebuilt rather than kept.
        bob.tick(160);
        hears(ann, text(ann, "player_back", "Bob"), bob);
        RoomState after = bob.world.roomState;
        assertNotNull(after);
        assertTrue(after != before && after.sendingInProgress && after.playerListData != null);
        assertEquals(GameState.PLAYING, bob.state());
        PlayWorld.walk(bob, 10);
        double y = bob.world.currentPlayer.getY();
        until(() -> Math.abs(seat(ann, bob).y - y) < 0.01, ann, bob);
    }

    @Test
    public void afterTwelveFailedTriesOnlinePlayEnds() throws Exception {
        GameHarness[] p = online.coop("Ann", "Bob");
        GameHarness bob = p[1];
        // Ending the server makes every reconnect attempt fail.
        online.ws.end();
        hears(bob, text(bob, "connection_lost_retrying"));
        // Each round of 150 frames must either raise retryCount past the round number or end
        // online play; after twelve failed tries, the game says the connection is lost and returns
        // to the start screen.
        for (int i = 1; i <= 12; i++) {
            int n = i;
            bob.tick(150);
            until(() -> bob.world.retryCount > n || bob.world.roomState == null && bob.world.lastRoomState == null, bob);
        }
        said(bob, text(bob, "connection_lost"));
        assertEquals(GameState.START_SCREEN, bob.state());
        assertNull(bob.world.roomState);
    }
}
