/*
 * Shows the chat log of the game held in EntryFactory.game, with radio buttons that choose the
 * channel filter. The ChatLog is shared, so every read locks it, calls load and then reads filter
 * or messages. refreshHistory rebuilds the whole list from the filtered messages, and addMessage
 * appends one line after dropping the empty placeholder. The log's listener is attached in onStart
 * and cleared in onStop; onStop and onRestart also run the shared stop and restart tasks.
 */
package com.melvato.granny;

import app.model.ActionLambda;

import app.actions.CancelRequestAction;

import util.EntryFactory;

import app.account.AccessibilityUtil;
import app.account.DeferredAction;
import app.account.DelegatingClickListener;
import app.account.RadioChangeListener;
import app.account.SendOnEnterListener;
import app.account.ValueTask;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.strings.ChatLog;
import app.strings.PlayerInfo;
import app.strings.GameWorld;

import kotlin.collections.EmptyList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

// The chat log with a channel filter. Each line is its own focusable
// TextView; when the "can_send" extra is set, a composer field and a send
// button follow the history.
public final class ChatActivity extends Activity {
    /**
     * Holds only message lines and the empty placeholder, so refreshHistory can clear it without
     * touching the rest of the screen.
     */
    public LinearLayout history;
    public static final int resultCanceled = Activity.RESULT_CANCELED;
    public ScrollView scroll;
    public HashMap texts;
    /**
     * Stays null when no game exists; every use checks for null, and the history then shows as
     * empty.
     */
    public ChatLog chatRoom;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable s = getIntent().getSerializableExtra("texts");
        texts = s instanceof HashMap ? (HashMap) s : new HashMap();
        if (getIntent().getBooleanExtra("rtl", false)) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // The log is taken once, at creation.
        GameWorld frame = EntryFactory.game;
        if (frame != null) {
            chatRoom = frame.getChatLog();
        }
        boolean canSend = getIntent().getBooleanExtra("can_send", false);

        LinearLayout view = new LinearLayout(this);
        view.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view, -1, -2);
        this.scroll = scroll;
        setContentView(scroll);
        setTitle(localize("chat_messages"));
        TextView filterHeading = new TextView(this);
        filterHeading.setText(localize("chat_filter"));
        filterHeading.setTextSize(18);
        // markAsHeading is called only on API 28 and up; older versions get a plain text line.
        if (Build.VERSION.SDK_INT >= 28) {
            AccessibilityUtil.markAsHeading(filterHeading);
        }
        view.addView(filterHeading);
        RadioGroup filters = new RadioGroup(this);
        filters.setOrientation(LinearLayout.VERTICAL);
        // Adds one radio button per channel in CHANNELS order, each tagged with its channel key.
        Iterator iterator = ChatLog.CHANNELS.iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            RadioButton check = new RadioButton(this);
            check.setId(View.generateViewId());
            // The label key is chat_filter_ followed by the channel key.
            check.setText(localize("chat_filter_" + key));
            check.setTextSize(18);
            check.setTag(key);
            String activeFilter = null;
            if (chatRoom != null) {
                // Locked because the log is shared; load runs once for each channel button, and
                // the filter is read under the same lock.
                synchronized (chatRoom) {
                    chatRoom.load();
                    activeFilter = chatRoom.filter;
                }
            }
            // areEqual accepts null, so without a log no button starts checked.
            check.setChecked(Intrinsics.areEqual(activeFilter, key));
            filters.addView(check);
        }
        filters.setOnCheckedChangeListener(new RadioChangeListener(this));
        view.addView(filters, -1, -2);
        TextView historyHeading = new TextView(this);
        historyHeading.setText(localize("chat_history"));
        historyHeading.setTextSize(18);
        if (Build.VERSION.SDK_INT >= 28) {
            AccessibilityUtil.markAsHeading(historyHeading);
        }
        view.addView(historyHeading);
        LinearLayout log = new LinearLayout(this);
        log.setOrientation(LinearLayout.VERTICAL);
        history = log;
        view.addView(log, -1, -2);
        if (canSend) {
            final EditText input = new EditText(this);
            input.setId(View.generateViewId());
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            input.setImeOptions(EditorInfo.IME_ACTION_SEND);
            input.setHint(localize("chat_type_here"));
            // Messages are capped at 1000 characters.
            input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1000)});
            input.setTextSize(20);
            view.addView(input, -1, -2);
            // One send action serves both the keyboard's send key and the send button.
            ActionLambda send = new ActionLambda(2, input);
            input.setOnEditorActionListener(new SendOnEnterListener(send));
            addButton(view, localize("send_button"), new ActionLambda(3, send));
        } else {
            TextView hint = new TextView(this);
            hint.setText(localize("chat_join_room_to_type"));
            hint.setTextSize(18);
            view.addView(hint, -1, -2);
        }
        addButton(view, localize("close_button"), new ActionLambda(4, this));
        // Fills the history once the whole layout has been built.
        refreshHistory();
    }

    public final void refreshHistory() {
        history.removeAllViews();
        List messages = null;
        if (chatRoom != null) {
            // Filters under the lock into a new list, so the loop below never reads the shared
            // messages list after the lock is released.
            synchronized (chatRoom) {
                chatRoom.load();
                ArrayList allMessages = chatRoom.messages;
                ArrayList filteredMessages = new ArrayList();
                Iterator iterator = allMessages.iterator();
                while (iterator.hasNext()) {
                    PlayerInfo message = (PlayerInfo) iterator.next();
                    // The filter "all" keeps every message; any other filter keeps only messages
                    // whose peerId equals it.
                    if (Intrinsics.areEqual(chatRoom.filter, "all") || message.peerId.equals(chatRoom.filter)) {
                        filteredMessages.add(message);
                    }
                }
                messages = filteredMessages;
            }
        }
        if (messages == null) {
            // A missing log is treated like an empty one.
            messages = EmptyList.INSTANCE;
        }
        if (messages.isEmpty()) {
            // The placeholder is the only line when nothing passes the filter.
            addMessage(localize("chat_empty"), false);
        }
        Iterator i = messages.iterator();
        while (i.hasNext()) {
            PlayerInfo message = (PlayerInfo) i.next();
            // Only displayName is shown for each entry.
            addMessage(message.displayName, false);
        }
        // Posted to the scroll view, so it runs on a later pass of the UI thread, after this
        // rebuild returns.
        scroll.post(new DeferredAction(1, this));
    }

    public final void addMessage(String text, boolean focus) {
        // A single line that reads exactly the localized chat_empty text is taken to be the
        // placeholder and removed before the new line goes in. A real message with that same text
        // would be removed the same way.
        if (history.getChildCount() == 1) {
            View only = history.getChildAt(0);
            TextView onlyText = only instanceof TextView ? (TextView) only : null;
            if (Intrinsics.areEqual(onlyText != null ? onlyText.getText() : null, localize("chat_empty"))) {
                history.removeAllViews();
            }
        }
        TextView message = new TextView(this);
        message.setText(text);
        message.setTextSize(18);
        message.setFocusable(true);
        // Adds 6 dp above and below each line; at density 2 that is 12 px each.
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        message.setPadding(0, padding, 0, padding);
        history.addView(message, -1, -2);
        if (focus) {
            // The focus step is posted, so it runs after the new line is in the layout.
            scroll.post(new DeferredAction(0, this));
        }
    }

    public final void addButton(LinearLayout view, String label, Function0 click) {
        Button button = new Button(this);
        button.setText(label);
        button.setTextSize(18);
        button.setAllCaps(false);
        button.setOnClickListener(new DelegatingClickListener(click, 1));
        view.addView(button, -1, -2);
    }

    public final String localize(String key) {
        String text = (String) this.texts.get(key);
        // A missing key shows as the key itself; this version takes no placeholder arguments.
        return text != null ? text : key;
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (chatRoom != null) {
            // The listener is set only between onStart and onStop, where it is cleared again.
            chatRoom.listener = new CancelRequestAction(1, this);
        }
    }

    @Override
    public final void onStop() {
        if (chatRoom != null) {
            chatRoom.listener = null;
        }
        // Only a real move to the background runs the stop task; finishing or a configuration
        // change skips it.
        if (!isFinishing() && !isChangingConfigurations()) {
            ValueTask done = EntryFactory.stopTask;
            if (done != null) {
                done.invoke();
            }
        }
        super.onStop();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        // Runs the shared restart task, if one is set, when the screen comes back from the stopped
        // state.
        ValueTask done = EntryFactory.restartTask;
        if (done != null) {
            done.invoke();
        }
    }
}
