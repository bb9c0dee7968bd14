package com.yr;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

import constant.Global;
import standin.StandIn;
import standin.State;

/**
 * A second user signed in at the same time as the app, on the other end of the chat: signs in over HTTP
 * (its session cookie), keeps a chat socket open with it, sends frames and calls endpoints as that user.
 */
final class Peer extends WebSocketClient {
    final String usercode;
    private final String cookie;
    final LinkedBlockingQueue<Map<String, Object>> texts = new LinkedBlockingQueue<>();
    final LinkedBlockingQueue<byte[]> bytes = new LinkedBlockingQueue<>();

    private Peer(String usercode, String cookie) throws Exception {
        super(new URI(Global.IMIP + "/websocket/servlet/WebSocketServlet.socket?dev=peer"), new Draft_17(),
            Collections.singletonMap("Cookie", cookie), 0);
        this.usercode = usercode;
        this.cookie = cookie;
    }

    /** Signs in with mobile and password and opens the chat socket. */
    static Peer signIn(String mobile, String password) throws Exception {
        State st = StandIn.state();
        HttpURLConnection c = (HttpURLConnection) new URL(Global.IP + "/mobile/login/login.do?userCode="
            + mobile + "&userPwd=" + State.encrypt(password) + "&equip=peer").openConnection();
        String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        c.getInputStream().close();
        String usercode;
        synchronized (st) {
            usercode = (String) st.user(mobile).get("usercode");
            st.user(mobile).put("equip", ""); // not bound to this test device
        }
        Peer p = new Peer(usercode, cookie);
        if (!p.connectBlocking()) {
            throw new IllegalStateException("peer socket did not open");
        }
        return p;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onMessage(String message) {
        texts.add(new Gson().fromJson(message, Map.class));
    }

    @Override
    public void onMessage(ByteBuffer b) {
        byte[] a = new byte[b.remaining()];
        b.get(a);
        bytes.add(a);
    }

    @Override
    public void onOpen(ServerHandshake h) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }

    /** Sends a text frame as the app does (CommonUtil.SendMsg). */
    void say(int status, String target, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("from", usercode);
        m.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
        m.put("target", target);
        m.put("msg", msg);
        send(new Gson().toJson(m));
    }

    /** The next text frame with this status (others are skipped), waiting up to 10 s. */
    Map<String, Object> next(int status) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        Map<String, Object> m;
        while ((m = texts.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
            if (((Number) m.get("status")).intValue() == status) {
                return m;
            }
        }
        throw new AssertionError(usercode + " got no frame " + status);
    }

    /** GET on the main server as this user; the JSON answer as a map. */
    @SuppressWarnings("unchecked")
    Map<String, Object> get(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Global.IP + pathAndQuery).openConnection();
        c.setRequestProperty("Cookie", cookie);
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                out.write(b, 0, n);
            }
            return new Gson().fromJson(new String(out.toByteArray(), StandardCharsets.UTF_8), Map.class);
        }
    }
}
