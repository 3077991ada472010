/*
 * Builds a single compose form whose title, fields and length limits depend on the purpose extra.
 * The send button hands the fields, this activity and the purpose to SubmitAction. setStatus
 * updates a polite live status line, and localize looks up strings in the texts map. When the
 * purpose is "pm", onStop and onRestart also run the shared stop and restart tasks held by
 * EntryFactory.
 */
package com.melvato.granny;

import app.model.ActionLambda;

import util.EntryFactory;

import app.account.DelegatingClickListener;
import app.account.NullCheckKt;
import app.account.SubmitAction;
import app.account.ValueTask;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

// The composition screen: feedback, private messages and replies. Opens with
// the first field focused. Purpose arrives in the "purpose" extra:
// "feedback", "pm", or anything else for a reply.
public final class TextActivity extends Activity {
    /**
     * Localized strings from the texts extra, or an empty map when that extra is missing, so keys
     * show as-is.
     */
    public HashMap texts;
    public static final int resultCanceled = Activity.RESULT_CANCELED;
    public TextView status;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable s = getIntent().getSerializableExtra("texts");
        texts = s instanceof HashMap ? (HashMap) s : new HashMap();
        if (getIntent().getBooleanExtra("rtl", false)) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        String purpose = getIntent().getStringExtra("purpose");
        // A null purpose is treated as feedback when building the form.
        if (purpose == null) {
            purpose = "feedback";
        }
        LinearLayout view = new LinearLayout(this);
        view.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view, -1, -2);
        setContentView(scroll);
        // Feedback maps to send_feedback and pm to pm_title; any other purpose, including an
        // unknown one, maps to add_reply.
        String key = purpose.equals("feedback") ? "send_feedback" :
                purpose.equals("pm") ? "pm_title" : "add_reply";
        setTitle(localize(key));
        TextView statusView = new TextView(this);
        statusView.setTextSize(18);
        statusView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        status = statusView;
        view.addView(statusView, -1, -2);
        // Feedback gets a title+message pair; replies keep the simple one.
        final EditText title = purpose.equals("feedback") ? addEditText(view, localize("prompt_enter_feedback_title"), 120, false) : null;
        final EditText body;
        // The body allows 4000 characters for feedback and replies, but only 500 for a private
        // message.
        if (purpose.equals("feedback")) {
            body = addEditText(view, localize("prompt_enter_feedback_message"), 4000, true);
        } else if (purpose.equals("pm")) {
            body = addEditText(view, localize("prompt_enter_pm"), 500, true);
        } else {
            body = addEditText(view, localize("prompt_enter_reply"), 4000, true);
        }
        addButton(view, localize("send_button"), new SubmitAction(title, body, this, purpose));
        addButton(view, localize("back_button"), new ActionLambda(5, this));
        (title != null ? title : body).requestFocus();
    }

    public final EditText addEditText(LinearLayout view, String hint, int maxLength, boolean multiline) {
        EditText edit = new EditText(this);
        edit.setId(View.generateViewId());
        // Multiline fields add the multi-line flag to sentence capitalization and show at least 4
        // lines.
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | (multiline ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0));
        edit.setHint(hint);
        edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        edit.setTextSize(20);
        if (multiline) {
            edit.setMinLines(4);
        }
        view.addView(edit, -1, -2);
        return edit;
    }

    public final void addButton(LinearLayout view, String label, Function0 click) {
        Button button = new Button(this);
        button.setText(label);
        button.setTextSize(18);
        button.setAllCaps(false);
        button.setOnClickListener(new DelegatingClickListener(click, 2));
        view.addView(button, -1, -2);
    }

    public final void setStatus(String text) {
        // Blanking an unchanged message first keeps a repeated status a real text change for the
        // live region.
        if (status.getText().toString().equals(text)) {
            status.setText("");
        }
        status.setText(text);
    }

    public final String localize(String key, Object... args) {
        String text = (String) this.texts.get(key);
        if (text == null) {
            text = key;
        }
        int i = 0;
        for (Object arg : args) {
            // Each argument in turn replaces its indexed token, case-sensitively; with no
            // arguments the looked-up text comes back unchanged.
            text = StringsKt.replace(text, NullCheckKt.concatIntAndSuffix("{", i, "}"), arg.toString(), false);
            i++;
        }
        return text;
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        // Reads the extra again instead of using the defaulted purpose, so a missing extra never
        // runs the pm tasks.
        if (Intrinsics.areEqual(getIntent().getStringExtra("purpose"), "pm")) {
            ValueTask done = EntryFactory.restartTask;
            if (done != null) {
                done.invoke();
            }
        }
    }

    @Override
    public final void onStop() {
        // Runs the stop task only for pm, and only when the screen leaves for the background, not
        // when it is finishing or changing configuration.
        if (!isFinishing() && !isChangingConfigurations() && Intrinsics.areEqual(getIntent().getStringExtra("purpose"), "pm")) {
            ValueTask done = EntryFactory.stopTask;
            if (done != null) {
                done.invoke();
            }
        }
        super.onStop();
    }
}
