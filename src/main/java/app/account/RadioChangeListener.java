/*
 * Reacts to a checked radio button by saving its string tag as the chat room's channel filter,
 * then redraws the chat history.
 */
package app.account;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.strings.ChatLog;

import com.melvato.granny.ChatActivity;

import kotlin.jvm.internal.Intrinsics;

/** Switches the chat's channel filter to the tag of the checked radio button. */
public final class RadioChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final ChatActivity activity;

    public RadioChangeListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        ChatActivity chat = activity;
        View view = (RadioButton) group.findViewById(checkedId);
        String channel = null;
        Object tag;
        if (view != null) {
            tag = view.getTag();
        } else {
            tag = null;
        }
        // A missing button or a tag that is not a String changes nothing and skips the refresh.
        if (tag instanceof String) {
            channel = (String) tag;
        }
        if (channel == null) {
            return;
        }
        ChatLog room = chat.chatRoom;
        if (room != null) {
            // Loading inside the room's lock makes the comparison and save act on the latest
            // stored state; unknown channels and an unchanged filter skip the save.
            synchronized (room) {
                room.load();
                if (ChatLog.CHANNELS.contains(channel) && !Intrinsics.areEqual(room.filter, channel)) {
                    room.filter = channel;
                    room.save();
                }
            }
        }
        // Runs whenever a tag was found, even with no room or no change.
        chat.refreshHistory();
    }
}
