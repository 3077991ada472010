/*
 * Runnable that does one of four jobs by kind. Kind 0 runs a blocking request on the current
 * thread and posts the result back to the UI thread as a kind 1 instance. Kind 1 re-enables the
 * screen's buttons and delivers the result. Kind 2 reports a game-loop error. Any other kind
 * checks the session token and queues a follow-up on the game world.
 */
package app.account;

import android.widget.Button;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.strings.ApiResult;
import app.strings.ErrorResult;
import app.strings.GameWorld;
import app.strings.RemoteClient;
import app.strings.ControllerAction;
import app.strings.SuccessResult;

import com.melvato.granny.AccountActivity;
import com.melvato.granny.MainActivity;

import java.util.ArrayList;

public final class UiDispatcher implements Runnable {

    public final int kind;

    public final Object primary;

    public final Object secondary;

    public final Object subject;

    /**
     * Builds the kind 1 half of the pair that kind 0 posts, with the activity, the callback and
     * the finished result.
     */
    public UiDispatcher(AccountActivity accountActivity, Function1 function, ApiResult apiResult) {
        this.kind = 1;
        this.primary = accountActivity;
        this.secondary = function;
        this.subject = apiResult;
    }

    /**
     * subject comes first in this constructor, then primary and secondary, with the kind last.
     */
    public UiDispatcher(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.subject = obj;
        this.primary = obj2;
        this.secondary = obj3;
    }

    @Override
    public final void run() {
        Object secondary = this.secondary;
        Object primary = this.primary;
        Object subject = this.subject;
        switch (this.kind) {
            case 0: {
                int i = AccountActivity.resultCanceled;
                // subject is a function that produces the result; it runs synchronously on
                // whatever thread runs this instance.
                ApiResult apiResult = (ApiResult) ((Function0) subject).invoke();
                Function1 function = (Function1) secondary;
                AccountActivity accountActivity = (AccountActivity) primary;
                // hands the result to the UI thread
                accountActivity.runOnUiThread(new UiDispatcher(accountActivity, function, apiResult));
                return;
            }
            case 1: {
                int i2 = AccountActivity.resultCanceled;
                AccountActivity accountActivity = (AccountActivity) primary;
                // If the activity is finishing, the buttons stay as they are and the result is
                // dropped without calling the callback.
                if (!accountActivity.isFinishing()) {
                    ArrayList buttons = accountActivity.buttons;
                    int size = buttons.size();
                    int index = 0;
                    while (index < size) {
                        Object button = buttons.get(index);
                        index++;
                        ((Button) button).setEnabled(true);
                    }
                    ((Function1) secondary).invoke((ApiResult) subject);
                }
                return;
            }
            case 2: {
                int i3 = MainActivity.NO_FLAGS;
                MainActivity mainActivity = (MainActivity) subject;
                // A fresh client is built for the report from the device info and a reference to
                // the activity's runKey method.
                RemoteClient remoteClient = new RemoteClient(mainActivity.collectDeviceInfo(),
                        new FunctionRef(0, mainActivity, MainActivity.class, "runKey", "runKey()[B", 1));
                // primary holds the Throwable, and its toString text becomes the report detail.
                // secondary is passed as the third argument of sendReport.
                String strConcat = ((Throwable) primary).toString();
                String str2 = (String) mainActivity.appVersion.getValue();
                remoteClient.sendReport("game_loop_error", strConcat, (String) secondary, str2);
                return;
            }
            default: {
                RemoteClient remoteClient2 = (RemoteClient) subject;
                remoteClient2.getClass();
                String str3 = (String) primary;
                Intrinsics.checkNotNullParameter(str3, "token");
                // GET /v1/me with the token, which is read from primary here.
                ApiResult apiResultRequestWithRetry = remoteClient2.requestWithRetry("GET", "/v1/me", null, str3);
                boolean failed = apiResultRequestWithRetry instanceof ErrorResult;
                GameWorld gameWorld = (GameWorld) secondary;
                if (failed) {
                    String str4 = ((ErrorResult) apiResultRequestWithRetry).message;
                    // temporary failures are ignored
                    if (!str4.equals("network") && !str4.equals("server_error") && !str4.equals("too_many_requests")) {
                        // A non-temporary error queues a task built with the token and the error.
                        ControllerAction sessionCheckTask = new ControllerAction(gameWorld, str3, apiResultRequestWithRetry);
                        gameWorld.pendingAudio.add(sessionCheckTask);
                        return;
                    }
                }
                // Success queues a task built from the result and the token. A temporary error
                // queues nothing.
                if (apiResultRequestWithRetry instanceof SuccessResult) {
                    ControllerAction sessionCheckTask2 = new ControllerAction(apiResultRequestWithRetry, gameWorld, str3);
                    gameWorld.pendingAudio.add(sessionCheckTask2);
                }
                return;
            }
        }
    }
}
