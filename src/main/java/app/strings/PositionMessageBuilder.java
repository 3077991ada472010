/*
 * Fills the fields of a position message: c casts its argument to a JsonObjectBuilder and passes
 * it, with a key and a value, to P.m_2.u for the label and to P.m_2.t for x, y and z. The
 * constructor that is used fixes kind, and kind fixes the layout. Kind 0 puts the label under name
 * before the coordinates. Kind 1 puts the coordinates first and the label under room.
 */
package app.strings;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonObjectBuilder;

public final class PositionMessageBuilder implements p.l_2 {
    public final int kind;
    public final String label;
    public final double x;
    public final double y;
    public final double z;

    /**
     * The coordinates-first argument order gives kind 1, the room layout.
     */
    public PositionMessageBuilder(double x, double y, double z, String label) {
        this.kind = 1;
        this.x = x;
        this.y = y;
        this.z = z;
        this.label = label;
    }

    @Override
    public final Object c(Object arg) {
        int kind = this.kind;
        JsonObjectBuilder builder = (JsonObjectBuilder) arg;
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(builder, "$this$msg");
                P.m_2.u(builder, "name", this.label);
                P.m_2.t(builder, "x", this.x);
                P.m_2.t(builder, "y", this.y);
                P.m_2.t(builder, "z", this.z);
                return Unit.INSTANCE;
            default:
                Intrinsics.checkNotNullParameter(builder, "$this$msg");
                P.m_2.t(builder, "x", this.x);
                P.m_2.t(builder, "y", this.y);
                P.m_2.t(builder, "z", this.z);
                P.m_2.u(builder, "room", this.label);
                return Unit.INSTANCE;
        }
    }

    /**
     * The label-first argument order gives kind 0, the name layout.
     */
    public PositionMessageBuilder(String label, double x, double y, double z) {
        this.kind = 0;
        this.label = label;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
