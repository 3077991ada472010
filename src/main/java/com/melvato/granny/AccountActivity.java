/*
 * Runs the account flow inside one activity by rebuilding a single vertical layout for each mode.
 * showScreen clears the layout and the button list, adds a live status line, and then adds the
 * fields and buttons for that mode. runAccountRequest disables those buttons and hands the work
 * and its rendering to UiDispatcher. showResultStatus reports only error results, and
 * finishWithResult returns the token and profile to the caller. The mode, email and pendingStatus
 * fields survive across screen rebuilds, while the views themselves are recreated each time.
 */
package com.melvato.granny;

import app.account.AccountActivityAction;
import app.account.CodeEntryAction;
import app.account.DelegatingClickListener;
import app.account.FormSubmitAction;
import app.account.NullCheckKt;
import app.account.SubmitAction;
import app.account.UiDispatcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.strings.RemoteClient;
import app.strings.ApiHelper;
import app.strings.ApiResult;
import app.strings.ErrorResult;
import app.strings.SuccessResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;

import kotlin.text.StringsKt;

// Account screens as modes: the root's children are swapped for each step
// (login, register, verify, forgot, reset). Strings arrive pre-localized in
// the "texts" extra; requests run on an "account" background thread while the
// buttons are disabled.
public final class AccountActivity extends Activity {
    /**
     * Mirrors Activity.RESULT_CANCELED, the code onBackPressed returns when the user leaves from
     * the login mode.
     */
    public static final int resultCanceled = Activity.RESULT_CANCELED;
    public LinearLayout root;
    public TextView status;
    /**
     * Holds only the current screen's buttons: showScreen clears it and addButton appends to it,
     * so runAccountRequest disables exactly what is on screen.
     */
    public final ArrayList buttons = new ArrayList();
    public String mode = "login";
    /**
     * A message for the next showScreen; it is applied after the new screen is built and then set
     * back to null, so it appears once.
     */
    public String pendingStatus;
    public HashMap texts;
    public RemoteClient session;
    /**
     * The address carried between modes: it pre-fills every email field and goes into the verify
     * screen's code_sent_to text. While it is empty, the login screen focuses the email field
     * instead of the password field.
     */
    public String email = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable s = getIntent().getSerializableExtra("texts");
        // A missing or non-map texts extra becomes an empty map, so localize then shows raw keys.
        texts = s instanceof HashMap ? (HashMap) s : new HashMap();
        Serializable d = getIntent().getSerializableExtra("device");
        // The device extra falls back to an empty map in the same way before it goes to
        // RemoteClient.
        HashMap device = d instanceof HashMap ? (HashMap) d : new HashMap();
        this.session = new RemoteClient(device, new AccountActivityAction(this, 4));
        if (getIntent().getBooleanExtra("rtl", false)) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        LinearLayout view = new LinearLayout(this);
        view.setOrientation(LinearLayout.VERTICAL);
        // Converts 20 dp to pixels and truncates; at density 2.75 this is 55 px on each side.
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        root = view;
        ScrollView scroll = new ScrollView(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, the layout sizes used for every addView
        // here.
        scroll.addView(view, -1, -2);
        setContentView(scroll);
        String first = getIntent().getStringExtra("mode");
        // A missing mode extra starts the flow at login.
        showScreen(first != null ? first : "login");
    }

    public final void showScreen(String screen) {
        // mode is set before anything else so onBackPressed sees the screen now being shown.
        mode = screen;
        root.removeAllViews();
        // Drops the old screen's buttons, whose views were removed just above.
        buttons.clear();
        String title;
        // Forgot and reset share one title, and any other name, including an unknown one, gets the
        // login title.
        switch (screen) {
            case "register": title = localize("register_screen_title"); break;
            case "verify": title = localize("verify_title"); break;
            case "forgot": title = localize("password_reset_title"); break;
            case "reset": title = localize("password_reset_title"); break;
            default: title = localize("login_screen_title"); break;
        }
        setTitle(title);
        // The status line is recreated on every screen and always comes first; its polite live
        // region lets accessibility services announce changes without interrupting.
        TextView statusView = new TextView(this);
        statusView.setTextSize(18);
        statusView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        status = statusView;
        root.addView(statusView, -1, -2);
        // This switch has no default, so an unknown screen name leaves only the status line and no
        // buttons.
        switch (screen) {
            case "login": {
                // Mask 8 sets the length limit to 254 in place of the 0 passed here, and the field
                // starts with the remembered email.
                final EditText emailEdit = createEditText(this, localize("enter_email"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email, 0, 8);
                // Mask 12 sets both bits: the text starts empty and the limit is 254.
                final EditText passwordEdit = createEditText(this, localize("enter_password"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, null, 0, 12);
                addButton(localize("login_button"), new FormSubmitAction(this, emailEdit, passwordEdit, 0));
                addButton(localize("forgot_password"), new CodeEntryAction(this, emailEdit, 2));
                addButton(localize("create_account_button"), new CodeEntryAction(this, emailEdit, 3));
                addButton(localize("back_button"), new AccountActivityAction(this, 7));
                (email.length() == 0 ? emailEdit : passwordEdit).requestFocus();
                break;
            }
            case "register": {
                // Mask 4 only clears the text, so the 16-character limit passed here stands.
                final EditText nameEdit = createEditText(this, localize("enter_player_name"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, null, 16, 4);
                final EditText emailEdit = createEditText(this, localize("enter_email"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email, 0, 8);
                final EditText passwordEdit = createEditText(this, localize("enter_password"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, null, 0, 12);
                addButton(localize("create_account_button"), new SubmitAction(this, nameEdit, emailEdit, passwordEdit, 1));
                addButton(localize("back_button"), new AccountActivityAction(this, 0));
                nameEdit.requestFocus();
                break;
            }
            case "verify": {
                // The remembered address is passed as the argument for code_sent_to.
                addText(localize("code_sent_to", email));
                // Uses a numeric keyboard and allows up to 6 characters, starting empty.
                final EditText codeEdit = createEditText(this, localize("enter_verification_code"), InputType.TYPE_CLASS_NUMBER, null, 6, 4);
                addButton(localize("verify_button"), new CodeEntryAction(this, codeEdit, 0));
                addButton(localize("resend_code"), new AccountActivityAction(this, 1));
                addButton(localize("back_button"), new AccountActivityAction(this, 2));
                codeEdit.requestFocus();
                break;
            }
            case "forgot": {
                final EditText emailEdit = createEditText(this, localize("enter_email"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email, 0, 8);
                addButton(localize("send_reset_code_button"), new CodeEntryAction(this, emailEdit, 1));
                addButton(localize("back_button"), new AccountActivityAction(this, 5));
                emailEdit.requestFocus();
                break;
            }
            case "reset": {
                addText(localize("reset_code_sent_success"));
                final EditText codeEdit = createEditText(this, localize("enter_reset_code"), InputType.TYPE_CLASS_NUMBER, null, 6, 4);
                final EditText passwordEdit = createEditText(this, localize("enter_new_password"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, null, 0, 12);
                addButton(localize("reset_password_button"), new FormSubmitAction(this, codeEdit, passwordEdit, 1));
                addButton(localize("back_button"), new AccountActivityAction(this, 6));
                codeEdit.requestFocus();
                break;
            }
        }
        // A status queued before the switch is shown on the fresh status line and then cleared.
        if (pendingStatus != null) {
            setStatus(pendingStatus);
            pendingStatus = null;
        }
    }

    // Bit 4 of defaultMask clears the default text, bit 8 sets the default length of 254.
    public static EditText createEditText(AccountActivity activity, String hint, int type, String defaultText, int maxLength, int defaultMask) {
        // For example, mask 12 passes both tests, so defaultText becomes "" and maxLength becomes
        // 254 whatever the caller passed.
        if ((defaultMask & 4) != 0) {
            defaultText = "";
        }
        if ((defaultMask & 8) != 0) {
            maxLength = 254;
        }
        EditText edit = new EditText(activity);
        edit.setId(View.generateViewId());
        edit.setInputType(type);
        edit.setText(defaultText);
        edit.setHint(hint);
        // This filter replaces any existing filters and caps input at maxLength characters.
        edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        edit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        edit.setTextSize(20);
        // The field is appended to activity.root, so the order of calls decides the field order on
        // screen, ahead of any buttons added later.
        activity.root.addView(edit, -1, -2);
        return edit;
    }

    public final boolean isValidEmail(String address) {
        // The empty check comes first so blank input gets the fill-all-fields message rather than
        // the invalid-address one. Either failure also writes the status line.
        if (address.length() == 0) {
            setStatus(localize("error_fill_all_fields"));
            return false;
        }
        // matches() requires the whole string to fit Patterns.EMAIL_ADDRESS, so surrounding spaces
        // make it fail.
        if (!Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
            setStatus(localize("error_invalid_email"));
            return false;
        }
        return true;
    }

    public final void runAccountRequest(String activityAction, Function0 work, Function1 render) {
        // The argument is a text key, shown localized while the request runs.
        setStatus(localize(activityAction));
        // Disables every button on the current screen. Nothing here re-enables them; a later
        // showScreen builds new, enabled buttons.
        Iterator iterator = buttons.iterator();
        while (iterator.hasNext()) {
            ((Button) iterator.next()).setEnabled(false);
        }
        // The thread starts immediately, so this method returns before the work or its rendering
        // has run.
        new Thread(new UiDispatcher(work, this, render, 0), "account").start();
    }

    public final void showResultStatus(ApiResult result) {
        // Only errors are shown; any other result leaves the status line as it is. The server
        // message goes through ApiHelper.mapServerError and is then looked up like any key, so it
        // is shown as-is when no text matches.
        if (result instanceof ErrorResult) {
            setStatus(localize(ApiHelper.mapServerError(((ErrorResult) result).message)));
        }
    }

    public final String localize(String key, Object... args) {
        // A missing key falls back to the key itself.
        String text = (String) this.texts.get(key);
        if (text == null) {
            text = key;
        }
        int i = 0;
        // Each argument, in order, replaces case-sensitively the token concatIntAndSuffix builds
        // from "{", its index and "}". A single argument uses index 0, and a null argument throws
        // at toString.
        for (Object arg : args) {
            text = StringsKt.replace(text, NullCheckKt.concatIntAndSuffix("{", i, "}"), arg.toString(), false);
            i++;
        }
        return text;
    }

    public static String getTrimmedText(EditText edit) {
        // Kotlin's trim removes leading and trailing whitespace.
        return StringsKt.trim(edit.getText().toString()).toString();
    }

    public final void addButton(String label, Function0 activityAction) {
        Button button = new Button(this);
        button.setText(label);
        button.setTextSize(18);
        // Labels keep the case of the localized text.
        button.setAllCaps(false);
        button.setOnClickListener(new DelegatingClickListener(activityAction, 0));
        root.addView(button, -1, -2);
        // Tracked here so runAccountRequest can disable it.
        buttons.add(button);
    }

    public final void addText(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(18);
        root.addView(view, -1, -2);
    }

    public final void finishWithResult(SuccessResult result) {
        // The token is read from the top of the payload, while name and email come from its nested
        // profile entry.
        Intent intent = new Intent()
                .putExtra("token", ApiHelper.getStringAt(result.payload, "token"))
                .putExtra("name", ApiHelper.getStringAt(result.payload, "profile", "name"))
                .putExtra("email", ApiHelper.getStringAt(result.payload, "profile", "email"));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public final void setStatus(String text) {
        // Setting identical text would change nothing, so the line is blanked first and the live
        // region sees the repeated message again.
        if (status.getText().toString().equals(text)) {
            status.setText("");
        }
        status.setText(text);
    }

    @Override
    public final void onBackPressed() {
        // Back cancels only from login; every other mode returns to login and keeps this activity
        // open.
        if (mode.equals("login")) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            showScreen("login");
        }
    }
}
