package app.strings;

import kotlin.jvm.functions.Function0;

/**
 * The back action of a list menu. Its kinds share the numbering of Action: kind k does what
 * Action k does (20 manage players, 22 and 24 to 26 reload the friends menu, 28 the team list).
 */
public final class Callback2 implements Function0 {
    public final GameWorld world;
    public final int kind;

    public Callback2(GameWorld world, int kind) {
        this.world = world;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return new Action(this.world, this.kind).invoke();
    }
}
