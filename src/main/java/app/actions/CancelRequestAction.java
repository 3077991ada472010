package app.actions;

import java.util.List;

import app.strings.ChatLog;
import app.strings.PlayerInfo;
import app.strings.RemoteClient;
import com.melvato.granny.ChatActivity;
import kotlin.Pair;
import kotlin.jvm.functions.Function2;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;

/**
 * Kind 1: the chat log's listener while the chat screen (target) is shown. Kind 2: the request
 * that uploads the unlocked achievements (target, a list of ids). Kind 4: the request that
 * cancels an outgoing friend request (target, a Pair of its id and name).
 */
public final class CancelRequestAction implements Function2 {
    public final int kind;
    public final Object target;

    public CancelRequestAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** A new chat line: shown on the chat screen's UI thread when it passes the screen's filter. */
    public final void onMessage(PlayerInfo message) {
        ChatActivity activity = (ChatActivity) this.target;
        activity.runOnUiThread(() -> {
            ChatLog log = activity.chatRoom;
            if (log != null && ("all".equals(log.filter) || message.peerId.equals(log.filter))) {
                activity.addMessage(message.displayName, true);
            }
        });
    }

    @Override
    public final Object invoke(Object service, Object token) {
        RemoteClient client = (RemoteClient) service;
        if (this.kind == 2) {
            JsonObjectBuilder body = new JsonObjectBuilder();
            java.util.ArrayList ids = new java.util.ArrayList();
            for (Object id : (List) this.target) {
                ids.add(JsonElementKt.JsonPrimitive((String) id));
            }
            body.put("achievements", new JsonArray(ids));
            return client.requestWithRetry("POST", "/v1/achievements", body.build(), (String) token);
        }
        int id = ((Number) ((Pair) this.target).getFirst()).intValue();
        return client.requestWithRetry("DELETE", "/v1/friends/requests/" + id, null, (String) token);
    }
}
