// Stand-in for the game server, which can't be had here: its WebSocket on a second loopback port,
// sharing ServerState with the REST part (tokens → accounts, friends).
// JSON text frames {"t": type, ...} and binary voice frames. It keeps the rooms, their lobby and
// round, and relays the room's game and voice messages between its players and its watchers,
// computing each reply from the requests it got. It has no house of its own, so no pursuer moves
// here: pursuer(..) and caught(..) send the pursuer's events a caller scripts.
// Tests: new GameSocket(state, 0).begin(), then System.setProperty("granny.ws", url()).
//
// Requests (client → server; ids are account ids): hello{version, token, platform, rooted, tamper},
// who, create, join{room}, watch{room}, leave, watch_player{id}, chat{text}; the host's
// difficulty{difficulty}, start, kick/ban/unban{target}, bans; in a round: state{x, y, z, room,
// heading, moving, sprint, state, pant, car}, sfx{name, x, y, z}, feed{name}, world{change, from[]},
// car{parts[], key}, start_car, escaped, fell{x, y, z, room}, revive{x, y, z, room},
// shot/throw{weapon, dx, dy, steps}, puddle{x, y, z, room}, trap_gone{id}. Answers and relays are
// the types RoomEventHandler reads; rooms are {id, host, players[{id, name}],
// max, started, watchable, difficulty}, players{players[state + id, name]}.
package standin.server;

import static standin.server.ServerState.obj;
import static standin.server.ServerState.str;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import standin.server.ServerState.Account;

public final class GameSocket extends WebSocketServer {
    /** One connection, after its hello: whose it is and where it is. */
    static final class Client {
        final WebSocket conn;
        Account account;
        String platform = "android";
        Room room;
        Room watching;
        Integer watched;
        long lastChat;

        Client(WebSocket conn) { this.conn = conn; }

        void send(JsonObject msg) { if (conn.isOpen()) conn.send(msg.toString()); }
    }

    /** A room: its lobby, and while started the round the players share. */
    static final class Room {
        final int id;
        int host;
        String difficulty = "normal";
        final List<Integer> players = new ArrayList<>();
        final Set<Integer> bans = new LinkedHashSet<>();
        final List<Client> watchers = new ArrayList<>();
        boolean started;
        long seed, startedAt;
        // The round: each player's last state, who is down, out or away, the agreed house and car.
        final Map<Integer, JsonObject> states = new HashMap<>();
        final Map<Integer, Long> down = new HashMap<>();
        final Set<Integer> out = new LinkedHashSet<>(), away = new LinkedHashSet<>();
        // The "revived" or "out" of a player who was away when it came, given again at the rejoin.
        final Map<Integer, JsonObject> missed = new HashMap<>();
        final Map<String, JsonObject> objects = new LinkedHashMap<>();
        final Map<String, JsonObject> traps = new LinkedHashMap<>();
        final Set<String> parts = new LinkedHashSet<>();
        boolean key;
        Integer driver;
        double[] pursuer;
        final Map<Integer, int[]> stats = new HashMap<>();
        int potions;

        Room(int id, int host) { this.id = id; this.host = host; }

        /** {catches, items, revives} of a player. */
        int[] stats(int player) { return stats.computeIfAbsent(player, p -> new int[3]); }
    }

    public final ServerState state;
    private final Map<WebSocket, Client> clients = new HashMap<>();
    private final Map<Integer, Client> byAccount = new HashMap<>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor();
    private final Random random = new Random();
    private int nextRoom = 1;

    // Limits; tests may change them.
    public int maxPlayers = 4, maxWatchers = 2, minVersion = 1, cheatTamper = 2;
    /** A player down this long without being revived is out; one away this long is out too. */
    public long downMs = 180_000, awayMs = 60_000;
    /** Chat lines closer together than this answer chat_too_fast. */
    public long chatGapMs = 300;
    /** Whether voice chat is on (welcome's voice); setVoice changes it for everyone. */
    public boolean voice = true;

    public GameSocket(ServerState state, int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.state = state;
        setReuseAddr(true);
        state.push = (id, msg) -> {
            Client c = byAccount.get(id);
            if (c != null) c.send(msg);
        };
    }

    /** Starts listening and waits until it does. */
    public GameSocket begin() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
        return this;
    }

    public void end() {
        timers.shutdownNow();
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            // Already stopped.
        }
    }

    /** The client's granny.ws. */
    public String url() { return "ws://127.0.0.1:" + getPort() + "/ws/"; }

    public static void main(String[] args) throws Exception {
        ServerState state = new ServerState();
        state.releaseFrom(args);
        GameServer rest = new GameServer(state, args.length > 0 && !args[0].startsWith("--") ? Integer.parseInt(args[0]) : 0).start();
        GameSocket ws = new GameSocket(state, args.length > 1 && !args[1].startsWith("--") ? Integer.parseInt(args[1]) : 0).begin();
        System.out.println("listening on " + rest.port() + " (REST) and " + ws.getPort() + " (WebSocket)");
    }

    // ---- what a test or an admin does

    /** The room a player is in, or 0. */
    public int roomOf(int account) {
        synchronized (state) {
            for (Room r : rooms.values()) if (r.players.contains(account)) return r.id;
            return 0;
        }
    }

    /** A notice to everyone connected: maintenance, server_restart, announcement, admin_message. */
    public void notice(JsonObject msg) {
        synchronized (state) {
            for (Client c : clients.values()) if (c.account != null) c.send(msg);
        }
    }

    /** Voice chat on or off for everyone. */
    public void setVoice(boolean on) {
        synchronized (state) {
            voice = on;
        }
        notice(obj("t", "voice", "enabled", on));
    }

    /** Drops a player's connection, as a network loss would. */
    public void drop(int account) {
        WebSocket conn;
        synchronized (state) {
            Client c = byAccount.get(account);
            conn = c != null ? c.conn : null;
        }
        if (conn != null) conn.closeConnection(1006, "dropped");
    }

    /**
     * One of the pursuer's events in a started room (granny_event, chase, spotted, granny_slowed,
     * trap_back, trap_gone), to its players and watchers; a pos or x/y/z is where she is now.
     */
    public void pursuer(int roomId, JsonObject event) {
        synchronized (state) {
            Room r = rooms.get(roomId);
            if (r == null || !r.started) return;
            JsonElement pos = event.get("pos");
            if (pos instanceof JsonArray a && a.size() == 3) r.pursuer = coords(a);
            else if (str(event, "x") != null) r.pursuer = new double[]{num(event, "x"), num(event, "y"), num(event, "z")};
            String type = str(event, "t"), id = str(event, "id");
            if ("trap_back".equals(type) && id != null) r.traps.put(id, obj("id", id, "trap", str(event, "trap"), "pos", event.get("pos")));
            if ("trap_gone".equals(type) && id != null) r.traps.remove(id);
            toRoom(r, event, null, true);
        }
    }

    /** The pursuer caught a player: caught to everyone, then the player is down where they stand. */
    public void caught(int roomId, int player) {
        synchronized (state) {
            Room r = rooms.get(roomId);
            if (r == null || !r.started || !r.players.contains(player) || r.out.contains(player)) return;
            int[] s = r.stats(player);
            s[0]++;
            toRoom(r, obj("t", "caught", "id", player, "catches", s[0], "name", name(player)), null, true);
            JsonObject at = r.states.getOrDefault(player, obj());
            goDown(r, player, num(at, "x"), num(at, "y"), num(at, "z"), str(at, "room"), false);
        }
    }

    // ---- the socket

    @Override
    public void onStart() {
        setConnectionLostTimeout(0);
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        synchronized (state) {
            clients.put(conn, new Client(conn));
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (state) {
            Client c = clients.remove(conn);
            if (c == null || c.account == null) return;
            if (byAccount.get(c.account.id) == c) {
                byAccount.remove(c.account.id);
                gone(c);
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) ex.printStackTrace();
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        synchronized (state) {
            Client c = clients.get(conn);
            if (c == null) return;
            JsonObject m;
            try {
                m = JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(text));
            } catch (RuntimeException e) {
                return;
            }
            String t = str(m, "t");
            if ("hello".equals(t)) {
                hello(c, m);
            } else if (c.account == null) {
                error(c, "not_logged_in");
            } else if (t != null) {
                try {
                    handle(c, t, m);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A voice frame [1, last, seqHi, seqLo, payload] from a player of a started room goes to the
     * room's other players and its watchers as [1, sender id (4), flags, seqHi, seqLo, payload].
     */
    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        synchronized (state) {
            Client c = clients.get(conn);
            if (c == null || c.account == null || c.room == null || !c.room.started || !voice) return;
            byte[] in = new byte[bytes.remaining()];
            bytes.get(in);
            if (in.length < 4 || in.length > 404 || in[0] != 1) return;
            byte[] out = new byte[in.length + 4];
            int id = c.account.id;
            out[0] = 1;
            out[1] = (byte) (id >> 24);
            out[2] = (byte) (id >> 16);
            out[3] = (byte) (id >> 8);
            out[4] = (byte) id;
            out[5] = (byte) (in[1] & 1);
            System.arraycopy(in, 2, out, 6, in.length - 2);
            Room r = c.room;
            for (int p : r.players) {
                Client o = byAccount.get(p);
                if (p != id && o != null && o.conn.isOpen()) o.conn.send(out);
            }
            for (Client w : r.watchers) if (w.conn.isOpen()) w.conn.send(out);
        }
    }

    // ---- session

    private void hello(Client c, JsonObject m) {
        Account a = state.byToken(str(m, "token"));
        if (a == null || a.banned) {
            error(c, a == null ? "session_expired" : "banned");
            c.conn.close();
            return;
        }
        String version = str(m, "version");
        if (version == null || Integer.parseInt(version) < minVersion) {
            error(c, "update_needed");
            c.conn.close();
            return;
        }
        if ("true".equals(str(m, "rooted"))) {
            error(c, "root_blocked");
            c.conn.close();
            return;
        }
        String tamper = str(m, "tamper");
        if (tamper != null && Integer.parseInt(tamper) >= cheatTamper) {
            c.send(obj("t", "error", "code", "cheat_banned", "until", Instant.now().plusSeconds(86_400).toString()));
            c.conn.close();
            return;
        }
        Client old = byAccount.put(a.id, c);
        c.account = a;
        c.platform = str(m, "platform") != null ? str(m, "platform") : "android";
        if (old != null && old != c) {
            // The same account again: the newer connection wins.
            clients.remove(old.conn);
            c.watching = old.watching;
            if (c.watching != null) c.watching.watchers.set(c.watching.watchers.indexOf(old), c);
            old.conn.close();
        }
        c.send(obj("t", "welcome", "id", a.id, "name", a.name, "voice", voice));
        Room r = null;
        for (Room x : rooms.values()) if (x.players.contains(a.id)) r = x;
        if (r != null) {
            // Back in a room kept for them (a lost connection during a round).
            c.room = r;
            r.away.remove(a.id);
            c.send(obj("t", "room", "room", roomJson(r)));
            for (JsonObject change : r.objects.values()) c.send(obj("t", "world", "change", change, "by", 0));
            if (r.started) c.send(obj("t", "car", "parts", new ArrayList<>(r.parts), "key", r.key));
            JsonObject missed = r.missed.remove(a.id);
            if (missed != null) c.send(missed);
            toRoom(r, obj("t", "reconnected", "id", a.id, "name", a.name), c, true);
        } else if (old == null) {
            for (int f : a.friends) {
                Client o = byAccount.get(f);
                if (o != null) o.send(obj("t", "online", "id", a.id, "name", a.name));
            }
        }
        c.send(roomsMessage());
    }

    /** A connection ended: a round keeps the player's seat for awayMs, a lobby lets them go. */
    private void gone(Client c) {
        Account a = c.account;
        if (c.watching != null) unwatch(c);
        Room r = c.room;
        if (r != null && r.started && !r.out.contains(a.id)) {
            r.away.add(a.id);
            toRoom(r, obj("t", "disconnected", "id", a.id, "name", a.name), c, true);
            timers.schedule(() -> {
                synchronized (state) {
                    if (r.away.contains(a.id) && r.players.contains(a.id)) leave(r, a.id, null);
                }
            }, awayMs, TimeUnit.MILLISECONDS);
        } else if (r != null) {
            leave(r, a.id, null);
        }
        for (int f : a.friends) {
            Client o = byAccount.get(f);
            if (o != null) o.send(obj("t", "offline", "id", a.id, "name", a.name));
        }
    }

    // ---- requests

    private void handle(Client c, String t, JsonObject m) {
        int me = c.account.id;
        Room r = c.room;
        switch (t) {
            case "who": {
                List<Object> list = new ArrayList<>();
                for (Client o : byAccount.values()) {
                    if (o == c) continue;
                    String status = o.room == null ? "menu" : o.room.started ? "playing" : "room";
                    list.add(obj("id", o.account.id, "name", o.account.name, "status", status, "platform", o.platform));
                }
                c.send(obj("t", "who", "list", list));
                return;
            }
            case "create": {
                if (r != null || c.watching != null) { error(c, "cannot_join_room"); return; }
                Room n = new Room(nextRoom++, me);
                n.players.add(me);
                rooms.put(n.id, n);
                c.room = n;
                c.send(obj("t", "room", "room", roomJson(n)));
                lobbyRooms();
                return;
            }
            case "join": {
                Room n = rooms.get(intOr(m, "room", -1));
                if (n == null) error(c, "room_gone");
                else if (n.bans.contains(me) || r != null || c.watching != null) error(c, "cannot_join_room");
                else if (n.started) error(c, "room_in_progress");
                else if (n.players.size() >= maxPlayers) error(c, "room_full");
                else {
                    n.players.add(me);
                    c.room = n;
                    toRoom(n, obj("t", "joined", "id", me, "name", c.account.name), c, false);
                    roomUpdate(n);
                    lobbyRooms();
                }
                return;
            }
            case "watch": {
                Room n = rooms.get(intOr(m, "room", -1));
                if (n == null) error(c, "room_gone");
                else if (!n.started || r != null || c.watching != null || n.bans.contains(me)) error(c, "cannot_join_room");
                else if (n.watchers.size() >= maxWatchers) error(c, "watchers_full");
                else watch(c, n);
                return;
            }
            case "leave":
                if (c.watching != null) unwatch(c);
                if (r != null) leave(r, me, null);
                c.send(roomsMessage());
                return;
            case "watch_player":
                if (c.watching != null) c.watched = intOr(m, "id", -1);
                return;
            case "chat": {
                String text = str(m, "text");
                Room in = r != null ? r : c.watching;
                if (in == null) { error(c, "player_not_in_room"); return; }
                if (text == null || text.isBlank()) return;
                long now = System.currentTimeMillis();
                if (now - c.lastChat < chatGapMs) { error(c, "chat_too_fast"); return; }
                c.lastChat = now;
                toRoom(in, obj("t", "chat", "id", me, "name", c.account.name, "text", text.length() > 1000 ? text.substring(0, 1000) : text), null, true);
                return;
            }
            default:
                break;
        }
        boolean roomRequest = List.of("difficulty", "start", "kick", "ban", "unban", "bans").contains(t);
        if (r == null) {
            // What a game still sends after its round ended is let go.
            if (roomRequest) error(c, "player_not_in_room");
            return;
        }
        boolean host = r.host == me;
        switch (t) {
            case "difficulty": {
                String d = str(m, "difficulty");
                if (!host) error(c, "only_host");
                else if (r.started) error(c, "room_in_progress");
                else if (d != null && List.of("easy", "normal", "hard").contains(d)) { r.difficulty = d; roomUpdate(r); }
                return;
            }
            case "start":
                if (!host) error(c, "only_host");
                else if (r.started) error(c, "room_in_progress");
                else if (r.players.size() < 2) error(c, "need_players");
                else start(r);
                return;
            case "kick":
            case "ban": {
                int target = intOr(m, "target", -1);
                if (!host) { error(c, "only_host"); return; }
                if (t.equals("ban") && target != me && state.accounts.containsKey(target)) r.bans.add(target);
                if (target == me || !r.players.contains(target)) {
                    if (!t.equals("ban")) error(c, "player_not_in_room");
                } else {
                    Client o = byAccount.get(target);
                    if (o != null) {
                        o.send(obj("t", t.equals("kick") ? "kicked" : "banned", "by", c.account.name));
                        o.room = null;
                    }
                    leave(r, target, obj("t", t.equals("kick") ? "kicked_out" : "banned_out", "id", target, "by", c.account.name, "name", name(target)));
                    if (o != null) o.send(roomsMessage());
                }
                if (t.equals("ban")) c.send(bans(r));
                return;
            }
            case "unban":
                if (!host) { error(c, "only_host"); return; }
                r.bans.remove(intOr(m, "target", -1));
                c.send(bans(r));
                return;
            case "bans":
                if (!host) error(c, "only_host");
                else c.send(bans(r));
                return;
            default:
                break;
        }
        if (r.started) round(c, r, t, m);
    }

    /** The messages of a started round. */
    private void round(Client c, Room r, String t, JsonObject m) {
        int me = c.account.id;
        switch (t) {
            case "state": {
                JsonObject s = withId(m, me, c.account.name);
                r.states.put(me, s);
                List<Object> one = List.of(s);
                toRoom(r, obj("t", "players", "players", one), c, true);
                return;
            }
            case "sfx":
                toRoom(r, obj("t", "sfx", "name", str(m, "name"), "x", num(m, "x"), "y", num(m, "y"), "z", num(m, "z"), "by", me), c, false);
                return;
            case "feed":
                for (Client w : r.watchers) if (w.watched != null && w.watched == me) w.send(obj("t", "feed", "id", me, "name", str(m, "name")));
                return;
            case "world": {
                JsonObject change = (JsonObject) m.get("change");
                String id = change != null ? str(change, "id") : null;
                if (id == null) return;
                JsonObject known = r.objects.get(id);
                List<String> from = ServerState.strings(m.get("from"));
                List<String> now = ServerState.strings(change.get("contains"));
                List<String> agreed = known != null ? ServerState.strings(known.get("contains")) : from;
                if (known != null && !agreed.equals(from)) {
                    if (now.size() < from.size()) {
                        // Taken first by someone else: the player hears it and gets the house as agreed.
                        c.send(obj("t", "denied", "items", List.of(id)));
                        c.send(obj("t", "world", "change", known, "by", 0));
                        return;
                    }
                    if (now.equals(from)) {
                        // A change that left the contents alone keeps the contents agreed since.
                        Map<String, JsonElement> merged = new LinkedHashMap<>(change);
                        merged.put("contains", known.get("contains"));
                        change = new JsonObject(merged);
                        now = agreed;
                    }
                }
                if (now.size() < agreed.size()) r.stats(me)[1] += agreed.size() - now.size();
                r.objects.put(id, change);
                toRoom(r, obj("t", "world", "change", change, "by", me), c, true);
                return;
            }
            case "car": {
                r.parts.addAll(ServerState.strings(m.get("parts")));
                r.key = "true".equals(str(m, "key"));
                toRoom(r, obj("t", "car", "parts", new ArrayList<>(r.parts), "key", r.key), c, true);
                return;
            }
            case "start_car": {
                if (r.driver == null) {
                    r.driver = me;
                    toRoom(r, obj("t", "driver", "id", me, "name", c.account.name), null, true);
                } else if (r.driver != me) {
                    c.send(obj("t", "not_driver", "id", r.driver, "name", name(r.driver)));
                    return;
                }
                List<String> waiting = new ArrayList<>();
                for (int p : r.players) {
                    JsonObject s = r.states.get(p);
                    if (p != me && !r.out.contains(p) && (s == null || !"true".equals(str(s, "car")))) waiting.add(name(p));
                }
                c.send(waiting.isEmpty() ? obj("t", "car_ok") : obj("t", "car_wait", "names", waiting));
                return;
            }
            case "escaped": {
                List<String> names = new ArrayList<>();
                for (int p : r.players) {
                    JsonObject s = r.states.get(p);
                    if (p == me || (!r.out.contains(p) && !r.down.containsKey(p) && s != null && "true".equals(str(s, "car")))) names.add(name(p));
                }
                endRound(r, obj("t", "escaped", "names", names, "time", seconds(r), "stats", stats(r)));
                return;
            }
            case "fell":
                goDown(r, me, num(m, "x"), num(m, "y"), num(m, "z"), str(m, "room"), true);
                return;
            case "revive": {
                for (Map.Entry<Integer, Long> d : new ArrayList<>(r.down.entrySet())) {
                    JsonObject at = r.states.get(d.getKey());
                    if (d.getKey() != me && at != null && String.valueOf(str(m, "room")).equals(str(at, "room"))
                            && Math.hypot(num(at, "x") - num(m, "x"), num(at, "y") - num(m, "y")) <= 3.0) {
                        r.down.remove(d.getKey());
                        r.stats(me)[2]++;
                        JsonObject revived = obj("t", "revived", "id", d.getKey(), "name", name(d.getKey()), "by_name", c.account.name);
                        if (r.away.contains(d.getKey())) r.missed.put(d.getKey(), revived);
                        toRoom(r, revived, null, true);
                        return;
                    }
                }
                c.send(obj("t", "revive_failed"));
                return;
            }
            case "shot":
            case "throw": {
                JsonObject at = r.states.getOrDefault(me, obj());
                double x = num(at, "x"), y = num(at, "y"), z = num(at, "z");
                double dx = num(m, "dx"), dy = num(m, "dy"), steps = num(m, "steps");
                double[] g = r.pursuer;
                boolean hit = false;
                if (g != null && Math.abs(g[2] - z) <= 4.0) {
                    // The pursuer is hit when she stands within a step of the line the shot flew.
                    double len = Math.hypot(dx, dy), along = len > 0 ? ((g[0] - x) * dx + (g[1] - y) * dy) / len : 0;
                    double across = len > 0 ? Math.abs((g[0] - x) * dy - (g[1] - y) * dx) / len : Math.hypot(g[0] - x, g[1] - y);
                    hit = along >= 0 && along <= Math.max(steps, 1) && across <= 1.0;
                }
                double[] p = hit ? g : new double[]{x + dx * steps, y + dy * steps, z};
                c.send(obj("t", t + "_result", "hit", hit, "x", p[0], "y", p[1], "z", p[2]));
                if (hit) toRoom(r, obj("t", "granny_hit", "weapon", str(m, "weapon"), "x", g[0], "y", g[1], "z", g[2], "name", c.account.name), c, true);
                return;
            }
            case "puddle":
                toRoom(r, obj("t", "puddle", "x", num(m, "x"), "y", num(m, "y"), "z", num(m, "z")), c, true);
                return;
            case "trap_gone": {
                String id = str(m, "id");
                JsonObject trap = id != null ? r.traps.remove(id) : null;
                if (trap != null) toRoom(r, obj("t", "trap_gone", "id", id, "trap", str(trap, "trap"), "pos", trap.get("pos")), c, true);
                return;
            }
            default:
                return;
        }
    }

    // ---- rooms and rounds

    private void start(Room r) {
        r.started = true;
        r.seed = random.nextLong() & Long.MAX_VALUE;
        r.startedAt = System.currentTimeMillis();
        r.states.clear(); r.down.clear(); r.out.clear(); r.away.clear(); r.missed.clear(); r.objects.clear(); r.traps.clear();
        r.parts.clear(); r.stats.clear();
        r.key = false;
        r.driver = null;
        r.pursuer = null;
        toRoom(r, obj("t", "started", "room", roomJson(r), "seed", r.seed), null, false);
        lobbyRooms();
    }

    /**
     * The round ends for everyone (escaped or round_over), and its room with it: from the summary
     * each player goes back to the online menu.
     */
    private void endRound(Room r, JsonObject summary) {
        toRoom(r, summary, null, true);
        r.started = false;
        for (Client w : new ArrayList<>(r.watchers)) w.watching = null;
        r.watchers.clear();
        for (int p : r.players) {
            Client c = byAccount.get(p);
            if (c != null && c.room == r) c.room = null;
        }
        r.players.clear();
        rooms.remove(r.id);
        lobbyRooms();
    }

    /** A player goes down where they are; out after downMs unless revived. */
    private void goDown(Room r, int player, double x, double y, double z, String roomName, boolean fell) {
        if (r.down.containsKey(player) || r.out.contains(player)) return;
        long at = System.currentTimeMillis();
        r.down.put(player, at);
        JsonObject s = r.states.getOrDefault(player, obj());
        r.states.put(player, withPlace(s, x, y, z, roomName));
        toRoom(r, obj("t", "down", "id", player, "x", x, "y", y, "z", z, "room", roomName, "fell", fell, "name", name(player)), null, true);
        // A vitality potion appears where the player lies, for a teammate to bring.
        String id = "potion_" + r.id + "_" + ++r.potions;
        JsonObject potion = obj("id", id, "name_key", "item_vitality_potion", "room_id", roomName, "x", x + 1.0, "y", y, "z", z,
                "is_on_floor", true, "is_container", false, "contains", List.of("item_vitality_potion"));
        r.objects.put(id, potion);
        toRoom(r, obj("t", "world", "change", potion, "by", 0), null, true);
        toRoom(r, obj("t", "potion_appeared", "x", x + 1.0, "y", y, "z", z), null, true);
        timers.schedule(() -> {
            synchronized (state) {
                if (r.started && r.down.get(player) != null && r.down.get(player) == at) {
                    r.down.remove(player);
                    r.out.add(player);
                    JsonObject outNote = obj("t", "out", "id", player, "name", name(player));
                    if (r.away.contains(player)) r.missed.put(player, outNote);
                    toRoom(r, outNote, null, true);
                    checkAllOut(r);
                }
            }
        }, downMs, TimeUnit.MILLISECONDS);
    }

    private void checkAllOut(Room r) {
        for (int p : r.players) if (!r.out.contains(p)) return;
        endRound(r, obj("t", "round_over", "time", seconds(r), "stats", stats(r)));
    }

    /** A player leaves the room; note (kicked_out, banned_out) replaces the "left" the others get. */
    private void leave(Room r, int player, JsonObject note) {
        r.players.remove((Integer) player);
        r.away.remove(player);
        Client c = byAccount.get(player);
        if (c != null && c.room == r) c.room = null;
        if (r.players.isEmpty()) {
            rooms.remove(r.id);
            for (Client w : r.watchers) {
                w.watching = null;
                w.send(obj("t", "spectate_end"));
            }
            r.watchers.clear();
            lobbyRooms();
            return;
        }
        if (r.host == player) r.host = r.players.get(0);
        toRoom(r, note != null ? note : obj("t", "left", "id", player, "name", name(player)), null, true);
        if (r.started) {
            r.down.remove(player);
            if (!r.out.contains(player)) {
                r.out.add(player);
                toRoom(r, obj("t", "out", "id", player, "name", name(player)), null, true);
            }
            checkAllOut(r);
            if (!rooms.containsKey(r.id) || !r.started) return;
        }
        roomUpdate(r);
        lobbyRooms();
    }

    private void watch(Client c, Room r) {
        r.watchers.add(c);
        c.watching = r;
        c.watched = null;
        List<Object> players = new ArrayList<>();
        for (int p : r.players) {
            JsonObject s = r.states.getOrDefault(p, obj());
            players.add(obj("id", p, "name", name(p), "out", r.out.contains(p), "down", r.down.containsKey(p),
                    "x", num(s, "x"), "y", num(s, "y"), "z", num(s, "z"), "room", str(s, "room")));
        }
        JsonObject view = obj("changes", new ArrayList<>(r.objects.values()), "traps", new ArrayList<>(r.traps.values()),
                "car", new ArrayList<>(r.parts), "key", r.key, "players", players);
        c.send(obj("t", "spectate", "seed", r.seed, "room", roomJson(r), "view", view));
        // Where everyone is now, so the camera can follow at once.
        List<Object> states = new ArrayList<>(r.states.values());
        if (!states.isEmpty()) c.send(obj("t", "players", "players", states));
        JsonObject joined = obj("t", "watcher_joined", "id", c.account.id, "name", c.account.name);
        toRoom(r, joined, c, true);
        toRoom(r, obj("t", "watchers", "count", r.watchers.size()), null, false);
    }

    private void unwatch(Client c) {
        Room r = c.watching;
        c.watching = null;
        c.watched = null;
        r.watchers.remove(c);
        toRoom(r, obj("t", "watcher_left", "id", c.account.id, "name", c.account.name), c, true);
        toRoom(r, obj("t", "watchers", "count", r.watchers.size()), null, false);
    }

    // ---- sending

    /** To the room's players (and watchers too when withWatchers), except skip. */
    private void toRoom(Room r, JsonObject msg, Client skip, boolean withWatchers) {
        for (int p : r.players) {
            Client o = byAccount.get(p);
            if (o != null && o != skip && o.room == r) o.send(msg);
        }
        if (withWatchers) for (Client w : r.watchers) if (w != skip) w.send(msg);
    }

    private void roomUpdate(Room r) { toRoom(r, obj("t", "room", "room", roomJson(r)), null, false); }

    /** The room list to everyone outside a room. */
    private void lobbyRooms() {
        JsonObject msg = roomsMessage();
        for (Client c : byAccount.values()) if (c.room == null && c.watching == null) c.send(msg);
    }

    private JsonObject roomsMessage() {
        List<Object> list = new ArrayList<>();
        for (Room r : rooms.values()) list.add(roomJson(r));
        return obj("t", "rooms", "rooms", list);
    }

    private JsonObject roomJson(Room r) {
        List<Object> players = new ArrayList<>();
        for (int p : r.players) players.add(obj("id", p, "name", name(p)));
        return obj("id", r.id, "host", r.host, "players", players, "max", maxPlayers, "started", r.started,
                "watchable", r.started && r.watchers.size() < maxWatchers, "difficulty", r.difficulty);
    }

    private JsonObject bans(Room r) {
        List<Object> list = new ArrayList<>();
        for (int b : r.bans) list.add(obj("id", b, "name", name(b)));
        return obj("t", "bans", "list", list);
    }

    private List<Object> stats(Room r) {
        List<Object> out = new ArrayList<>();
        for (int p : r.players) {
            int[] s = r.stats(p);
            out.add(obj("name", name(p), "catches", s[0], "items", s[1], "revives", s[2]));
        }
        return out;
    }

    private static void error(Client c, String code) { c.send(obj("t", "error", "code", code)); }

    private String name(int account) {
        Account a = state.accounts.get(account);
        return a != null ? a.name : "";
    }

    private static double seconds(Room r) { return (System.currentTimeMillis() - r.startedAt) / 1000.0; }

    private static double num(JsonObject o, String key) {
        String v = str(o, key);
        try {
            return v != null ? Double.parseDouble(v) : 0.0;
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    private static int intOr(JsonObject o, String key, int fallback) {
        String v = str(o, key);
        try {
            return v != null ? (int) Double.parseDouble(v) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double[] coords(JsonArray a) {
        double[] p = new double[3];
        for (int i = 0; i < 3; i++) p[i] = Double.parseDouble(JsonElementKt.getJsonPrimitive(a.get(i)).getContent());
        return p;
    }

    /** A player's state message as the others get it: without its type, with the player's id and name. */
    private static JsonObject withId(JsonObject m, int id, String name) {
        Map<String, JsonElement> o = new LinkedHashMap<>(m);
        o.remove("t");
        o.put("id", ServerState.json(id));
        o.put("name", ServerState.json(name));
        return new JsonObject(o);
    }

    private static JsonObject withPlace(JsonObject s, double x, double y, double z, String roomName) {
        Map<String, JsonElement> o = new LinkedHashMap<>(s);
        o.put("x", ServerState.json(x));
        o.put("y", ServerState.json(y));
        o.put("z", ServerState.json(z));
        o.put("room", ServerState.json(roomName));
        return new JsonObject(o);
    }
}
