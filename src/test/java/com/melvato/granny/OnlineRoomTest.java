/*
 * Drives one to three GameHarness players through online play against the OnlinePlay rule's rest
 * and ws servers. Each test makes its players with online.player and brings them to the online
 * menu with goOnline. It then acts through choose, press and pick, and checks spoken text,
 * GameState and roomState fields. Changes made by another player arrive through the server, so
 * steps that depend on them wait with until instead of asserting at once. The rest server's state
 * is read directly, and in one test it is cleared inside a block synchronized on it.
 */
package com.melvato.granny;

import static com.melvato.granny.OnlinePlay.choose;
import static com.melvato.granny.OnlinePlay.hears;
import static com.melvato.granny.OnlinePlay.pick;
import static com.melvato.granny.OnlinePlay.text;
import static com.melvato.granny.OnlinePlay.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.strings.ChatLog;
import app.strings.GameState;
import app.strings.Key;
import app.strings.PlayerInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerState;

/** Going online: the hello, the online menu and room list, a room's lobby, the host's players, server notices. */
@RunWith(RobolectricTestRunner.class)
public class OnlineRoomTest {
    /**
     * A JUnit rule, so the online fixtures are set up and torn down around each test; every
     * harness in these tests comes from it.
     */
    @Rule
    public final OnlinePlay online = new OnlinePlay();

    @Test
    public void theHelloOpensTheOnlineMenuAndItsRoomList() throws Exception {
        GameHarness ann = online.player("Ann");
        GameHarness bob = online.player("Bob");
        online.goOnline(ann);
        // The local player id set after the hello must be the id the rest server stores for this
        // player's account.
        assertEquals(online.rest.state.account("ann@example.org").id, ann.world.roomState.localPlayerId);
        assertEquals("Ann", ann.world.roomState.localPlayerName);
        OnlinePlay.said(ann, text(ann, "online_title"));
        online.goOnline(bob);
        choose(bob, "create_room");
        until(() -> bob.state() == GameState.ROOM_LOBBY, bob);
        // Waits until the room list pushed to the first player is non-empty, meaning the second
        // player's room has arrived; pressing DOWN before that could speak a different join_room
        // line.
        until(() -> !((java.util.List) ann.world.roomState.selectionKey).isEmpty(), ann);
        ann.heard();
        ann.press(Key.DOWN);
        assertEquals(text(ann, "join_room", 1), ann.last());
        ann.press(Key.ENTER);
        assertEquals(GameState.ROOM_LIST, ann.state());
        OnlinePlay.said(ann, text(ann, "room_line", "Bob", 1, 4));
        // Esc goes back, and Esc on the online menu leaves online play.
        ann.press(Key.ESC, Key.ESC);
        assertEquals(GameState.START_SCREEN, ann.state());
        // Leaving online play clears roomState entirely, not just the current room.
        assertNull(ann.world.roomState);
    }

    @Test
    public void escLeavesTheRoomListAfterALostConnection() throws Exception {
        GameHarness ann = online.player("Ann");
        online.goOnline(ann);
        choose(ann, "join_room");
        assertEquals(GameState.ROOM_LIST, ann.state());
        // Drops this player's connection on the ws server, found by its id, while the room list is
        // showing; Esc must still lead back to the start screen.
        online.ws.drop(OnlinePlay.id(ann));
        hears(ann, text(ann, "connection_lost"));
        ann.press(Key.ESC);
        assertEquals(GameState.START_SCREEN, ann.state());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsIsTurnedAway() throws Exception {
        GameHarness ann = online.player("Ann");
        // Clearing the tokens leaves the session this player holds unknown to the rest server, so
        // play_online is refused.
        synchronized (online.rest.state) {
            online.rest.state.tokens.clear();
        }
        OnlinePlay.mainMenu(ann, "play_online");
        hears(ann, text(ann, "session_expired"));
        // Uses until rather than assertEquals, so roomState may still be clearing after the
        // session_expired line is heard.
        until(() -> ann.world.roomState == null && ann.state() == GameState.START_SCREEN, ann);
    }

    @Test
    public void theLobbyHasItsPlayersAndDifficultyAndOnlyTheHostStarts() throws Exception {
        GameHarness ann = online.player("Ann");
        GameHarness bob = online.player("Bob");
        online.goOnline(ann);
        online.goOnline(bob);
        choose(ann, "create_room");
        until(() -> ann.state() == GameState.ROOM_LOBBY, ann);
        choose(ann, "start_game");
        // With only the host in the room, start_game is refused with need_players.
        hears(ann, text(ann, "need_players"));
        // meet puts both players in one room with the first as host, which the host's
        // player_joined_room line confirms.
        online.meet(ann, bob);
        hears(ann, text(ann, "player_joined_room", "Bob"));
        OnlinePlay.said(bob, text(bob, "room_players", "Ann, Bob"));
        choose(bob, "start_game");
        // A guest pressing start_game only hears waiting_for_host with the host's name; the game
        // does not start.
        assertEquals(text(bob, "waiting_for_host", "Ann"), bob.last());
        choose(bob, "game_options");
        choose(bob, "room_difficulty");
        assertEquals(text(bob, "only_host"), bob.last());
        choose(ann, "game_options");
        choose(ann, "room_difficulty");
        // For the host the same choice changes the difficulty, and the spoken line embeds the
        // localized hard text.
        assertEquals(text(ann, "room_difficulty", text(ann, "hard")), ann.last());
        // The change reaches the guest only through the server, so the test waits for its
        // roomState.chatMode to read hard.
        until(() -> "hard".equals(bob.world.roomState.chatMode), bob);
        ann.press(Key.ESC);
        assertEquals(GameState.ROOM_LOBBY, ann.state());
        online.startCoop(ann, bob);
        // After startCoop the guest's world runs at the difficulty the host chose.
        assertEquals("hard", bob.world.difficulty);
        assertTrue(bob.spoken().contains(text(bob, "coop_with", "Ann")));
    }

    @Test
    public void aFullRoomCannotBeJoined() throws Exception {
        // Caps rooms at two players, so the room that meet makes is full when the third player
        // tries to join.
        online.ws.maxPlayers = 2;
        GameHarness ann = online.player("Ann");
        GameHarness bob = online.player("Bob");
        GameHarness cid = online.player("Cid");
        online.goOnline(ann);
        online.goOnline(bob);
        online.goOnline(cid);
        online.meet(ann, bob);
        until(() -> !((java.util.List) cid.world.roomState.selectionKey).isEmpty(), cid);
        choose(cid, "join_room");
        cid.press(Key.ENTER);
        hears(cid, text(cid, "room_full"));
        // A refused join leaves the third player on the room list with the room still selected.
        assertEquals(GameState.ROOM_LIST, cid.state());
        choose(bob, "leave_room");
        hears(ann, text(ann, "player_left_room", "Bob"));
        // Once the second player has left, a place is free and the same ENTER now reaches the
        // lobby.
        cid.press(Key.ENTER);
        until(() -> cid.state() == GameState.ROOM_LOBBY, cid);
    }

    @Test
    public void theHostKicksBansAndUnbans() throws Exception {
        GameHarness ann = online.player("Ann");
        GameHarness bob = online.player("Bob");
        online.goOnline(ann);
        online.goOnline(bob);
        online.meet(ann, bob);
        choose(ann, "game_options");
        choose(ann, "manage_players");
        until(() -> ann.state() == GameState.LIST_VIEW, ann);
        // Entry 1 of the manage list is the banned-players item; its argument is 0 here and
        // becomes 1 after the ban below.
        assertEquals(text(ann, "banned_players", 0), ((java.util.List) ann.world.choiceDialog.initial).get(1));
        pick(ann, "Bob");
        pick(ann, text(ann, "kick_player"));
        hears(bob, text(bob, "you_were_kicked", "Ann"));
        hears(ann, text(ann, "you_kicked_x", "Bob"));
        assertEquals(GameState.ONLINE_MENU, bob.state());
        // A kicked guest is back on the online menu with playerListData cleared, but is not
        // banned.
        assertNull(bob.world.roomState.playerListData);

        choose(bob, "join_room");
        bob.press(Key.ENTER);
        String joined = text(ann, "player_joined_room", "Bob");
        // A second join announcement at the host shows that a kicked player can rejoin the same
        // room.
        until(() -> ann.spoken().stream().filter(joined::equals).count() == 2, ann, bob);
        pick(ann, "Bob");
        pick(ann, text(ann, "ban_player"));
        hears(bob, text(bob, "you_were_banned", "Ann"));
        choose(bob, "join_room");
        bob.press(Key.ENTER);
        // After a ban, the same join is refused with cannot_join_room.
        hears(bob, text(bob, "cannot_join_room"));
        // The host's list updates asynchronously, so the test waits for the banned item with count
        // 1 to appear.
        until(() -> ((java.util.List) ann.world.choiceDialog.initial).contains(text(ann, "banned_players", 1)), ann);
        pick(ann, text(ann, "banned_players", 1));
        assertEquals(text(ann, "banned_players_title"), ann.world.currentTitle);
        pick(ann, "Bob");
        pick(ann, text(ann, "yes"));
        assertTrue(ann.spoken().contains(text(ann, "unbanned", "Bob")));
        // Unbanning empties the host's currentItems; after that the guest's ENTER on the room list
        // reaches the lobby.
        until(() -> ((java.util.List) ann.world.roomState.currentItems).isEmpty(), ann);
        bob.press(Key.ENTER);
        until(() -> bob.state() == GameState.ROOM_LOBBY, bob);
    }

    @Test
    public void serverNoticesAreSpokenAndMaintenanceEndsOnlinePlay() throws Exception {
        GameHarness ann = online.player("Ann");
        online.goOnline(ann);
        // Each notice is a JSON object whose t field selects the kind, and each kind is spoken
        // through its own message.
        online.ws.notice(ServerState.obj("t", "announcement", "text", "New rooms tonight"));
        hears(ann, text(ann, "announcement_received", "New rooms tonight"));
        online.ws.notice(ServerState.obj("t", "admin_message", "title", "Your report"));
        hears(ann, text(ann, "admin_message_received", "Your report"));
        ChatLog log = ann.world.getChatLog();
        // Admin messages are also added to the chat log, with peerId server.
        assertEquals("server", ((PlayerInfo) log.messages.get(log.messages.size() - 1)).peerId);
        // A maintenance notice ends online play at once: right after the message the client is on
        // the start screen and roomState is null.
        online.ws.notice(ServerState.obj("t", "maintenance", "message", "back at six"));
        hears(ann, text(ann, "online_closed_message", "back at six"));
        assertEquals(GameState.START_SCREEN, ann.state());
        assertNull(ann.world.roomState);
        // Going online again after maintenance works, and a server_restart notice then clears
        // roomState as well.
        online.goOnline(ann);
        online.ws.notice(ServerState.obj("t", "server_restart"));
        hears(ann, text(ann, "server_restarting"));
        assertNull(ann.world.roomState);
    }
}
