package app.strings;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonObjectBuilder;

/**
 * Holds one shot's weapon, direction and step count, and writes them into an outgoing message.
 */
public final class ShotRequest implements Function1 {
    public final String weapon;
    public final double dx;
    public final double dy;
    public final int steps;

    public ShotRequest(String weapon, double dx, double dy, int i) {
        this.weapon = weapon;
        this.dx = dx;
        this.dy = dy;
        this.steps = i;
    }

    @Override
    public final Object invoke(Object obj) {
        JsonObjectBuilder jsonObjectBuilder = (JsonObjectBuilder) obj;
        Intrinsics.checkNotNullParameter(jsonObjectBuilder, "$this$msg");
        JsonElementBuildersKt.put(jsonObjectBuilder, "weapon", this.weapon);
        JsonElementBuildersKt.put(jsonObjectBuilder, "dx", Double.valueOf(this.dx));
        JsonElementBuildersKt.put(jsonObjectBuilder, "dy", Double.valueOf(this.dy));
        JsonElementBuildersKt.put(jsonObjectBuilder, "steps", Integer.valueOf(this.steps));
        return Unit.INSTANCE;
    }
}
