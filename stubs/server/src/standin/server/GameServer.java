// Stand-in for the game server, which can't be had here: its REST surface under /v1 on a loopback
// port, computing each reply from the requests it got (state in ServerState), and the update files
// under /files/ with Range support.
// Start it alone (it prints "listening on <port>"; port 0 or none = any free port; "--release
// <apk> <code> <name> [required]" offers that file as an update):
//   mvn -q -o dependency:build-classpath -Dmdep.outputFile=target/server-cp.txt
//   javac -d target/server -cp "$(cat target/server-cp.txt)" stubs/server/src/standin/server/*.java
//   java -cp "target/server:$(cat target/server-cp.txt)" standin.server.GameServer 8080
// Tests: new GameServer(new ServerState(), 0).start(), then System.setProperty("granny.api", baseUrl()).
package standin.server;

import static standin.server.ServerState.obj;
import static standin.server.ServerState.str;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

import standin.server.ServerState.Account;
import standin.server.ServerState.Feedback;
import standin.server.ServerState.Message;
import standin.server.ServerState.Release;
import standin.server.ServerState.Run;

public final class GameServer {
    /** An error reply: HTTP status and {"detail":{"error":code}}. */
    static final class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code) { super(code, null, false, false); this.status = status; this.code = code; }
    }

    private static final Pattern ID = Pattern.compile("/(\\d+)(?=/|$)");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    public final ServerState state;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public GameServer(ServerState state, int port) throws IOException {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/v1/", this::api);
        http.createContext("/files/", this::file);
        http.setExecutor(pool);
    }

    public GameServer start() { http.start(); return this; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public int port() { return http.getAddress().getPort(); }

    /** The REST base (RemoteClient's granny.api) and the update download base. */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    /** For another part that adds plain HTTP contexts on the same port. */
    public HttpServer http() { return http; }

    public static void main(String[] args) throws IOException {
        ServerState state = new ServerState();
        state.releaseFrom(args);
        GameServer server = new GameServer(state, args.length > 0 && !args[0].startsWith("--") ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("listening on " + server.port());
    }

    // ---- HTTP plumbing

    private void api(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject reply;
        try {
            String path = ex.getRequestURI().getRawPath().substring("/v1/".length());
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isBlank() ? obj() : JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(text));
            Matcher m = ID.matcher("/" + path);
            int id = m.find() ? Integer.parseInt(m.group(1)) : -1;
            String route = ex.getRequestMethod() + " " + ID.matcher("/" + path).replaceAll("/#").substring(1);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (state) {
                reply = route(route, id, query(ex.getRequestURI().getRawQuery()), body,
                        auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null);
            }
        } catch (ApiError e) {
            status = e.status;
            reply = obj("detail", obj("error", e.code));
        } catch (IllegalArgumentException e) {
            status = 400;
            reply = obj("detail", obj("error", "bad_request"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = obj("detail", obj("error", "server_error"));
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("X-Granny-Now", String.valueOf(System.currentTimeMillis() / 1000));
        send(ex, status, reply.toString().getBytes(StandardCharsets.UTF_8), 0, -1);
    }

    /** GET /files/<name>: the bytes of a release, whole (200) or from "Range: bytes=N-[M]" (206). */
    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] data = null;
        String range = ex.getRequestHeaders().getFirst("Range");
        int cut;
        synchronized (state) {
            for (Release r : state.releases) if (r.file.equals(name)) data = r.bytes;
            state.fileRanges.add(range == null ? "" : range);
            cut = state.cutAfter;
            state.cutAfter = -1;
        }
        if (data == null) {
            send(ex, 404, new byte[0], 0, -1);
            return;
        }
        int from = 0, to = data.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] p = range.substring(6).split("-", 2);
            from = Integer.parseInt(p[0].trim());
            if (!p[1].isBlank()) to = Math.min(to, Integer.parseInt(p[1].trim()));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(ex, 416, new byte[0], 0, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (cut >= 0) {
            // Announces the whole length, sends cut bytes and drops the connection.
            ex.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
            ex.getResponseBody().write(data, from, cut);
            ex.getResponseBody().flush();
            throw new IOException("connection cut after " + cut + " bytes");
        }
        send(ex, range != null ? 206 : 200, data, from, to);
    }

    private static void send(HttpExchange ex, int status, byte[] data, int from, int to) throws IOException {
        if (to < 0) to = data.length - 1;
        int n = to - from + 1;
        ex.sendResponseHeaders(status, n == 0 ? -1 : n);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data, from, n);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                String[] p = kv.split("=", 2);
                q.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    // ---- endpoints (route is "METHOD path" with the numeric segment as #)

    private JsonObject route(String route, int id, Map<String, String> q, JsonObject b, String token) {
        switch (route) {
            case "POST auth/register": return register(b);
            case "POST auth/verify": {
                Account a = state.account(str(b, "email"));
                String code = str(b, "code");
                if (a == null || code == null || !code.trim().equals(state.codes.get("verify " + a.email))) throw new ApiError(400, "wrong_code");
                state.codes.remove("verify " + a.email);
                a.verified = true;
                return session(a);
            }
            case "POST auth/login": {
                Account a = state.account(str(b, "email"));
                if (a == null || !a.password.equals(str(b, "password"))) throw new ApiError(401, "wrong_login");
                if (a.banned) throw new ApiError(403, "banned");
                if (!a.verified) throw new ApiError(403, "email_not_verified");
                return session(a);
            }
            case "POST auth/resend": {
                Account a = state.account(email(b));
                if (a != null && !a.verified) {
                    Long last = state.codeSentAt.get("verify " + a.email);
                    if (last != null && System.currentTimeMillis() - last < state.resendWaitMs) throw new ApiError(429, "wait_before_resend");
                    state.sendCode("verify", a.email);
                }
                return ok();
            }
            case "POST auth/password/forgot": {
                Account a = state.account(email(b));
                if (a != null) state.sendCode("reset", a.email);
                return ok();
            }
            case "POST auth/password/reset": {
                Account a = state.account(str(b, "email"));
                String code = str(b, "code"), pw = str(b, "new_password");
                if (a == null || code == null || !code.trim().equals(state.codes.get("reset " + a.email))) throw new ApiError(400, "wrong_code");
                if (pw == null || pw.length() < 8) throw new ApiError(400, "weak_password");
                state.codes.remove("reset " + a.email);
                a.password = pw;
                a.verified = true;
                return ok();
            }
            case "POST auth/logout": auth(token); state.tokens.remove(token); return ok();
            case "GET me": { Account a = auth(token); return obj("id", a.id, "name", a.name, "email", a.email); }
            case "GET app/latest": return latest(Integer.parseInt(q.getOrDefault("code", "0")));
            case "GET changelog": {
                Release r = state.releases.stream().max(Comparator.comparingInt(x -> x.code)).orElse(null);
                return r == null ? obj() : obj("version", r.name, "version_code", r.code, "notes", r.notes);
            }
            case "GET announcements": {
                List<JsonObject> list = new ArrayList<>(state.announcements);
                Collections.reverse(list);
                return obj("announcements", list);
            }
            case "GET leaderboard": {
                List<Object> entries = new ArrayList<>();
                List<Run> board = board(q);
                for (int i = 0; i < board.size() && i < 100; i++) {
                    Run r = board.get(i);
                    entries.add(obj("rank", i + 1, "name", state.accounts.get(r.account).name, "time_seconds", r.time, "day", r.day,
                            "team", "coop".equals(r.mode) ? r.team : null));
                }
                return obj("entries", entries);
            }
            case "GET leaderboard/me": {
                Account a = auth(token);
                List<Run> board = board(q);
                for (int i = 0; i < board.size(); i++) if (board.get(i).account == a.id) return obj("rank", i + 1);
                return obj(); // no rank: not on this board
            }
            case "POST runs/start": {
                Account a = auth(token);
                state.started.put(a.id + "|" + need(b, "run_id"), new LinkedHashMap<>(b));
                return ok();
            }
            case "POST runs/checkpoint": {
                Map<String, JsonElement> run = state.started.get(auth(token).id + "|" + need(b, "run_id"));
                if (run != null) run.put("game_time", b.get("game_time"));
                return ok();
            }
            case "POST runs/finish": {
                Account a = auth(token);
                need(b, "run_id");
                need(b, "difficulty");
                Run r = new Run(a.id, b);
                state.runs.put(a.id + "|" + r.runId, r);
                return obj("ok", true, "on_leaderboard", counts(r));
            }
            case "POST reports": {
                state.reports.add(b);
                ServerState.log("report " + str(b, "kind") + ": " + str(b, "message"));
                return ok();
            }
            case "POST achievements": {
                auth(token).achievements.addAll(ServerState.strings(b.get("achievements")));
                return ok();
            }
            case "GET feedback": {
                Account a = auth(token);
                List<Object> list = new ArrayList<>();
                for (Feedback f : state.feedback) {
                    if (f.owner != a.id) continue;
                    boolean answered = f.lines.stream().anyMatch(l -> l[0].equals("admin"));
                    list.add(0, obj("id", f.id, "title", f.title, "at", f.at, "answered", answered, "unread", f.unread));
                }
                return obj("feedback", list);
            }
            case "POST feedback": {
                Account a = auth(token);
                Feedback f = new Feedback(state.feedback.size() + 1, a.id, str(b, "title") == null ? "" : str(b, "title"));
                f.lines.add(new String[]{"me", need(b, "message"), f.at});
                state.feedback.add(f);
                ServerState.log("feedback #" + f.id + " from " + a.name + ": " + f.title);
                return obj("ok", true, "id", f.id);
            }
            case "GET feedback/#": {
                Feedback f = thread(auth(token), id);
                f.unread = false;
                List<Object> lines = new ArrayList<>();
                for (String[] l : f.lines) lines.add(obj("from", l[0], "text", l[1], "at", l[2]));
                return obj("id", f.id, "title", f.title, "messages", lines);
            }
            case "POST feedback/#/reply": {
                Feedback f = thread(auth(token), id);
                f.lines.add(new String[]{"me", need(b, "message"), Instant.now().toString()});
                return ok();
            }
            case "GET friends": {
                Account a = auth(token);
                List<Object> friends = new ArrayList<>(), incoming = new ArrayList<>(), outgoing = new ArrayList<>();
                for (int f : a.friends) {
                    long unread = state.messages.stream().filter(m -> m.from == f && m.to == a.id && !m.read).count();
                    friends.add(obj("id", f, "name", state.accounts.get(f).name, "unread", unread));
                }
                for (Account o : state.accounts.values()) if (o.outgoing.contains(a.id)) incoming.add(obj("id", o.id, "name", o.name));
                for (int o : a.outgoing) outgoing.add(obj("id", o, "name", state.accounts.get(o).name));
                return obj("friends", friends, "incoming", incoming, "outgoing", outgoing);
            }
            case "POST friends/requests": {
                Account a = auth(token);
                Account o = state.accounts.get(Integer.parseInt(need(b, "account_id")));
                if (o == null || o == a) throw new ApiError(404, "not_found");
                if (a.friends.contains(o.id)) throw new ApiError(409, "already_friends");
                if (o.outgoing.remove(a.id)) {
                    befriend(a, o);
                    return obj("ok", true, "status", "friends");
                }
                if (!a.outgoing.add(o.id)) throw new ApiError(409, "already_requested");
                state.push.accept(o.id, obj("t", "friend_request", "id", a.id, "name", a.name));
                return obj("ok", true, "status", "requested");
            }
            case "POST friends/requests/#/accept":
            case "POST friends/requests/#/decline": {
                Account a = auth(token), o = state.accounts.get(id);
                if (o == null || !o.outgoing.remove(a.id)) throw new ApiError(404, "not_found");
                if (route.endsWith("accept")) befriend(a, o);
                return ok();
            }
            case "DELETE friends/requests/#":
                if (!auth(token).outgoing.remove(id)) throw new ApiError(404, "not_found");
                return ok();
            case "DELETE friends/#": {
                Account a = auth(token);
                if (!a.friends.remove(id)) throw new ApiError(404, "not_friends");
                state.accounts.get(id).friends.remove(a.id);
                return ok();
            }
            case "GET messages/#": {
                Account a = auth(token), o = friend(a, id);
                List<Object> list = new ArrayList<>();
                for (Message m : state.messages) {
                    if (m.from == a.id && m.to == o.id) list.add(obj("from", "me", "text", m.text, "at", m.at));
                    if (m.from == o.id && m.to == a.id) {
                        list.add(obj("from", o.name, "text", m.text, "at", m.at));
                        m.read = true;
                    }
                }
                return obj("messages", list);
            }
            case "POST messages/#": {
                Account a = auth(token), o = friend(a, id);
                String text = need(b, "text");
                state.messages.add(new Message(a.id, o.id, text));
                state.push.accept(o.id, obj("t", "pm", "id", a.id, "name", a.name, "text", text));
                return ok();
            }
            case "GET social/news": {
                Account a = auth(token);
                long requests = state.accounts.values().stream().filter(o -> o.outgoing.contains(a.id)).count();
                long unread = state.messages.stream().filter(m -> m.to == a.id && !m.read && a.friends.contains(m.from)).count();
                return obj("friend_requests", requests, "new_messages", unread);
            }
            default:
                throw new ApiError(404, "not_found");
        }
    }

    private JsonObject register(JsonObject b) {
        String email = email(b), pw = str(b, "password"), name = str(b, "name") == null ? "" : str(b, "name").trim();
        if (pw == null || pw.length() < 8) throw new ApiError(400, "weak_password");
        if (name.length() < 3) throw new ApiError(400, "invalid_name");
        if (state.account(email) != null) throw new ApiError(409, "email_taken");
        for (Account o : state.accounts.values()) if (o.name.equalsIgnoreCase(name)) throw new ApiError(409, "name_taken");
        Account a = state.newAccount(email, name, pw);
        a.language = str(b, "language");
        state.sendCode("verify", email);
        return ok();
    }

    /** The newest release above the installed code; required when any release above it is. */
    private JsonObject latest(int installed) {
        Release best = null;
        boolean required = false;
        for (Release r : state.releases) {
            if (r.code <= installed) continue;
            required |= r.required;
            if (best == null || r.code > best.code) best = r;
        }
        if (best == null) return obj("available", false);
        return obj("available", true, "version_code", best.code, "version_name", best.name, "notes", best.notes,
                "size", best.bytes.length, "sha256", best.sha256, "url", "/files/" + best.file, "required", required);
    }

    /** An escaped, published run; a solo run only when its start was sent (co-op runs are the room's). */
    private boolean counts(Run r) {
        return r.escaped && r.publish && (!r.mode.equals("solo") || state.started.containsKey(r.account + "|" + r.runId));
    }

    /** Escaped, published runs of one board (query difficulty, mode), best per account, fastest first. */
    private List<Run> board(Map<String, String> q) {
        Map<Integer, Run> best = new LinkedHashMap<>();
        for (Run r : state.runs.values()) {
            if (!counts(r) || !r.mode.equals(q.get("mode")) || !r.difficulty.equals(q.get("difficulty"))) continue;
            best.merge(r.account, r, (x, y) -> y.time < x.time ? y : x);
        }
        List<Run> list = new ArrayList<>(best.values());
        list.sort(Comparator.comparingDouble(r -> r.time));
        return list;
    }

    private JsonObject session(Account a) {
        if (a.banned) throw new ApiError(403, "banned");
        return obj("token", state.newToken(a), "profile", obj("id", a.id, "name", a.name, "email", a.email));
    }

    private Account auth(String token) {
        if (token == null) throw new ApiError(401, "not_logged_in");
        Account a = state.byToken(token);
        if (a == null) throw new ApiError(401, "session_expired");
        if (a.banned) throw new ApiError(403, "banned");
        return a;
    }

    private Feedback thread(Account a, int id) {
        for (Feedback f : state.feedback) if (f.id == id && f.owner == a.id) return f;
        throw new ApiError(404, "not_found");
    }

    private Account friend(Account a, int id) {
        Account o = state.accounts.get(id);
        if (o == null) throw new ApiError(404, "not_found");
        if (!a.friends.contains(id)) throw new ApiError(403, "not_friends");
        return o;
    }

    private void befriend(Account a, Account o) {
        a.outgoing.remove(o.id);
        a.friends.add(o.id);
        o.friends.add(a.id);
        state.push.accept(o.id, obj("t", "friend_accepted", "id", a.id, "name", a.name));
    }

    private static String email(JsonObject b) {
        String email = ServerState.norm(str(b, "email"));
        if (email == null || !EMAIL.matcher(email).matches()) throw new ApiError(400, "invalid_email");
        return email;
    }

    private static String need(JsonObject b, String key) {
        String v = str(b, key);
        if (v == null) throw new ApiError(400, "bad_request");
        return v;
    }

    private static JsonObject ok() { return obj("ok", true); }
}
