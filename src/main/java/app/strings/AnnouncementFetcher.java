package app.strings;

/**
 * Fetches announcements and queues the result as a task on the context rather than handling it
 * here.
 */
public final class AnnouncementFetcher implements Runnable {
    public final int mode;
    public final ApiClient client;
    public final GameContext context;

    public AnnouncementFetcher(ApiClient apiClient, GameContext gameContext, int mode) {
        this.mode = mode;
        this.client = apiClient;
        this.context = gameContext;
    }

    @Override
    public final void run() {
        // A nonzero mode queues the result even when the call fails, with task kind 0. Mode 0
        // queues only a SuccessResult, with kind 1, and drops errors.
        if (this.mode != 0) {
            ApiResult result = this.client.requestWithRetry("GET", "/v1/announcements", null, null);
            GameContext gameContext = this.context;
            gameContext.tasks.add(new OnlineMenuTask(gameContext, result, 0));
        } else {
            ApiResult result2 = this.client.requestWithRetry("GET", "/v1/announcements", null, null);
            if (result2 instanceof SuccessResult) {
                GameContext gameContext2 = this.context;
                gameContext2.tasks.add(new OnlineMenuTask(gameContext2, result2, 1));
            }
        }
    }
}
