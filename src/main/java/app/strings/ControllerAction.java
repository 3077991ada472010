/*
 * Runs as a no-argument callback that applies the outcome of an account request to the session
 * held by the GameWorld. Which branch runs is fixed by the constructor used. Both branches act
 * only while the session token still equals the captured key, so a result for a token the session
 * no longer holds changes nothing.
 */
package app.strings;

import app.auth.AuthSession;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonPrimitive;
import kotlin.jvm.functions.Function0;

public final class ControllerAction implements Function0 {
    // 0: clear the session after a failed request, 1: update the display name after a successful one
    public final int kind;
    public final GameWorld controller;
    public final ApiResult context;
    public final String key;

    /**
     * Sets kind 0, so invoke casts the result to ErrorResult and throws ClassCastException if it
     * is any other type.
     */
    public ControllerAction(GameWorld controller, String key, ApiResult apiResult) {
        this.kind = 0;
        this.controller = controller;
        this.key = key;
        this.context = apiResult;
    }

    /**
     * The argument order differs from the other constructor and sets kind 1, so invoke casts the
     * result to SuccessResult.
     */
    public ControllerAction(ApiResult apiResult, GameWorld controller, String key) {
        this.kind = 1;
        this.context = apiResult;
        this.controller = controller;
        this.key = key;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                String str = this.key;
                ApiResult apiResult = this.context;
                GameWorld controller = this.controller;
                // Intrinsics.areEqual treats two nulls as equal and does not throw on a null
                // token.
                if (Intrinsics.areEqual(controller.accountState.token, str)) {
                    AuthSession session = controller.accountState;
                    session.email = null;
                    session.displayName = null;
                    session.token = null;
                    // All three fields are cleared before saving, so the stored session keeps no
                    // email, name or token.
                    session.save();
                    controller.showLocalizedMessage(ApiHelper.mapServerError(((ErrorResult) apiResult).message), false);
                }
                return Unit.INSTANCE;
            default:
                String str2 = this.key;
                ApiResult apiResult2 = this.context;
                GameWorld controller2 = this.controller;
                // If "name" is missing or is not a JSON primitive, content ends up null and the
                // session is left unchanged.
                JsonElement jsonElement = (JsonElement) ((SuccessResult) apiResult2).payload.get("name");
                JsonPrimitive jsonPrimitive = jsonElement instanceof JsonPrimitive ? (JsonPrimitive) jsonElement : null;
                String content = jsonPrimitive != null ? jsonPrimitive.getContent() : null;
                if (Intrinsics.areEqual(controller2.accountState.token, str2) && content != null) {
                    AuthSession session2 = controller2.accountState;
                    // Saves only when the name actually differs, so repeated identical results
                    // cause no writes.
                    if (!content.equals(session2.displayName)) {
                        session2.displayName = content;
                        session2.save();
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
