/*
 * Supplies two functions for the friends endpoint. c casts its argument to a JsonElement and
 * returns the content string of that element's JSON primitive. d takes a RemoteClient and a token
 * tk, checks that both are non-null, and returns the result of requestWithRetry for a GET on
 * /v1/friends with no body.
 */
package app.strings;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;

public final class FriendsFetcher implements p.p_2, p.l_2 {
    @Override
    public Object c(Object arg) {
        JsonElement it = (JsonElement) arg;
        Intrinsics.checkNotNullParameter(it, "it");
        return JsonElementKt.getJsonPrimitive(it).getContent();
    }

    @Override
    public Object d(Object first, Object second) {
        RemoteClient svc = (RemoteClient) first;
        String tk = (String) second;
        Intrinsics.checkNotNullParameter(svc, "svc");
        Intrinsics.checkNotNullParameter(tk, "tk");
        return svc.requestWithRetry("GET", "/v1/friends", null, tk);
    }
}
