/*
 * Reports a run's progress by POSTing run_id and game_time to /v1/runs/checkpoint with the stored
 * token, discarding the response; all inputs are fixed at construction.
 */
package app.strings;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonObjectBuilder;

public final class CheckpointTask implements Runnable {
    public final RemoteClient service;
    public final String token;
    public final String runId;
    public final double gameTime;

    public CheckpointTask(RemoteClient service, String token, String runId, double gameTime) {
        this.service = service;
        this.token = token;
        this.runId = runId;
        this.gameTime = gameTime;
    }

    @Override
    public final void run() {
        RemoteClient remoteClient = this.service;
        // A null token or runId fails here before any request is built.
        Intrinsics.checkNotNullParameter(this.token, "token");
        Intrinsics.checkNotNullParameter(this.runId, "runId");
        JsonObjectBuilder objectBuilder = new JsonObjectBuilder();
        JsonElementBuildersKt.put(objectBuilder, "run_id", this.runId);
        JsonElementBuildersKt.put(objectBuilder, "game_time", this.gameTime);
        remoteClient.requestWithRetry("POST", "/v1/runs/checkpoint", objectBuilder.build(), this.token);
    }
}
