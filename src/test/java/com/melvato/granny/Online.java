package com.melvato.granny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.strings.ApiHelper;
import app.strings.GameWorld;
import app.strings.RemoteClient;
import app.strings.SuccessResult;

import org.junit.rules.ExternalResource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlinx.serialization.json.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import standin.server.GameServer;
import standin.server.ServerState;

/**
 * The game server's stand-in on a loopback port, with the client pointed at it (set before the
 * game's RemoteClient is built), and the moves a player makes on the text screens MainActivity
 * starts for a result.
 */
public final class Online extends ExternalResource {
    public final ServerState state = new ServerState();
    public GameServer server;
    private int port;

    /** Starts the stand-in on a free port; as a test rule it stops after each test. */
    public Online() {
        try {
            server = new GameServer(state, 0).start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("granny.api", server.baseUrl());
    }

    @Override
    protected void after() {
        close();
    }

    /** The server goes away: requests fail as with no connection. */
    public void offline() {
        port = server.port();
        server.stop();
    }

    /** The server is back on the same port, with the same state. */
    public void online() throws Exception {
        server = new GameServer(state, port).start();
    }

    public void close() {
        server.stop();
        System.clearProperty("granny.api");
    }

    /** A verified account, made on the server directly. */
    public ServerState.Account account(String name, String email, String password) {
        synchronized (state) {
            ServerState.Account a = state.newAccount(email, name, password);
            a.verified = true;
            return a;
        }
    }

    /** Logs the game in as a new verified account, through the game's own client. */
    public ServerState.Account logIn(GameWorld world, String name, String email) {
        ServerState.Account a = account(name, email, "longpassword");
        world.accountState.token = token(world.networkClient, email);
        world.accountState.displayName = name;
        world.accountState.email = email;
        world.accountState.save();
        return a;
    }

    /** A session token of the account, from a login through the given client. */
    public static String token(RemoteClient client, String email) {
        JsonObject body = ServerState.obj("email", email, "password", "longpassword");
        return ApiHelper.getStringAt(((SuccessResult) client.post(body, "/v1/auth/login")).payload, "token");
    }

    /** The screen MainActivity started for a result, built and shown; fails when none was started. */
    public static <T extends Activity> T screen(MainActivity main, Class<T> type, int requestCode) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("no screen was started", started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** The screen's text fields, in order. */
    public static List<EditText> fields(Activity screen) {
        List<EditText> out = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), EditText.class, out);
        return out;
    }

    /** Types each text into the fields in order (null leaves a field as it is). */
    public static void type(Activity screen, String... texts) {
        List<EditText> fields = fields(screen);
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                fields.get(i).setText(texts[i]);
            }
        }
    }

    /** Clicks the button with this label, then waits until its request, if any, has come back. */
    public static void click(Activity screen, String label) {
        List<Button> buttons = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), Button.class, buttons);
        for (Button b : buttons) {
            if (b.getText().toString().equals(label)) {
                b.performClick();
                await(() -> screen.isFinishing() || anyEnabled(screen));
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    private static boolean anyEnabled(Activity screen) {
        List<Button> buttons = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), Button.class, buttons);
        for (Button b : buttons) {
            if (b.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /** The screen's status line: its first text that is not a button or field. */
    public static String status(Activity screen) {
        List<TextView> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), TextView.class, texts);
        for (TextView t : texts) {
            if (!(t instanceof Button) && !(t instanceof EditText)) {
                return t.getText().toString();
            }
        }
        return null;
    }

    /** Hands the finished screen's result back to MainActivity, as Android does. */
    public static void giveBack(MainActivity main, Activity screen, int requestCode) {
        ShadowActivity s = shadowOf(screen);
        main.onActivityResult(requestCode, s.getResultCode(), s.getResultIntent());
    }

    /** Runs the main looper until done holds (background requests post their results there). */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Ticks the game for this long (for what must not happen). */
    public static void tickFor(GameHarness game, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            game.tick(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Ticks the game until done holds (the game's requests come back through its task queue). */
    public static void tickUntil(GameHarness game, BooleanSupplier done) {
        try {
            await(() -> {
                game.tick(1);
                return done.getAsBoolean();
            });
        } catch (AssertionError e) {
            throw new AssertionError("timed out; the game said " + game.spoken());
        }
    }

    private static <T> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup g) {
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), type, out);
            }
        }
    }
}
