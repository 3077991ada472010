/*
 * Runs two players, each a GameHarness from the OnlinePlay rule, and checks friendship end to end.
 * It covers a request being accepted, cancelled or declined, the friends list with status and
 * unread count, a private message, and removal. The static helpers friends, open and request drive
 * one player's menus, and each step waits with until or hears before the next press. Server
 * accounts are read while holding the lock on the server's state object.
 */
package com.melvato.granny;

import static com.melvato.granny.OnlinePlay.choose;
import static com.melvato.granny.OnlinePlay.hears;
import static com.melvato.granny.OnlinePlay.pick;
import static com.melvato.granny.OnlinePlay.text;
import static com.melvato.granny.OnlinePlay.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.strings.GameState;
import app.strings.Key;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerState;

/** Friends: requests, the list with status and unread messages, private messages, live notices. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    /**
     * The rule supplies the players, their going online, and the REST server whose state the tests
     * read.
     */
    @Rule
    public final OnlinePlay online = new OnlinePlay();

    /** Opens the friends menu from the online menu and waits for it. */
    static void friends(GameHarness g) {
        // An open list is taken to be the friends menu, which is reloaded after each answer.
        // Waiting for its title first makes ESC leave that menu, and not some list still on its
        // way.
        if (g.state() == GameState.LIST_VIEW) {
            // From the friends menu (reloaded after each answer) back to the online menu.
            until(() -> text(g, "friends_title").equals(g.world.currentTitle), g);
            g.press(Key.ESC);
        }
        choose(g, "friends");
        // The wait needs both the list state and the title, since a list view alone could still be
        // the previous menu.
        until(() -> g.state() == GameState.LIST_VIEW && text(g, "friends_title").equals(g.world.currentTitle), g);
    }

    /** Picks an entry of the friends menu and waits for the list it opens. */
    static void open(GameHarness g, String entry, String title) {
        pick(g, entry);
        // Waiting for the title confirms that the new list replaced the menu before the next pick
        // lands.
        until(() -> title.equals(g.world.currentTitle), g);
    }

    /** Ann asks Bob to be friends from the players online. */
    static void request(GameHarness ann) {
        friends(ann);
        open(ann, text(ann, "add_friend"), text(ann, "add_friend_title"));
        pick(ann, "Bob");
        String sent = text(ann, "friend_request_sent", "Bob");
        // Counts the copies of the confirmation already spoken, so the wait needs a fresh one; on
        // a second request, the old line would otherwise satisfy it at once.
        long before = ann.spoken().stream().filter(sent::equals).count();
        pick(ann, text(ann, "send_friend_request"));
        until(() -> ann.spoken().stream().filter(sent::equals).count() > before, ann);
    }

    private ServerState.Account account(String name) {
        // Accounts are looked up by an address built from the lower-cased player name.
        return online.rest.state.account(name.toLowerCase() + "@example.org");
    }

    @Test
    public void friendsMadeTalkPrivatelyAndPart() throws Exception {
        GameHarness ann = online.player("Ann");
        GameHarness bob = online.player("Bob");
        online.goOnline(ann);
        online.goOnline(bob);
        request(ann);
        // The receiving player hears the request live, without opening any menu.
        hears(bob, text(bob, "friend_request_received", "Ann"), ann);
        friends(bob);
        // The count 1 is part of the entry's label, so opening it also checks that one request is
        // pending.
        open(bob, text(bob, "friend_requests", 1), text(bob, "friend_requests_title"));
        pick(bob, text(bob, "request_from", "Ann"));
        pick(bob, text(bob, "accept_request"));
        hears(bob, text(bob, "now_friends", "Ann"), ann);
        hears(ann, text(ann, "friend_request_accepted", "Bob"), bob);

        friends(ann);
        open(ann, text(ann, "all_friends", 1), text(ann, "all_friends_title"));
        // The expected friend line is the name followed by the status, here the menu status and
        // the Android platform joined by a comma.
        String status = text(ann, "person_status", "Bob", text(ann, "status_menu") + ", " + text(ann, "platform_android"));
        // The friend list must hold only this one line.
        assertEquals(List.of(status), ann.world.choiceDialog.initial);
        pick(ann, "Bob");
        pick(ann, text(ann, "send_private_message"));
        // The private message goes through the same text screen and request code 42 that feedback
        // uses.
        TextActivity screen = Online.screen(ann.activity, TextActivity.class, 42);
        Online.type(screen, "Bring the hammer");
        Online.click(screen, text(ann, "send_button"));
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(screen).getResultCode());
        Online.giveBack(ann.activity, screen, 42);
        hears(ann, text(ann, "pm_sent", "Bob"), bob);
        hears(bob, text(bob, "pm_received", "Ann", "Bring the hammer"), ann);

        friends(bob);
        open(bob, text(bob, "all_friends", 1), text(bob, "all_friends_title"));
        // The first friend line must end with the unread count of one new message.
        assertTrue(((String) ((List) bob.world.choiceDialog.initial).get(0)).endsWith(text(bob, "new_messages", 1)));
        pick(bob, "Ann");
        // The conversation entry also carries the unread count in its label.
        pick(bob, text(bob, "conversation_new", 1));
        until(() -> text(bob, "conversation_with", "Ann").equals(bob.world.currentTitle), bob);
        assertEquals(List.of(text(bob, "message_line", "Ann", "Bring the hammer")), bob.world.choiceDialog.initial);
        bob.press(Key.ESC);
        // ESC from the conversation returns to the friends menu, not the friend list, so the list
        // is opened again before removing.
        until(() -> bob.state() == GameState.LIST_VIEW && text(bob, "friends_title").equals(bob.world.currentTitle), bob);
        open(bob, text(bob, "all_friends", 1), text(bob, "all_friends_title"));
        pick(bob, "Ann");
        pick(bob, text(bob, "remove_friend"));
        hears(bob, text(bob, "friend_removed", "Ann"), ann);
        // The lock on the server state is held while its account collections are read.
        synchronized (online.rest.state) {
            assertTrue(account("Ann").friends.isEmpty());
        }
    }

    @Test
    public void aRequestCanBeCancelledOrDeclined() throws Exception {
        GameHarness ann = online.player("Ann");
        GameHarness bob = online.player("Bob");
        online.goOnline(ann);
        online.goOnline(bob);
        request(ann);
        // request ends on the friends menu. The sender's requests entry shows 0 although one
        // request is outgoing, so that count follows incoming requests only.
        until(() -> text(ann, "friends_title").equals(ann.world.currentTitle), ann);
        open(ann, text(ann, "friend_requests", 0), text(ann, "friend_requests_title"));
        pick(ann, text(ann, "request_to", "Bob"));
        pick(ann, text(ann, "cancel_request"));
        hears(ann, text(ann, "request_cancelled", "Bob"));
        synchronized (online.rest.state) {
            assertTrue(account("Ann").outgoing.isEmpty());
        }
        // A fresh request after the cancel gives the other player one to decline.
        request(ann);
        friends(bob);
        open(bob, text(bob, "friend_requests", 1), text(bob, "friend_requests_title"));
        pick(bob, text(bob, "request_from", "Ann"));
        pick(bob, text(bob, "decline_request"));
        hears(bob, text(bob, "request_declined", "Ann"), ann);
        synchronized (online.rest.state) {
            // Declining leaves the sender with neither an outgoing request nor a friend.
            assertTrue(account("Ann").outgoing.isEmpty() && account("Ann").friends.isEmpty());
        }
    }
}
