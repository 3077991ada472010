/*
 * Serves two uses with the same pair of fields. c fills a movement message for the current player
 * of the GameWorld held in value, with flag meaning moving. d returns the result of
 * requestWithRetry for a POST to /v1/friends/requests/, followed by the id and then accept or
 * decline, with an empty JSON object as the body. The id comes from the first value of the Pair
 * held in value.
 */
package app.strings;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;

/**
 * The type of value depends on the method called. invoke(arg) needs a GameWorld, and invoke(a, b)
 * needs a Pair whose first value is a Number.
 */
public final class StateMessageBuilder implements p.l_2, p.p_2 {
    public final Object value;
    public final boolean flag;

    public StateMessageBuilder(Object value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }

    @Override
    public Object c(Object arg) {
        GameWorld game = (GameWorld) this.value;
        boolean moving = this.flag;
        JsonObjectBuilder builder = (JsonObjectBuilder) arg;
        Intrinsics.checkNotNullParameter(builder, "$this$msg");
        P.m_2.t(builder, "x", game.currentPlayer.getX());
        P.m_2.t(builder, "y", game.currentPlayer.getY());
        P.m_2.t(builder, "z", game.currentPlayer.getZ());
        JsonElementBuildersKt.put(builder, "room", game.currentPlayer.roomId);
        JsonElementBuildersKt.put(builder, "heading", game.currentPlayer.actions);
        P.m_2.s(builder, "moving", moving);
        // sprint is true only while moving and when multiTouch is set on either trapFlags or
        // pendingKeys.
        JsonElementBuildersKt.put(builder, "sprint", moving && (game.trapFlags.multiTouch || game.pendingKeys.multiTouch));
        P.m_2.u(builder, "state", game.currentPlayer.state);
        // pant is true only while moving with stamina at or below 40.0. A stamina of 40 counts,
        // and 40.5 does not.
        JsonElementBuildersKt.put(builder, "pant", game.currentPlayer.getStamina() <= 40.0d && moving);
        GameState gameState = game.gameState;
        // car is true in DRIVING_MODE or ESCAPE_DRIVING_MODE and false in every other state.
        P.m_2.s(builder, "car", gameState == GameState.DRIVING_MODE || gameState == GameState.ESCAPE_DRIVING_MODE);
        return Unit.INSTANCE;
    }

    @Override
    public Object d(Object first, Object second) {
        RemoteClient svc = (RemoteClient) first;
        String tk = (String) second;
        Intrinsics.checkNotNullParameter(svc, "svc");
        Intrinsics.checkNotNullParameter(tk, "tk");
        // Casting to Number accepts any boxed numeric id. For example, id 17 with flag true posts
        // to /v1/friends/requests/17/accept.
        int intValue = ((Number) ((Pair) this.value).getFirst()).intValue();
        String action = this.flag ? "accept" : "decline";
        return svc.requestWithRetry("POST", "/v1/friends/requests/" + intValue + "/" + action, new JsonObject(MapsKt.emptyMap()), tk);
    }
}
