/*
 * Runs one of four unrelated submit steps chosen by kind, keeping its inputs in four untyped slots
 * whose types change with the kind. Kind 1 validates a registration form and, if it passes, starts
 * a kind 0 instance as the work of runAccountRequest; kind 0 posts the registration. Kind 2
 * validates a feedback form and returns its text as the TextActivity result. Any other kind
 * applies a login outcome to a GameWorld.
 */
package app.account;

import p.a_2;
import P.m_2;
import d.h_2;
import android.content.Intent;
import android.text.Editable;
import android.widget.EditText;

import app.actions.CancelRequestAction;

import app.auth.AuthSession;

import app.model.ConfigLambda;

import app.strings.AccountMenu;
import app.strings.GameActions;
import app.strings.GameAssets;
import app.strings.GameState;
import app.strings.GameStateKt;
import app.strings.GameWorld;
import app.strings.MenuItem;
import app.strings.RemoteClient;

import kotlin.Unit;

import com.melvato.granny.AccountActivity;
import com.melvato.granny.TextActivity;

import kotlin.collections.CollectionsKt;

import kotlinx.serialization.json.JsonObjectBuilder;

import kotlinx.serialization.json.JsonElementBuildersKt;

import kotlin.jvm.functions.Function0;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class SubmitAction implements a_2 {
    public final int kind;
    /**
     * Slot type by kind: the AccountActivity for kinds 0 and 1, the optional title EditText for
     * kind 2, and the GameWorld for the rest.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /** Feedback form submission: optional title field, message field, screen and form type. */
    public SubmitAction(EditText first, EditText second, TextActivity third, String fourth) {
        this.kind = 2;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Arguments are not stored in slot order: obj2 goes to fourth, obj3 to second and obj4 to
     * third. For example, new SubmitAction(activity, email, password, name, 0) fills fourth with
     * the email, second with the password and third with the name.
     */
    public SubmitAction(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.first = obj;
        this.fourth = obj2;
        this.second = obj3;
        this.third = obj4;
    }

    @Override
    public final Object a() {
        EditText editText;
        EditText editText2;
        EditText editText3;
        Object obj = this.third;
        Object obj2 = this.second;
        Object obj3 = this.fourth;
        Object obj4 = this.first;
        switch (this.kind) {
            case 0:
                AccountActivity accountActivity = (AccountActivity) obj4;
                RemoteClient remoteClient = accountActivity.session;
                // The session is checked before any field is read, so nothing is built when it is
                // null.
                if (remoteClient == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("api");
                    throw null;
                }
                // The language comes from the launching intent and falls back to "en" when the
                // extra is missing.
                String stringExtra = accountActivity.getIntent().getStringExtra("language");
                if (stringExtra == null) {
                    stringExtra = "en";
                }
                // Through the constructor's slot mapping, these are the email, password and name
                // given when the request was set up.
                String str = (String) obj3;
                String str2 = (String) obj2;
                String str3 = (String) obj;
                JsonObjectBuilder jsonObjectBuilder = new JsonObjectBuilder();
                m_2.u(jsonObjectBuilder, "email", str);
                m_2.u(jsonObjectBuilder, "password", str2);
                m_2.u(jsonObjectBuilder, "name", str3);
                m_2.u(jsonObjectBuilder, "language", stringExtra);
                jsonObjectBuilder.put("device", remoteClient.buildDeviceInfo());
                return remoteClient.post(jsonObjectBuilder.build(), "/v1/auth/register");
            case 1:
                int i2 = AccountActivity.resultCanceled;
                editText3 = (EditText) obj3;
                AccountActivity accountActivity2 = (AccountActivity) obj4;
                editText2 = (EditText) obj2;
                editText = (EditText) obj;
                String trimmedText = AccountActivity.getTrimmedText(editText3);
                String trimmedText2 = AccountActivity.getTrimmedText(editText2);
                String trimmedText3 = AccountActivity.getTrimmedText(editText);
                // Checks run in the order name, email, password and stop at the first failure; a
                // two-character name such as "Al" is rejected even if the other fields are valid.
                if (trimmedText.length() < 3) {
                    accountActivity2.setStatus(accountActivity2.localize("error_name_too_short"));
                    return Unit.INSTANCE;
                } else if (!accountActivity2.isValidEmail(trimmedText2)) {
                    return Unit.INSTANCE;
                } else {
                    if (trimmedText3.length() < 8) {
                        accountActivity2.setStatus(accountActivity2.localize("error_weak_password"));
                        return Unit.INSTANCE;
                    } else {
                        // The email is stored before the request so that later steps, such as
                        // resending, read this address.
                        accountActivity2.email = trimmedText2;
                        // Passed as (email, password, name), which the slot mapping turns into the
                        // fourth, second and third slots that case 0 reads back; handler kind 0
                        // shows "verify" on success.
                        accountActivity2.runAccountRequest("creating_account", new SubmitAction(accountActivity2, trimmedText2, trimmedText3, trimmedText, 0), new AccountResultHandler(accountActivity2, 0));
                        return Unit.INSTANCE;
                    }
                }
            case 2:
                int i3 = TextActivity.resultCanceled;
                EditText editText6 = (EditText) obj4;
                String str4 = "";
                // The title field may be null; in that case, or if its text is null, the title
                // stays empty.
                if (editText6 != null) {
                    Editable text = editText6.getText();
                    if (text != null) {
                        String obj5 = text.toString();
                        if (obj5 != null) {
                            String obj6 = StringsKt.trim(obj5).toString();
                            if (obj6 != null) {
                                str4 = obj6;
                            }
                        }
                    }
                }
                String obj7 = StringsKt.trim(((EditText) obj2).getText().toString()).toString();
                TextActivity textActivity = (TextActivity) obj;
                // A present but empty title fails with a shortfall of 1 - 0 = 1; a missing title
                // field skips this check.
                if (editText6 != null && str4.length() < 1) {
                    textActivity.setStatus(textActivity.localize("error_feedback_too_short", 1 - str4.length()));
                    return Unit.INSTANCE;
                } else if (!((String) obj3).equals("feedback") || obj7.length() >= 20) {
                    if (obj7.length() == 0) {
                        textActivity.setStatus(textActivity.localize("error_feedback_too_short", 1));
                        return Unit.INSTANCE;
                    }
                    // The trimmed title and message go back to the caller as extras before the
                    // activity closes.
                    Intent putExtra = new Intent().putExtra("title", str4).putExtra("message", obj7);
                    textActivity.setResult(-1, putExtra);
                    textActivity.finish();
                    return Unit.INSTANCE;
                } else {
                    textActivity.setStatus(textActivity.localize("error_feedback_too_short", 20 - obj7.length()));
                    return Unit.INSTANCE;
                }
            default:
                GameWorld gameWorld = (GameWorld) obj4;
                // Outside ACCOUNT_MENU nothing happens and Unit is returned.
                if (gameWorld.gameState == GameState.ACCOUNT_MENU) {
                    String str5 = (String) obj3;
                    // A null token leaves the saved session untouched and shows the account menu
                    // title and its current item again.
                    if (str5 == null) {
                        gameWorld.showLocalizedMessage(gameWorld.loggedIn ? "account_settings" : "login_screen_title", true);
                        gameWorld.showMessage(AccountMenu.getMenuLabel(gameWorld, gameWorld.menuIndex), false);
                    } else {
                        AuthSession authSession = gameWorld.accountState;
                        String str6 = (String) obj2;
                        // Token, name and email are written and saved together, and guest is
                        // cleared, before any of the request calls below run.
                        authSession.token = str5;
                        authSession.displayName = str6;
                        authSession.email = (String) obj;
                        authSession.guest = false;
                        authSession.save();
                        List list = GameActions.feedbackKeys;
                        List list2 = (List) gameWorld.gameFlow.delegate;
                        ArrayList arrayList = new ArrayList();
                        // Collects the text of each checked MenuItem from the game flow; the
                        // request is sent only when at least one item is checked.
                        for (Object obj8 : list2) {
                            if (((MenuItem) obj8).checked) {
                                arrayList.add(obj8);
                            }
                        }
                        ArrayList arrayList2 = new ArrayList(h_2.I(arrayList, 10));
                        for (Object obj9 : arrayList) {
                            arrayList2.add(((MenuItem) obj9).text);
                        }
                        if (!arrayList2.isEmpty()) {
                            GameActions.sendOnlineRequest(gameWorld, new CancelRequestAction(2, arrayList2), new ConfigLambda(7));
                        }
                        GameActions.uploadPendingResults(gameWorld, null, false);
                        GameActions.flushPendingResults(gameWorld);
                        gameWorld.showLocalizedMessage("login_success", true);
                        // A null display name is shown as an empty string.
                        gameWorld.showMessage(gameWorld.getLocalizedString("logged_in_as", str6 != null ? str6 : ""), false);
                        if (gameWorld.activity.isTouchExplorationOn()) {
                            gameWorld.showLocalizedMessage("talkback_off_to_play", false);
                        }
                        // This branch does not change loggedIn itself, so the choice between
                        // starting the game and the main menu uses the flag as it already stands.
                        if (gameWorld.loggedIn) {
                            GameAssets.startGame(gameWorld);
                        } else {
                            GameStateKt.startMainMenu(gameWorld, false);
                        }
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
