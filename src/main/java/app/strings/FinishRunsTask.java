/*
 * Submits stored run results to the server one at a time and hands the outcome back to the game.
 * Each run whose body carries a primitive run_id is posted to /v1/runs/finish with the token. The
 * loop stops at the first error whose message is in GameActions.retryableErrors. The ids reached,
 * the result for currentRunId and any abort result are then packed into a ResultSaver and queued
 * on controller.pendingAudio.
 */
package app.strings;

import kotlin.jvm.internal.Ref;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

public final class FinishRunsTask implements Runnable {
    public final java.util.ArrayList runs;
    public final app.strings.RemoteClient client;
    public final java.lang.String token;
    public final java.lang.String currentRunId;
    public final GameWorld controller;
    public final boolean finished;
    public final java.lang.String mode;

    public FinishRunsTask(java.util.ArrayList r, app.strings.RemoteClient c, java.lang.String t, 
                         java.lang.String cr, GameWorld co, boolean f, java.lang.String m) {
        this.runs = r; this.client = c; this.token = t; this.currentRunId = cr;
        this.controller = co; this.finished = f; this.mode = m;
    }

    public void run() {
        java.util.HashSet processedRuns = new java.util.HashSet();
        // These Ref holders are handed to ResultSaver. Each stays null when no run matches
        // currentRunId or when no retryable error occurs.
        Ref.ObjectRef currentResult = new Ref.ObjectRef();
        Ref.ObjectRef abortResult = new Ref.ObjectRef();
        
        for (java.util.Iterator it = runs.iterator(); it.hasNext();) {
            JsonObject run = (JsonObject)it.next();
            JsonElement body = (JsonElement)run.get("body");
            
            // Runs with no body, or with no primitive run_id, are skipped without being recorded
            // or posted.
            if (body != null) {
                JsonObject payload = JsonElementKt.getJsonObject(body);
                JsonElement runIdElem = (JsonElement)payload.get((new String[]{"run_id"})[0]);
                String runId = runIdElem instanceof JsonPrimitive ? ((JsonPrimitive)runIdElem).getContent() : null;
                
                if (runId != null) {
                    ApiResult result = client.requestWithRetry("POST", "/v1/runs/finish", payload, token);
                    
                    if (result instanceof ErrorResult) {
                        ErrorResult error = (ErrorResult)result;
                        // A retryable error stops the loop before its id is recorded, so that run
                        // and every later run stay out of processedRuns. Other errors are recorded
                        // just like successes.
                        if (GameActions.retryableErrors.contains(error.message)) {
                            abortResult.element = result;
                            break;
                        }
                    }
                    
                    processedRuns.add(runId);
                    // If currentRunId appears more than once, the later result overwrites the
                    // earlier one.
                    if (runId.equals(currentRunId)) {
                        currentResult.element = result;
                    }
                }
            }
        }
        
        ResultSaver saver = new ResultSaver(controller, abortResult, finished, currentResult, currentRunId, processedRuns, mode);
        controller.pendingAudio.add(saver);
    }

    
}
