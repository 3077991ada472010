package app.strings;

/**
 * The type of value depends on the method called. c needs a GameWorld, and d needs a c.e_2 whose
 * field a holds a Number.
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
        E.v_2 builder = (E.v_2) arg;
        q.g_2.f(builder, "$this$msg");
        P.m_2.t(builder, "x", game.currentPlayer.getX());
        P.m_2.t(builder, "y", game.currentPlayer.getY());
        P.m_2.t(builder, "z", game.currentPlayer.getZ());
        P.m_2.u(builder, "room", game.currentPlayer.room);
        P.m_2.t(builder, "heading", game.currentPlayer.heading);
        P.m_2.s(builder, "moving", moving);
        // sprint and pant are true only while moving. pant is true at speed 40 or below.
        P.m_2.s(builder, "sprint", moving && (game.trapFlags.sprinting || game.pendingMoves.sprinting));
        P.m_2.u(builder, "state", game.currentPlayer.state);
        P.m_2.s(builder, "pant", game.currentPlayer.getSpeed() <= 40.0d && moving);
        GameState gameState = game.gameState;
        // car is true in either driving mode.
        P.m_2.s(builder, "car", gameState == GameState.DRIVING_MODE || gameState == GameState.ESCAPE_DRIVING_MODE);
        return c.q_2.b;
    }

    @Override
    public Object d(Object first, Object second) {
        RemoteClient svc = (RemoteClient) first;
        String tk = (String) second;
        q.g_2.f(svc, "svc");
        q.g_2.f(tk, "tk");
        int intValue = ((Number) ((c.e_2) this.value).a).intValue();
        // If the entry's number is 7 and flag is true, the path is /v1/friends/requests/7/accept.
        String action = this.flag ? "accept" : "decline";
        return svc.requestWithRetry("POST", "/v1/friends/requests/" + intValue + "/" + action, new E.u_2(d.o_2.a), tk);
    }
}
