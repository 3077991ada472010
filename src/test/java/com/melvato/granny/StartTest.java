/*
 * Starts MainActivity under Robolectric and checks that its content view holds a GameView. It then
 * polls the log until the game thread reports that it could not start, and checks that no game
 * object was created.
 */
package com.melvato.granny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import app.account.GameView;

/** The program's start: MainActivity shows the game view and the game thread stops at the licence check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startStopsAtTheLicenceCheck() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(activity.findViewById(android.R.id.content) != null);
        assertEquals(GameView.class, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getClass());
        String logged = "";
        // Polls up to 100 times at 50 ms, about five seconds, because the game thread logs
        // asynchronously; each pass rescans every Granny log item and keeps the last error that
        // has a throwable.
        for (int i = 0; i < 100 && !logged.contains("not the official one"); i++) {
            Thread.sleep(50);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Granny")) {
                if (item.type == Log.ERROR && item.throwable != null) {
                    logged = item.msg + ": " + item.throwable.getMessage();
                }
            }
        }
        // The logged line is the log message, a colon, then the exception's message.
        assertEquals("could not start the game: this copy of the game is not the official one", logged);
        assertEquals(null, activity.game);
        // Ends the activity's lifecycle so it does not outlive the test.
        controller.pause().stop().destroy();
    }
}
