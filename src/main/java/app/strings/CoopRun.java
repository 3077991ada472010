package app.strings;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/** What the co-op game keeps between frames for its messages to the room (OnlineMenuKt.updateCoop). */
public final class CoopRun {
    /** The last player state sent, and the time since; sent again when it changes or grows old. */
    public String lastState;
    public double stateTimer;
    public double stateAge;
    /** The fall and the escape are told once. */
    public boolean fellSent;
    public boolean escapedSent;
    /** The player is down (caught or fallen), waiting for a teammate's potion. */
    public boolean down;
    /** The puddles seen so far; a new one the player poured is told to the room. */
    public final Set<Placement> puddles = Collections.newSetFromMap(new IdentityHashMap<>());
    /** The host may still publish the team's escape. */
    public boolean publish;
}
