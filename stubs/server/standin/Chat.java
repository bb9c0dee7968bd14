package standin;

import static standin.State.find;
import static standin.State.map;
import static standin.State.s;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Chat socket (Global.IMIP): the session cookie names the user; text frames go to the target user or to
 * the target group's other members (queued when offline), and the sender gets a 130 ack. A frame arrives
 * with "target" = the conversation as the receiver sees it (the sender for a single chat, else the group):
 * Global files it there; senders named 1NNNN are channels, which Global files under "from".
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
            String target = s(in, "target"), now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date());
            Map<String, Object> group = find(st.groups, "id", target);
            List<String> to;
            if (group != null) {
                to = new ArrayList<>(MainApi.members(group));
                to.remove(from);
            } else if (find(st.users, "usercode", target) != null) {
                to = Collections.singletonList(target);
            } else {
                return; // no such user or group (e.g. 342, the push token report)
            }
            Map<String, Object> out = new LinkedHashMap<>(in);
            out.put("status", status);
            out.put("from", from);
            out.put("creationtime", now);
            if (group == null) {
                out.put("target", from); // a single chat is filed under the sender on the receiving side
            }
            st.history.add(out);
            String json = State.GSON.toJson(out);
            for (String u : to) {
                boolean sent = false;
                for (Map.Entry<WebSocket, String> e : who.entrySet()) {
                    if (u.equals(e.getValue()) && e.getKey().isOpen()) {
                        e.getKey().send(json);
                        sent = true;
                    }
                }
                if (!sent) {
                    st.enqueue(u, group != null ? target : from, out);
                }
            }
            conn.send(State.GSON.toJson(map("status", 130, "from", "0", "time", s(in, "time"), "target", target, "msg", "",
                "creationtime", now)));
        }
    }
}
