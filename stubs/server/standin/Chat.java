package standin;

import static standin.State.find;
import static standin.State.map;
import static standin.State.s;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Chat socket (Global.IMIP): the session cookie names the user; text frames go to the target user or to
 * the target group's other members (queued when offline), and the sender gets a 130 ack. A frame arrives
 * with "target" = the conversation as the receiver sees it (the sender for a single chat, else the group):
 * Global files it there; senders named 1NNNN are channels, which Global files under "from". Binary
 * frames (pictures, voice) carry the 101-byte header Global parses. Every frame is kept for queryHistory.do.
 * A user whose birthday is today gets the greeting channel's (10001) status 12001 notice when a socket opens.
 */
final class Chat extends WebSocketServer {
    static final String PATH = "/websocket/servlet/WebSocketServlet.socket";
    final CountDownLatch started = new CountDownLatch(1);
    private final Map<WebSocket, String> who = new ConcurrentHashMap<>();
    /** the device each socket says it is on (?dev=) */
    private final Map<WebSocket, String> devs = new ConcurrentHashMap<>();

    Chat(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake hs) {
        String user = user(hs);
        if (user == null || !hs.getResourceDescriptor().startsWith(PATH)) {
            conn.closeConnection(CloseFrame.POLICY_VALIDATION, "会话失效或过时，请重新登录！");
        } else {
            String dev = hs.getResourceDescriptor().replaceFirst("^[^?]*\\??(.*&)?(dev=([^&]*))?.*$", "$3");
            for (Map.Entry<WebSocket, String> e : who.entrySet()) {
                if (user.equals(e.getValue()) && !dev.equals(devs.get(e.getKey())) && e.getKey().isOpen()) {
                    // the account signed in on another device: the older one goes offline (Global: 122)
                    e.getKey().send(State.GSON.toJson(map("status", 122, "from", "0", "target", user,
                        "msg", "您的帐号在别一个地方登录", "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()))));
                }
            }
            who.put(conn, user);
            devs.put(conn, dev);
            synchronized (StandIn.st) {
                if (AccountApi.birthdayToday(user)) { // the greeting channel's notice; the app then asks getSfsr.do
                    conn.send(State.GSON.toJson(map("status", 12001, "from", "10001", "target", user, "msg", "生日快乐",
                        "creationtime", now())));
                }
            }
        }
    }

    private static String user(ClientHandshake hs) {
        synchronized (StandIn.st) {
            return StandIn.st.sessionUser(StandIn.session(hs.getFieldValue("Cookie")));
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        who.remove(conn);
        devs.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("standin chat: " + ex);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onMessage(WebSocket conn, String text) {
        String from = who.get(conn);
        if (from == null) {
            return;
        }
        Map<String, Object> in = State.GSON.fromJson(text, Map.class);
        int status = ((Number) in.get("status")).intValue();
        if (status == 302) { // the user logs out: nothing more goes to this socket (the app closes it)
            who.remove(conn);
            return;
        }
        State st = StandIn.st;
        synchronized (st) {
            String target = s(in, "target"), now = now();
            Map<String, Object> group = find(st.groups, "id", target);
            List<String> to = recipients(st, from, target, status);
            if (to == null) {
                return; // no such user or group (e.g. 342, the push token report)
            }
            Map<String, Object> out = new LinkedHashMap<>(in);
            out.put("status", status);
            out.put("from", from);
            out.put("creationtime", now);
            if (group == null) {
                out.put("target", from); // a single chat is filed under the sender on the receiving side
            }
            record(st, from, target, group != null, status, s(in, "msg"), now);
            String json = State.GSON.toJson(out);
            for (String u : to) {
                if (!deliver(u, c -> c.send(json))) {
                    st.enqueue(u, group != null ? target : from, out);
                }
            }
            conn.send(State.GSON.toJson(map("status", 130, "from", "0", "time", s(in, "time"), "target", target, "msg", "",
                "creationtime", now)));
        }
    }

    /**
     * Who gets a frame sent to target: that user, or the group's other members; a removal (221) or a
     * dissolution (222) also reaches those who just left, as it tells them of it. null: no such target.
     */
    private static List<String> recipients(State st, String from, String target, int status) {
        Map<String, Object> group = find(st.groups, "id", target);
        if (group != null) {
            List<String> to = new ArrayList<>(MainApi.members(group));
            if (status == 221 || status == 222) {
                for (String u : State.list(group, "left")) {
                    if (!to.contains(u)) {
                        to.add(u);
                    }
                }
                group.put("left", new ArrayList<String>());
            }
            to.remove(from);
            return to;
        }
        return find(st.users, "usercode", target) != null ? Collections.singletonList(target) : null;
    }

    /** Keeps a frame for queryHistory.do: from, to (a user) or group, status, msg, creationtime. */
    private static void record(State st, String from, String target, boolean group, int status, String msg, String time) {
        st.history.add(map("status", status, "from", from, "to", group ? "" : target, "group", group ? target : "", "msg", msg,
            "creationtime", time));
    }

    /** Sends to every open socket of the user; false if none is open. */
    private boolean deliver(String user, java.util.function.Consumer<WebSocket> send) {
        boolean sent = false;
        for (Map.Entry<WebSocket, String> e : who.entrySet()) {
            if (user.equals(e.getValue()) && e.getKey().isOpen()) {
                send.accept(e.getKey());
                sent = true;
            }
        }
        return sent;
    }

    private static long last;

    /** The server time of a frame; each later than the one before, as the app keys stored messages by it. */
    private static synchronized String now() {
        last = Math.max(System.currentTimeMillis(), last + 1);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(last));
    }

    /** Binary header: "NNN-<from>$..-<target>$..-yyyy$MM$dd HH:mm:ss:SSS" padded with $ to 101 bytes. */
    static final Pattern HEADER = Pattern.compile("(\\d{3})-(\\w+)\\$+-(\\w+)\\$+-(\\d{4}\\$\\d{2}\\$\\d{2}\\s\\d{2}:\\d{2}:\\d{2}:\\d{3})");

    static byte[] header(int status, String from, String target, String time) {
        String h = status + "-" + pad(from, 20) + "-" + pad(target, 20) + "-" + time.replace("-", "$");
        return pad(h, 101).getBytes(StandardCharsets.US_ASCII);
    }

    private static String pad(String s, int n) {
        StringBuilder b = new StringBuilder(s);
        while (b.length() < n) {
            b.append('$');
        }
        return b.toString();
    }

    /**
     * A picture (203) or voice clip (204): the receivers get it with the header's target set to the
     * conversation as they see it (the sender, or the group); offline receivers get it counted in
     * queryNewMsg.do as "[图片]"/"[语音]".
     */
    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        String from = who.get(conn);
        byte[] all = new byte[bytes.remaining()];
        bytes.get(all);
        if (from == null || all.length < 101) {
            return;
        }
        Matcher m = HEADER.matcher(new String(all, 0, 101, StandardCharsets.US_ASCII));
        if (!m.find() || !from.equals(m.group(2))) {
            return;
        }
        int status = Integer.parseInt(m.group(1));
        String target = m.group(3), msg = status == 204 ? "[语音]" : "[图片]";
        State st = StandIn.st;
        synchronized (st) {
            boolean group = find(st.groups, "id", target) != null;
            List<String> to = recipients(st, from, target, status);
            if (to == null || status != 203 && status != 204) {
                return;
            }
            String now = now();
            record(st, from, target, group, status, msg, now);
            byte[] out = all.clone();
            System.arraycopy(header(status, from, group ? target : from, now), 0, out, 0, 101);
            for (String u : to) {
                if (!deliver(u, c -> c.send(out))) {
                    st.enqueue(u, group ? target : from, map("status", status, "from", from, "target", group ? target : from,
                        "msg", msg, "creationtime", now));
                }
            }
        }
    }
}
