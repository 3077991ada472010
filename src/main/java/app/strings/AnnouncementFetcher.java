/*
 * Runnable that fetches /v1/announcements through requestWithRetry and queues an OnlineMenuTask on
 * the world's pendingAudio list to handle the result. The mode decides what is queued: a nonzero
 * mode queues every result with task mode 0. Mode 0 queues only a SuccessResult, with task mode 1,
 * and drops failures without any message.
 */
package app.strings;

public final class AnnouncementFetcher implements Runnable {
    public final int mode;
    public final RemoteClient client;
    public final GameWorld context;

    public AnnouncementFetcher(RemoteClient apiClient, GameWorld gameContext, int mode) {
        this.mode = mode;
        this.client = apiClient;
        this.context = gameContext;
    }

    @Override
    public final void run() {
        if (this.mode != 0) {
            ApiResult result = this.client.requestWithRetry("GET", "/v1/announcements", null, null);
            GameWorld gameContext = this.context;
            gameContext.pendingAudio.add(new OnlineMenuTask(gameContext, result, 0));
        } else {
            ApiResult result2 = this.client.requestWithRetry("GET", "/v1/announcements", null, null);
            if (result2 instanceof SuccessResult) {
                GameWorld gameContext2 = this.context;
                gameContext2.pendingAudio.add(new OnlineMenuTask(gameContext2, result2, 1));
            }
        }
    }
}
