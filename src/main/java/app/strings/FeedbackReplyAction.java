/*
 * Acts as either half of an online feedback reply, depending on which constructor built it. With
 * an id and a field map, the two-argument invoke POSTs the reply message for that id. With a game
 * world, the one-argument invoke reports the outcome and, on success, records the id and sends a
 * follow-up request. Calling the invoke that does not match the constructor fails on the cast of
 * target.
 */
package app.strings;

import kotlin.jvm.internal.Intrinsics;
import P.m_2;
import java.util.Map;

import kotlinx.serialization.json.JsonObjectBuilder;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

// Holds either the game world (reply result callback) or the reply fields (request builder).
public final class FeedbackReplyAction implements Function2, Function1 {

    public final Object target;

    public final int feedbackId;

    public FeedbackReplyAction(GameWorld gameWorld, int feedbackId) {
        this.target = gameWorld;
        this.feedbackId = feedbackId;
    }

    @Override
    public final Object invoke(Object obj) {
        Intrinsics.checkNotNullParameter((ApiResult) obj, "r");
        GameWorld gameWorld = (GameWorld) this.target;

        // On an auth error the session has already been cleared and a message shown, so nothing
        // else is done.
        if (GameActions.handleAuthError(gameWorld, (ApiResult) obj)) {
            return Unit.INSTANCE;
        }

        boolean replied = obj instanceof SuccessResult;
        gameWorld.showLocalizedMessage(replied ? "reply_sent" : "error_feedback_send", true);

        if (replied) {
            // The id is stored only after a successful reply; a failed send leaves the world's
            // pendingReplyId unchanged.
            gameWorld.pendingReplyId = this.feedbackId;
            GameActions.sendOnlineRequest(gameWorld, new ApiRequest(this.feedbackId, 0), new BooleanCallback(gameWorld, 0));
        }

        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        RemoteClient remoteClient = (RemoteClient) obj;
        Intrinsics.checkNotNullParameter(remoteClient, "s");

        Intrinsics.checkNotNullParameter((String) obj2, "tk");

        String message = (String) ((Map) this.target).get("message");

        // A missing message is sent as an empty string: id 7 with no "message" field posts
        // {"message":""} to /v1/feedback/7/reply.
        if (message == null) {
            message = "";
        }

        int id = this.feedbackId;

        StringBuilder api_path_sb_1 = new StringBuilder("/v1/feedback/");
        api_path_sb_1.append(id);
        api_path_sb_1.append("/reply");
        String api_path = api_path_sb_1.toString();
        JsonObjectBuilder builder = new JsonObjectBuilder();
        m_2.u(builder, "message", message);

        // The second argument is the auth token, which is passed on to requestWithRetry.
        return remoteClient.requestWithRetry("POST", api_path, builder.build(), (String) obj2);
    }

    public FeedbackReplyAction(int feedbackId, Map fields) {
        this.feedbackId = feedbackId;
        this.target = fields;
    }
}
