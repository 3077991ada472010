/*
 * A no-argument callback whose behaviour is fixed by the kind chosen at construction, always
 * acting on the same AccountActivity. Kinds 0, 2, 5 and 6 only switch to the "login" screen. Kind
 * 1 starts the "sending_verification_email" request, passing a kind 3 instance of this class as
 * the work and an AccountResultHandler of kind 2 for the reply. Kind 3 is that work and posts the
 * stored address to the resend endpoint. Kind 4 hands off to NativeAudio, and any other kind sets
 * result 0 and closes the activity.
 */
package app.account;

import p.a_2;
import P.m_2;
import app.strings.RemoteClient;

import kotlin.Unit;

import com.melvato.granny.AccountActivity;
import com.melvato.granny.NativeAudio;

import kotlinx.serialization.json.JsonObjectBuilder;

import kotlinx.serialization.json.JsonElementBuildersKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

public final class AccountActivityAction implements a_2 {
    /**
     * Branch selector for a(); any value outside 0 to 6 reaches the default branch.
     */
    public final int kind;
    public final AccountActivity activity;

    public AccountActivityAction(AccountActivity accountActivity, int i) {
        this.kind = i;
        this.activity = accountActivity;
    }

    @Override
    public final Object a() {
        AccountActivity accountActivity = this.activity;
        switch (this.kind) {
            case 0: {
                int i2 = AccountActivity.resultCanceled;
                accountActivity.showScreen("login");
                return Unit.INSTANCE;
            }
            case 1: {
                int i3 = AccountActivity.resultCanceled;
                // On success, handler kind 2 shows "code_sent_to" with the stored email; otherwise
                // it shows the status of the failed result.
                accountActivity.runAccountRequest("sending_verification_email", new AccountActivityAction(accountActivity, 3), new AccountResultHandler(accountActivity, 2));
                return Unit.INSTANCE;
            }
            case 2: {
                int i4 = AccountActivity.resultCanceled;
                accountActivity.showScreen("login");
                return Unit.INSTANCE;
            }
            case 3: {
                RemoteClient remoteClient = accountActivity.session;
                if (remoteClient != null) {
                    // The address is read from the activity when the action runs, not when it was
                    // built, so the latest stored email is sent.
                    String str = accountActivity.email;
                    JsonObjectBuilder jsonObjectBuilder = new JsonObjectBuilder();
                    m_2.u(jsonObjectBuilder, "email", str);
                    return remoteClient.post(jsonObjectBuilder.build(), "/v1/auth/resend");
                }
                // With no session, Intrinsics.throwUninitializedPropertyAccessException is called with
                // "api". If that returns, throw null raises a NullPointerException.
                Intrinsics.throwUninitializedPropertyAccessException("api");
                throw null;
            }
            case 4: {
                int i5 = AccountActivity.resultCanceled;
                // Unlike the other kinds, this returns NativeAudio's result rather than Unit.
                return NativeAudio.INSTANCE.k(accountActivity, 0);
            }
            case 5: {
                int i6 = AccountActivity.resultCanceled;
                accountActivity.showScreen("login");
                return Unit.INSTANCE;
            }
            case 6: {
                int i7 = AccountActivity.resultCanceled;
                accountActivity.showScreen("login");
                return Unit.INSTANCE;
            }
            default: {
                int i8 = AccountActivity.resultCanceled;
                // The result code is set before finish() so it is in place when the activity
                // closes.
                accountActivity.setResult(0);
                accountActivity.finish();
                return Unit.INSTANCE;
            }
        }
    }
}
