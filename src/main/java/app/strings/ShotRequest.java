/*
 * Callback that fills a JSON message builder with one shot's parameters: weapon as a string, then
 * dx, dy and steps through P.m_2.t. It keeps only the four values fixed at construction, so the
 * same instance can fill more than one builder with identical content.
 */
package app.strings;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonObjectBuilder;

public final class ShotRequest implements p.l_2 {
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
    public final Object c(Object obj) {
        JsonObjectBuilder jsonObjectBuilder = (JsonObjectBuilder) obj;
        // A null builder makes checkNotNullParameter throw before any key is written.
        Intrinsics.checkNotNullParameter(jsonObjectBuilder, "$this$msg");
        P.m_2.u(jsonObjectBuilder, "weapon", this.weapon);
        P.m_2.t(jsonObjectBuilder, "dx", Double.valueOf(this.dx));
        P.m_2.t(jsonObjectBuilder, "dy", Double.valueOf(this.dy));
        P.m_2.t(jsonObjectBuilder, "steps", Integer.valueOf(this.steps));
        return Unit.INSTANCE;
    }
}
