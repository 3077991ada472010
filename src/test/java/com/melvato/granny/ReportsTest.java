/*
 * Checks both crash-report paths against the test server. An uncaught exception on a thread named
 * "game" is written to crash.txt in the files directory; ReportRunnable then uploads that text and
 * deletes the file, or keeps it when the server is offline. UiDispatcher uploads a game-loop error
 * directly. Each test swaps the process-wide default uncaught-exception handler and puts the
 * earlier one back afterwards.
 */
package com.melvato.granny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.account.ReportRunnable;
import app.account.UiDispatcher;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kotlinx.serialization.json.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerState;

/**
 * Crash reports: a crash leaves crash.txt, which the next start sends and then deletes; a game-loop
 * error is sent as it happens. (Both uploads run in the game thread after the copy check, which no
 * test passes, so the test runs them the way the game thread does.)
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Handler in place before the test, restored in close so later tests see the same process-wide
     * state.
     */
    private Thread.UncaughtExceptionHandler before;
    /**
     * Online is a JUnit rule owning the reachable server; server.state.reports is read by index to
     * get the uploaded reports.
     */
    @Rule
    public final Online server = new Online();
    private GameHarness game;

    @Before
    public void start() throws Exception {
        before = Thread.getDefaultUncaughtExceptionHandler();
        // Only this test's MainActivity handles the crash, not the ones of earlier tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Built after the handler is cleared, so the handler the crash reaches is the one this
        // harness's activity installs.
        game = new GameHarness();
    }

    @After
    public void close() {
        game.close();
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void aCrashIsSentAtTheNextStartAndDeleted() throws Exception {
        // The thread is named "game" because the written report records the thread name, which the
        // prefix check below expects.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("the stairs are gone");
        }, "game");
        crashing.start();
        // join returns only after the uncaught-exception handler has run on that thread, so
        // crash.txt exists when it is read.
        crashing.join();
        File crash = new File(game.activity.getFilesDir(), "crash.txt");
        String text = new String(Files.readAllBytes(crash.toPath()), StandardCharsets.UTF_8);
        // Expected layout: the exception's toString, a blank line, "thread " plus the thread name,
        // a blank line, then the rest, which is not checked.
        assertTrue(text, text.startsWith("java.lang.IllegalStateException: the stairs are gone\n\nthread game\n\n"));

        // Runs the upload on this thread, so the report is on the server when the next line reads
        // it.
        new ReportRunnable(game.activity, text, 0).run();
        JsonObject report = server.state.reports.get(0);
        assertEquals("crash", ServerState.str(report, "kind"));
        assertEquals("java.lang.IllegalStateException: the stairs are gone", ServerState.str(report, "message"));
        // details carries the whole file text, while message is only its first line.
        assertEquals(text, ServerState.str(report, "details"));
        // The file goes only after a successful upload; the offline test shows it kept otherwise.
        assertFalse(crash.exists());
    }

    @Test
    public void aCrashReportIsKeptWhileTheServerCannotBeReached() throws Exception {
        File crash = new File(game.activity.getFilesDir(), "crash.txt");
        Files.write(crash.toPath(), "java.lang.Error: x\n\nthread game\n\n".getBytes(StandardCharsets.UTF_8));
        // With the server unreachable the upload fails, and the file has to survive so the next
        // start can send it.
        server.offline();
        new ReportRunnable(game.activity, "java.lang.Error: x\n\nthread game\n\n", 0).run();
        assertTrue(crash.exists());
    }

    @Test
    public void aGameLoopErrorIsReported() {
        RuntimeException error = new IndexOutOfBoundsException("Index 3 out of bounds for length 3");
        // The stack trace comes from an error built here, so its frames include this test class,
        // which the last assertion relies on.
        new UiDispatcher(game.activity, error, android.util.Log.getStackTraceString(error), 2).run();
        JsonObject report = server.state.reports.get(0);
        assertEquals("game_loop_error", ServerState.str(report, "kind"));
        assertEquals(error.toString(), ServerState.str(report, "message"));
        assertTrue(ServerState.str(report, "details").contains("ReportsTest"));
    }
}
