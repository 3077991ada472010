/*
 * Posts one of three small JSON auth requests through the activity's RemoteClient, chosen by kind,
 * and returns the result of post. Kind 0 verifies a code, kind 1 asks for a password reset code,
 * and any other kind asks for the verification email to be resent. Each branch throws before
 * building a body when the session is null.
 */
package app.account;

import p.a_2;
import P.m_2;
import app.strings.RemoteClient;

import com.melvato.granny.AccountActivity;

import kotlinx.serialization.json.JsonObjectBuilder;

import kotlinx.serialization.json.JsonElementBuildersKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

public final class EmailRequestAction implements a_2 {
    public final int kind;
    public final AccountActivity activity;
    /**
     * For kind 0 this holds the verification code, not an address; for the other kinds it is the
     * address sent.
     */
    public final String email;

    public EmailRequestAction(AccountActivity accountActivity, String str, int i) {
        this.kind = i;
        this.activity = accountActivity;
        this.email = str;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                AccountActivity accountActivity = this.activity;
                RemoteClient remoteClient = accountActivity.session;
                if (remoteClient != null) {
                    // Kind 0 takes the address from the activity and the code from the field, so
                    // the two values come from different sources.
                    String str = accountActivity.email;
                    String str2 = this.email;
                    JsonObjectBuilder jsonObjectBuilder = new JsonObjectBuilder();
                    m_2.u(jsonObjectBuilder, "email", str);
                    m_2.u(jsonObjectBuilder, "code", str2);
                    // Only the verify request carries device details in this class.
                    jsonObjectBuilder.put("device", remoteClient.buildDeviceInfo());
                    return remoteClient.post(jsonObjectBuilder.build(), "/v1/auth/verify");
                }
                // With no session, Intrinsics.throwUninitializedPropertyAccessException is called with
                // "api". If that returns, throw null raises a NullPointerException.
                Intrinsics.throwUninitializedPropertyAccessException("api");
                throw null;
            case 1:
                RemoteClient remoteClient2 = this.activity.session;
                if (remoteClient2 != null) {
                    String str3 = this.email;
                    JsonObjectBuilder jsonObjectBuilder2 = new JsonObjectBuilder();
                    m_2.u(jsonObjectBuilder2, "email", str3);
                    return remoteClient2.post(jsonObjectBuilder2.build(), "/v1/auth/password/forgot");
                }
                Intrinsics.throwUninitializedPropertyAccessException("api");
                throw null;
            default:
                RemoteClient remoteClient3 = this.activity.session;
                if (remoteClient3 != null) {
                    String str4 = this.email;
                    JsonObjectBuilder jsonObjectBuilder3 = new JsonObjectBuilder();
                    m_2.u(jsonObjectBuilder3, "email", str4);
                    // Same endpoint as AccountActivityAction kind 3, but the address is the one
                    // passed in rather than the activity's stored email.
                    return remoteClient3.post(jsonObjectBuilder3.build(), "/v1/auth/resend");
                }
                Intrinsics.throwUninitializedPropertyAccessException("api");
                throw null;
        }
    }
}
