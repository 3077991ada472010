package app.strings;

import kotlin.jvm.functions.Function1;

/**
 * A request callback. Its kinds share the numbering of BooleanCallback: kind 14 takes the social
 * news, kind 15 the friends list.
 */
public final class Callback implements Function1 {
    public final GameWorld world;
    public final int kind;

    public Callback(GameWorld world, int kind) {
        this.world = world;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object arg) {
        return new BooleanCallback(this.world, this.kind).invoke(arg);
    }
}
