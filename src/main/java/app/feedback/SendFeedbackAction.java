/*
 * Turns a map payload into a JSON body with title and message and sends it with POST to
 * /v1/feedback through the client's retrying request, returning that call's result; invoke's two
 * arguments are the RemoteClient and the token string.
 */
package app.feedback;

import java.util.Map;

import app.strings.RemoteClient;
import kotlin.jvm.functions.Function2;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonObjectBuilder;

/** The request that sends a new feedback: the title and message of the text screen. */
public final class SendFeedbackAction implements Function2 {
    public final Object payload;

    public SendFeedbackAction(Object payload) {
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object service, Object token) {
        // The payload must be a Map; anything else fails here with ClassCastException.
        Map fields = (Map) this.payload;
        String title = (String) fields.get("title");
        String message = (String) fields.get("message");
        JsonObjectBuilder body = new JsonObjectBuilder();
        // Missing keys go out as empty strings, so the body always has both fields: a payload with
        // only a title of "Bug" sends message "".
        JsonElementBuildersKt.put(body, "title", title != null ? title : "");
        JsonElementBuildersKt.put(body, "message", message != null ? message : "");
        return ((RemoteClient) service).requestWithRetry("POST", "/v1/feedback", body.build(), (String) token);
    }
}
