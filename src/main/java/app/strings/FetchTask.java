/*
 * Runs a blocking remote fetch and queues the outcome on the target GameWorld's pendingAudio list
 * instead of acting on it directly. The constructor used sets kind, which decides how the shared
 * source and token fields are read.
 */
package app.strings;

import app.core.TaskRunnable;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class FetchTask implements Runnable {
    public final int kind;
    public final RemoteClient service;
    public final String key;
    public final Object source;
    public final Object token;
    public final GameWorld target;

    /**
     * The third argument is stored as source and used as the mode query value; the fourth is
     * stored as token and used as the bearer token.
     */
    public FetchTask(RemoteClient service, String key, String token, String board, GameWorld target) {
        this.kind = 1;
        this.service = service;
        this.key = key;
        this.source = token;
        this.token = board;
        this.target = target;
    }

    public FetchTask(Function2 source, RemoteClient service, String key, GameWorld target, Function1 token) {
        this.kind = 0;
        this.source = source;
        this.service = service;
        this.key = key;
        this.target = target;
        this.token = token;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Calls the stored function with the service and key, then queues its result with
                // the token callback in a TaskRunnable.
                ApiResult objInvoke3 = (ApiResult) ((Function2) this.source).invoke(this.service, this.key);
                TaskRunnable task = new TaskRunnable(2, (Function1) this.token, objInvoke3);
                this.target.pendingAudio.add(task);
                return;
            default:
                RemoteClient remoteClient = this.service;
                Intrinsics.checkNotNullParameter(this.key, "difficulty");
                String mode = (String) this.source;
                Intrinsics.checkNotNullParameter(mode, "mode");
                ApiResult n = remoteClient.requestWithRetry("GET", "/v1/leaderboard?difficulty=" + this.key + "&mode=" + mode, null, null);
                String userToken = (String) this.token;
                // The personal leaderboard is fetched only when a user token is present, otherwise
                // null is passed on; for key "hard" and mode "solo" the public URL is
                // /v1/leaderboard?difficulty=hard&mode=solo.
                ApiResult objInvoke2 = userToken != null
                        ? remoteClient.requestWithRetry("GET", "/v1/leaderboard/me?difficulty=" + this.key + "&mode=" + mode, null, userToken)
                        : null;
                GameWorld gameWorld = this.target;
                gameWorld.pendingAudio.add(new LeaderboardTask(gameWorld, this.key, n, objInvoke2, mode));
                return;
        }
    }
}
