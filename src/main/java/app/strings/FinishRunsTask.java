package app.strings;

/**
 * Sends each queued run to the finish endpoint, then queues one ResultSaver carrying the outcome.
 */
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
        q.l_2 currentResult = new q.l_2(0);
        q.l_2 abortResult = new q.l_2(0);
        
        for (java.util.Iterator it = runs.iterator(); it.hasNext();) {
            E.u_2 run = (E.u_2)it.next();
            E.i_2 body = (E.i_2)run.get("body");
            
            // A run without a body or a string run_id is skipped and never added to processedRuns.
            if (body != null) {
                E.u_2 payload = E.j_2.i(body);
                E.i_2 runIdElem = (E.i_2)payload.get((new String[]{"run_id"})[0]);
                String runId = runIdElem instanceof E.z_2 ? ((E.z_2)runIdElem).a() : null;
                
                if (runId != null) {
                    ApiResult result = client.request("POST", "/v1/runs/finish", payload, token);
                    
                    if (result instanceof ErrorResult) {
                        ErrorResult error = (ErrorResult)result;
                        // A retryable error stops the whole loop, so this run and all later runs
                        // stay out of processedRuns.
                        if (GameActions.retryableErrors.contains(error.message)) {
                            abortResult.b = result;
                            break;
                        }
                    }
                    
                    // Any other result, including a non-retryable error, marks the run processed.
                    processedRuns.add(runId);
                    // Only the current run's result is kept; if that run is never reached,
                    // currentResult keeps its initial value.
                    if (runId.equals(currentRunId)) {
                        currentResult.b = result;
                    }
                }
            }
        }
        
        // The saver is queued on the controller rather than run on this thread.
        ResultSaver saver = new ResultSaver(controller, abortResult, finished, currentResult, currentRunId, processedRuns, mode);
        controller.pendingAudio.add(saver);
    }

    
}
