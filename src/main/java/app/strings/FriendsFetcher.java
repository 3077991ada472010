package app.strings;

public final class FriendsFetcher implements p.p_2, p.l_2 {
    @Override
    public Object c(Object arg) {
        E.i_2 it = (E.i_2) arg;
        q.g_2.f(it, "it");
        return E.j_2.j(it).a();
    }

    @Override
    public Object d(Object first, Object second) {
        RemoteClient svc = (RemoteClient) first;
        String tk = (String) second;
        q.g_2.f(svc, "svc");
        q.g_2.f(tk, "tk");
        // GET sends no body, so null is passed. tk is forwarded unchanged.
        return svc.requestWithRetry("GET", "/v1/friends", null, tk);
    }
}
