package com.melvato.granny;

import static com.melvato.granny.OnlinePlay.choose;
import static com.melvato.granny.OnlinePlay.hears;
import static com.melvato.granny.OnlinePlay.id;
import static com.melvato.granny.OnlinePlay.pick;
import static com.melvato.granny.OnlinePlay.said;
import static com.melvato.granny.OnlinePlay.text;
import static com.melvato.granny.OnlinePlay.until;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import app.strings.ApiHelper;
import app.strings.GameState;
import app.strings.Key;

import java.util.List;

import kotlinx.serialization.json.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import util.EntryFactory;

/**
 * Two new users, each in a game of their own: they make accounts, go online, become friends and
 * write privately, meet in a room and chat, play together and talk, and one watches the other.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineEndToEndTest {
    @Rule
    public final OnlinePlay online = new OnlinePlay();

    @After
    public void clearMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /** Holds one finger in the top half (push to talk) until the other has heard a frame. */
    private static void talk(GameHarness from, GameHarness to) throws Exception {
        OnlinePlay.finger(from, 0);
        until(() -> to.world.voiceChat.handles.containsKey(id(from)), from, to);
        OnlinePlay.finger(from, 2);
        until(() -> !from.world.voiceChat.recording, from, to);
    }

    @Test
    public void twoNewPlayersMeetPlayTalkBefriendAndWatch() throws Exception {
        GameHarness ann = online.newUser("Ann");
        GameHarness bob = online.newUser("Bob");
        online.goOnline(ann);
        online.goOnline(bob);

        // Friends, and a private message.
        FriendsTest.request(ann);
        hears(bob, text(bob, "friend_request_received", "Ann"), ann);
        FriendsTest.friends(bob);
        FriendsTest.open(bob, text(bob, "friend_requests", 1), text(bob, "friend_requests_title"));
        pick(bob, text(bob, "request_from", "Ann"));
        pick(bob, text(bob, "accept_request"));
        hears(ann, text(ann, "friend_request_accepted", "Bob"), bob);
        FriendsTest.friends(ann);
        FriendsTest.open(ann, text(ann, "all_friends", 1), text(ann, "all_friends_title"));
        pick(ann, "Bob");
        pick(ann, text(ann, "send_private_message"));
        TextActivity pm = Online.screen(ann.activity, TextActivity.class, 42);
        Online.type(pm, "Room in a minute?");
        Online.click(pm, text(ann, "send_button"));
        Online.giveBack(ann.activity, pm, 42);
        hears(bob, text(bob, "pm_received", "Ann", "Room in a minute?"), ann);

        // A room, the chat in it, the co-op game.
        ann.press(Key.ESC, Key.ESC);
        for (GameHarness g : new GameHarness[]{ann, bob}) {
            until(() -> text(g, "friends_title").equals(g.world.currentTitle), g);
            g.press(Key.ESC);
            assertEquals(GameState.ONLINE_MENU, g.state());
        }
        online.meet(ann, bob);
        EntryFactory.game = bob.world;
        bob.press(Key.CHAT);
        ChatActivity chat = Online.screen(bob.activity, ChatActivity.class, 43);
        Online.type(chat, "Ready");
        Online.click(chat, text(bob, "send_button"));
        hears(ann, text(ann, "message_line", "Bob", "Ready"), bob);
        chat.finish();
        online.startCoop(ann, bob);
        PlayWorld.walk(ann, 10);
        double y = ann.world.currentPlayer.getY();
        until(() -> Math.abs(((app.strings.Seat) bob.world.roomState.roomOptions.get(id(ann))).y - y) < 0.01, ann, bob);

        // A voice frame each way.
        OnlinePlay.microphone(8000);
        talk(ann, bob);
        talk(bob, ann);

        // Bob leaves the game and watches Ann play on.
        OnlinePlay.quit(bob);
        hears(ann, text(ann, "player_left", "Bob"), bob);
        until(() -> ((List) bob.world.roomState.selectionKey).stream()
                .anyMatch(room -> "true".equals(ApiHelper.getStringAt((JsonObject) room, "started"))), bob);
        choose(bob, "join_room");
        said(bob, text(bob, "room_line_watch", "Ann"));
        bob.press(Key.ENTER);
        until(() -> bob.state() == GameState.SPECTATING, ann, bob);
        said(bob, text(bob, "watching_x", "Ann"));
        PlayWorld.walk(ann, 10);
        double y2 = ann.world.currentPlayer.getY();
        until(() -> Math.abs(bob.world.currentPlayer.getY() - y2) < 0.01, ann, bob);
        bob.press(Key.ESC);
        hears(ann, text(ann, "watcher_left", "Bob"), bob);

        // The room ends while Bob's list still shows it: joining it, he hears it is gone.
        choose(bob, "join_room");
        List before = bob.world.playerList;
        assertEquals(1, before.size());
        OnlinePlay.quit(ann);
        until(() -> online.ws.roomOf(id(ann)) == 0, ann);
        bob.world.pendingAudio.clear();
        bob.press(Key.ENTER);
        hears(bob, text(bob, "room_gone"));
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
