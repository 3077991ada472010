// Stand-in for the game server, which can't be had here: the in-memory state that
// the REST part (GameServer) and a WebSocket part share. Nothing is stored on disk.
package standin.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

/** Every member that reads or changes the state is used while holding this object's lock. */
public final class ServerState {
    public static final class Account {
        public final int id;
        public final String email;
        public String name, password, language;
        public boolean verified, banned;
        /** Accepted friends, and the accounts this one has asked (its outgoing requests). */
        public final Set<Integer> friends = new LinkedHashSet<>(), outgoing = new LinkedHashSet<>();
        public final Set<String> achievements = new LinkedHashSet<>();

        Account(int id, String email, String name, String password) {
            this.id = id; this.email = email; this.name = name; this.password = password;
        }
    }

    public static final class Message {
        public final int from, to;
        public final String text, at = Instant.now().toString();
        public boolean read;

        Message(int from, int to, String text) { this.from = from; this.to = to; this.text = text; }
    }

    public static final class Feedback {
        public final int id, owner;
        public final String title, at = Instant.now().toString();
        /** Each line is {from ("me" or "admin"), text, at}. */
        public final List<String[]> lines = new ArrayList<>();
        /** An admin reply the owner has not opened yet. */
        public boolean unread;

        Feedback(int id, int owner, String title) { this.id = id; this.owner = owner; this.title = title; }
    }

    /** A finished run as POST /v1/runs/finish sent it; body is the whole request. */
    public static final class Run {
        public final int account;
        public final String runId, mode, difficulty;
        public final boolean escaped, publish;
        public final int day;
        public final double time;
        public final List<String> team;
        public final JsonObject body;

        Run(int account, JsonObject b) {
            this.account = account; body = b;
            runId = str(b, "run_id"); difficulty = str(b, "difficulty");
            mode = str(b, "mode") == null ? "solo" : str(b, "mode");
            escaped = "true".equals(str(b, "escaped")); publish = "true".equals(str(b, "publish"));
            day = str(b, "day") == null ? 0 : (int) Double.parseDouble(str(b, "day"));
            time = str(b, "time_seconds") == null ? 0 : Double.parseDouble(str(b, "time_seconds"));
            team = strings(b.get("team"));
        }
    }

    public static final class Release {
        public final int code;
        public final String name, notes, file;
        /** Served as the offer's sha256; a test may set another value for the damaged path. */
        public String sha256;
        public final boolean required;
        public final byte[] bytes;

        Release(int code, String name, String notes, boolean required, byte[] bytes) {
            this.code = code; this.name = name; this.notes = notes; this.required = required; this.bytes = bytes;
            file = "update-" + code + ".apk";
            try {
                sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    /** Bearer token → account id. */
    public final Map<String, Integer> tokens = new HashMap<>();
    /** "verify <email>" or "reset <email>" → the code that was sent. */
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, Long> codeSentAt = new HashMap<>();
    /** A resend within this time of the last verification code answers wait_before_resend. */
    public long resendWaitMs = 60_000;
    public final List<Message> messages = new ArrayList<>();
    public final List<Feedback> feedback = new ArrayList<>();
    /** "<account id>|<run id>" → run; a run sent again replaces itself. */
    public final Map<String, Run> runs = new LinkedHashMap<>();
    /** "<account id>|<run id>" → the start body, with the last checkpoint's game_time added. */
    public final Map<String, Map<String, JsonElement>> started = new LinkedHashMap<>();
    public final List<JsonObject> reports = new ArrayList<>();
    /** Each is {id, at, text}. */
    public final List<JsonObject> announcements = new ArrayList<>();
    public final List<Release> releases = new ArrayList<>();
    /** Test hook: the next /files/ download sends this many bytes and drops the connection (-1: none). */
    public int cutAfter = -1;
    /** The Range header of each /files/ request ("" when none), in order. */
    public final List<String> fileRanges = new ArrayList<>();
    /**
     * Live notices for one account (WebSocket types: friend_request,
     * friend_accepted, pm, admin_message). A WebSocket part sets it to send them to that account.
     */
    public volatile BiConsumer<Integer, JsonObject> push = (id, msg) -> { };
    private final SecureRandom random = new SecureRandom();

    // ---- for tests and the WebSocket part

    /** The last verification or reset code written to the log for this address, or null. */
    public synchronized String lastCode(String email) { return lastCodes.get(norm(email)); }

    public synchronized Account account(String email) {
        for (Account a : accounts.values()) if (a.email.equals(norm(email))) return a;
        return null;
    }

    /** The account a token belongs to, or null. */
    public synchronized Account byToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : accounts.get(id);
    }

    /** Offers an update: served under /files/update-<code>.apk; its newest is /v1/changelog's. */
    public synchronized Release addRelease(int code, String name, String notes, boolean required, byte[] bytes) {
        Release r = new Release(code, name, notes, required, bytes);
        releases.add(r);
        return r;
    }

    /** A main's "--release <apk> <code> <name> [required]": that file offered as an update. */
    public void releaseFrom(String[] args) throws IOException {
        for (int i = 0; i + 3 < args.length; i++) {
            if (args[i].equals("--release")) {
                boolean required = i + 4 < args.length && args[i + 4].equals("required");
                addRelease(Integer.parseInt(args[i + 2]), args[i + 3], "", required, Files.readAllBytes(Path.of(args[i + 1])));
            }
        }
    }

    public synchronized int addAnnouncement(String text) {
        int id = announcements.size() + 1;
        announcements.add(obj("id", id, "at", Instant.now().toString(), "text", text));
        return id;
    }

    public synchronized void adminReply(int feedbackId, String text) {
        for (Feedback f : feedback) {
            if (f.id == feedbackId) {
                f.lines.add(new String[]{"admin", text, Instant.now().toString()});
                f.unread = true;
                push.accept(f.owner, obj("t", "admin_message", "title", f.title));
            }
        }
    }

    // ---- used by GameServer

    public Account newAccount(String email, String name, String password) {
        Account a = new Account(accounts.size() + 1, email, name, password);
        accounts.put(a.id, a);
        return a;
    }

    void sendCode(String kind, String email) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(kind + " " + email, code);
        lastCodes.put(email, code);
        codeSentAt.put(kind + " " + email, System.currentTimeMillis());
        log(kind + " code for " + email + ": " + code);
    }

    String newToken(Account a) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        tokens.put(token, a.id);
        return token;
    }

    static void log(String line) { System.out.println("[server] " + line); }

    static String norm(String email) { return email == null ? null : email.trim().toLowerCase(); }

    // ---- JSON through kotlinx.serialization.json's element API

    /** Builds an element from null, a JsonElement, a String, Number, Boolean, Map or Collection. */
    public static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement e) return e;
        if (v instanceof String s) return JsonElementKt.JsonPrimitive(s);
        if (v instanceof Number n) return JsonElementKt.JsonPrimitive(n);
        if (v instanceof Boolean b) return JsonElementKt.JsonPrimitive(b);
        if (v instanceof Map<?, ?> m) {
            Map<String, JsonElement> o = new LinkedHashMap<>();
            m.forEach((k, x) -> o.put(String.valueOf(k), json(x)));
            return new JsonObject(o);
        }
        if (v instanceof Collection<?> c) return new JsonArray(c.stream().map(ServerState::json).toList());
        throw new IllegalArgumentException("no JSON form for " + v.getClass());
    }

    /** obj("a", 1, "b", "x", "c", null) is {"a":1,"b":"x"}: a null value leaves its key out. */
    public static JsonObject obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return (JsonObject) json(m);
    }

    /** A primitive's content (numbers and booleans as text); null when absent, null or not a primitive. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e instanceof JsonPrimitive p ? JsonElementKt.getContentOrNull(p) : null;
    }

    static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e instanceof JsonArray a) {
            for (JsonElement x : a) if (x instanceof JsonPrimitive p && !(p instanceof JsonNull)) out.add(p.getContent());
        }
        return out;
    }
}
