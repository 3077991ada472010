/*
 * Checks the room chat between two online players. It covers the chat screen opened under request
 * code 43, a typed line reaching the other player, the screen's history and its filter radio
 * buttons, the chat log written to disk, and the server's refusal of lines sent too fast.
 * OnlinePlay supplies the players, and its until and hears helpers advance the listed games while
 * waiting.
 */
package com.melvato.granny;

import static com.melvato.granny.OnlinePlay.hears;
import static com.melvato.granny.OnlinePlay.text;
import static com.melvato.granny.OnlinePlay.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import app.strings.ChatSendTask;
import app.strings.Key;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.EntryFactory;

/** The room's text chat: the chat screen, lines to the room, spoken lines, the kept log and its filter. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Rule
    public final OnlinePlay online = new OnlinePlay();

    /** The texts of the chat screen's history lines. */
    private static List<String> history(ChatActivity chat) {
        // Idles the main looper so that posted history updates are shown before the lines are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < chat.history.getChildCount(); i++) {
            lines.add(((TextView) chat.history.getChildAt(i)).getText().toString());
        }
        return lines;
    }

    /**
     * Searches the view tree depth first for a radio button whose tag equals the given one, and
     * returns null if there is none.
     */
    private static RadioButton radio(View v, String tag) {
        if (v instanceof RadioButton && tag.equals(v.getTag())) {
            return (RadioButton) v;
        }
        if (v instanceof ViewGroup g) {
            for (int i = 0; i < g.getChildCount(); i++) {
                RadioButton r = radio(g.getChildAt(i), tag);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    @Test
    public void aLineTypedInTheChatReachesTheRoomIsSpokenAndKept() throws Exception {
        GameHarness ann = online.player("Ann");
        GameHarness bob = online.player("Bob");
        online.goOnline(ann);
        online.goOnline(bob);
        online.meet(ann, bob);
        // Points the app's global game at the first player's world before the chat key opens the
        // screen.
        EntryFactory.game = ann.world;
        ann.press(Key.CHAT);
        ChatActivity chat = Online.screen(ann.activity, ChatActivity.class, 43);
        assertTrue(history(chat).contains(text(ann, "player_joined_room", "Bob")));
        Online.type(chat, "Meet me in the attic");
        Online.click(chat, text(ann, "send_button"));
        String line = text(ann, "message_line", "Ann", "Meet me in the attic");
        hears(bob, line, ann);
        until(() -> history(chat).contains(line), ann, bob);
        // The sender's own line appears in her history but is not spoken back to her.
        assertFalse(ann.spoken().contains(line));
        // The room filter leaves the chat line out, and the choice is kept with the log.
        radio(chat.getWindow().getDecorView(), "room").performClick();
        assertFalse(history(chat).contains(line));
        // The log sits in the harness's save folder when it has one, and in the activity's files
        // directory otherwise.
        String log = new String(Files.readAllBytes(new File(ann.saveDir != null ? ann.saveDir : ann.activity.getFilesDir(), "chat_log.json").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(log.contains("\"filter\":\"room\""));
        assertTrue(log.contains("\"kind\":\"chat\",\"text\":\"" + line + "\""));
        // Lines sent too close together are refused by the server.
        bob.world.pendingAudio.add(new ChatSendTask(bob.world, "one", 1));
        bob.world.pendingAudio.add(new ChatSendTask(bob.world, "two", 1));
        hears(bob, text(bob, "chat_too_fast"), ann);
        hears(ann, text(ann, "message_line", "Bob", "one"), bob);
        assertFalse(ann.spoken().contains(text(ann, "message_line", "Bob", "two")));
    }
}
