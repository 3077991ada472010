/*
 * Background job that asks the server for the latest app version. run builds a GET path carrying
 * the current version code and calls requestWithRetry. It then adds an OnlineMenuTask wrapping the
 * result to the world's pendingAudio list, so the response is handled wherever that list is
 * drained.
 */
package app.strings;

public final class UpdateCheckTask implements Runnable {
    public final int mode;
    public final RemoteClient client;
    public final int versionCode;
    public final GameWorld state;

    public UpdateCheckTask(RemoteClient remoteClient, int versionCode, GameWorld hud, int mode) {
        this.mode = mode;
        this.client = remoteClient;
        this.versionCode = versionCode;
        this.state = hud;
    }

    @Override
    public final void run() {
        // The modes differ only in the code passed to OnlineMenuTask: 2 for mode 0 and 3 for any
        // other. startUpdateCheck uses mode 0.
        switch (this.mode) {
            case 0:
                RemoteClient remoteClient = this.client;
                StringBuilder sb = new StringBuilder("/v1/app/latest?code=");
                sb.append(this.versionCode);
                ApiResult res = remoteClient.requestWithRetry("GET", sb.toString(), null, null);
                GameWorld hud = this.state;
                hud.pendingAudio.add(new OnlineMenuTask(res, hud, 2));
                break;
            default:
                RemoteClient remoteClient2 = this.client;
                StringBuilder sb2 = new StringBuilder("/v1/app/latest?code=");
                sb2.append(this.versionCode);
                ApiResult res2 = remoteClient2.requestWithRetry("GET", sb2.toString(), null, null);
                GameWorld hud2 = this.state;
                hud2.pendingAudio.add(new OnlineMenuTask(res2, hud2, 3));
                break;
        }
    }
}
