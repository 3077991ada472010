/*
 * Packages one REST call against a RemoteClient as a two-argument function: kind picks the
 * endpoint, targetId fills the path or body, and the second argument is used as the auth token.
 * The one-argument form always throws an IndexOutOfBoundsException naming targetId.
 */
package app.strings;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonObjectBuilder;

public final class ApiRequest implements Function2, Function1 {
    /**
     * 0 fetches a feedback item, 1 deletes a friend, 2 sends a friend request, and any other value
     * fetches messages.
     */
    public final int kind;
    public final int targetId;

    public ApiRequest(int targetId, int kind) {
        this.kind = kind;
        this.targetId = targetId;
    }

    @Override
    public Object invoke(Object s, Object t) {
        RemoteClient s2 = (RemoteClient) s;
        String t2 = (String) t;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(s2, "s");
                Intrinsics.checkNotNullParameter(t2, "t");
                return s2.requestWithRetry("GET", "/v1/feedback/" + targetId, null, t2);
            case 1:
                Intrinsics.checkNotNullParameter(s2, "svc");
                Intrinsics.checkNotNullParameter(t2, "tk");
                return s2.requestWithRetry("DELETE", "/v1/friends/" + targetId, null, t2);
            case 2:
                Intrinsics.checkNotNullParameter(s2, "svc");
                Intrinsics.checkNotNullParameter(t2, "tk");
                // The friend request carries targetId in a JSON body as account_id instead of in
                // the path, e.g. {"account_id":42} for targetId 42.
                JsonObjectBuilder objectBuilder = new JsonObjectBuilder();
                JsonElementBuildersKt.put(objectBuilder, "account_id", targetId);
                return s2.requestWithRetry("POST", "/v1/friends/requests", objectBuilder.build(), t2);
            default:
                Intrinsics.checkNotNullParameter(s2, "svc");
                Intrinsics.checkNotNullParameter(t2, "tk");
                return s2.requestWithRetry("GET", "/v1/messages/" + targetId, null, t2);
        }
    }

    @Override
    public Object invoke(Object id) {
        ((Integer) id).intValue();
        // For targetId 5 the message reads "Collection doesn't contain element at index 5.".
        StringBuilder sb = new StringBuilder("Collection doesn't contain element at index ");
        sb.append(targetId);
        sb.append('.');
        throw new IndexOutOfBoundsException(sb.toString());
    }
}
