/*
 * Builds a JSON body and posts it through the activity's RemoteClient, returning whatever post
 * returns. Kind 0 sends a password reset with the stored email, a code and a new password. Every
 * other kind sends a login with an email, a password and device details. If the session is null,
 * both branches throw before building anything.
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

public final class CredentialRequestAction implements a_2 {
    public final int kind;
    public final AccountActivity activity;
    /**
     * Meaning depends on kind: the reset code for kind 0, the login email otherwise.
     */
    public final String first;
    /**
     * The new password for kind 0, the login password otherwise.
     */
    public final String second;

    public CredentialRequestAction(AccountActivity accountActivity, String str, String str2, int i) {
        this.kind = i;
        this.activity = accountActivity;
        this.first = str;
        this.second = str2;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                AccountActivity accountActivity = this.activity;
                RemoteClient remoteClient = accountActivity.session;
                if (remoteClient != null) {
                    // The address comes from the activity, not from the constructor, so it must
                    // have been stored before this runs.
                    String str = accountActivity.email;
                    String str2 = this.first;
                    String str3 = this.second;
                    JsonObjectBuilder jsonObjectBuilder = new JsonObjectBuilder();
                    m_2.u(jsonObjectBuilder, "email", str);
                    m_2.u(jsonObjectBuilder, "code", str2);
                    m_2.u(jsonObjectBuilder, "new_password", str3);
                    return remoteClient.post(jsonObjectBuilder.build(), "/v1/auth/password/reset");
                }
                // With no session, Intrinsics.throwUninitializedPropertyAccessException is called with
                // "api". If that returns, throw null raises a NullPointerException.
                Intrinsics.throwUninitializedPropertyAccessException("api");
                throw null;
            default:
                RemoteClient remoteClient2 = this.activity.session;
                if (remoteClient2 != null) {
                    String str4 = this.first;
                    String str5 = this.second;
                    JsonObjectBuilder jsonObjectBuilder2 = new JsonObjectBuilder();
                    m_2.u(jsonObjectBuilder2, "email", str4);
                    m_2.u(jsonObjectBuilder2, "password", str5);
                    // Device details come from the same RemoteClient that sends the request.
                    jsonObjectBuilder2.put("device", remoteClient2.buildDeviceInfo());
                    return remoteClient2.post(jsonObjectBuilder2.build(), "/v1/auth/login");
                }
                Intrinsics.throwUninitializedPropertyAccessException("api");
                throw null;
        }
    }
}
