package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the app's servers (constant.Global): the main server (IP), the task server (RWIP),
 * the chat socket (IMIP) and the company mail server (MAILHOST, GreenMail), all on 127.0.0.1, answering
 * from the state loaded from data/seed.json.
 */
public final class StandIn {
    static volatile State st;

    private StandIn() {
    }

    /** Starts everything once per JVM and points the app's address properties (yr.*) at it. */
    public static synchronized void start() {
        if (st != null) {
            return;
        }
        try {
            HttpServer main = server(MainApi.routes()), task = server(TaskApi.routes());
            String ip = "http://127.0.0.1:" + main.getAddress().getPort();
            String rwip = "http://127.0.0.1:" + task.getAddress().getPort();
            State state = State.load(Paths.get("stubs/server/data/seed.json"), ip, rwip);
            st = state;
            MailApi.start(state);
            int chatPort;
            try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                chatPort = s.getLocalPort();
            }
            Chat chat = new Chat(chatPort);
            chat.start();
            if (!chat.started.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("chat socket did not start on port " + chatPort);
            }
            main.start();
            task.start();
            System.setProperty("yr.ip", ip);
            System.setProperty("yr.imip", "ws://127.0.0.1:" + chatPort);
            System.setProperty("yr.byteip", "127.0.0.1:" + chatPort);
            System.setProperty("yr.rwip", rwip);
            System.setProperty("yr.rwip2", rwip);
            System.setProperty("yr.rwip3", rwip);
            System.setProperty("yr.mailhost", "127.0.0.1");
            System.setProperty("yr.mailport", "" + MailApi.imapPort);
            System.setProperty("yr.mailsmtp", "127.0.0.1");
            System.setProperty("yr.smtpport", "" + MailApi.smtpPort);
            System.setProperty("yr.smtp", "127.0.0.1");
        } catch (Exception e) {
            st = null;
            throw new IllegalStateException("server stand-in failed to start", e);
        }
    }

    /** The live state (starts the stand-in if needed); lock it while reading or changing it. */
    public static State state() {
        start();
        return st;
    }

    /** One HTTP endpoint; the returned object is sent as JSON. */
    interface Api {
        Object call(Req r) throws Exception;
    }

    /** A reply that is not JSON (a page, a file), with its content type, extra headers and status (0: 200). */
    static final class Raw {
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();
        int status;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** The request as a handler sees it: query parameters and the session user (null if none). */
    static final class Req {
        final HttpExchange ex;
        /** query and form parameters (url-encoded or multipart text fields) */
        final Map<String, String> q = new HashMap<>();
        /** multipart file parts: field name → {file name, bytes} */
        final Map<String, Object[]> files = new HashMap<>();
        /** the raw request body */
        final byte[] body;
        final String user;

        Req(HttpExchange ex) throws Exception {
            this.ex = ex;
            form(ex.getRequestURI().getRawQuery());
            body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                multipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8));
            }
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            user = st.sessionUser(cookies == null ? null : session(String.join(";", cookies)));
        }

        private void form(String raw) throws Exception {
            if (raw != null && !raw.isEmpty()) {
                for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) {
                        q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                    }
                }
            }
        }

        private void multipart(String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) {
                    continue;
                }
                String headers = part.substring(0, head);
                String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) {
                    continue;
                }
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (file.find()) {
                    files.put(name.group(1), new Object[] {file.group(1), bytes});
                } else {
                    q.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }

        String p(String k) {
            String v = q.get(k);
            return v == null ? "" : v;
        }
    }

    /** The JSESSIONID value in a Cookie header, or null. */
    static String session(String cookieHeader) {
        if (cookieHeader != null) {
            for (String c : cookieHeader.split(";")) {
                String t = c.trim();
                if (t.startsWith("JSESSIONID=")) {
                    return t.substring(11);
                }
            }
        }
        return null;
    }

    /** A server whose single context routes by exact path; handlers run one at a time on the state. */
    private static HttpServer server(final Map<String, Api> routes) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            Object out;
            int status = 200;
            try {
                String path = ex.getRequestURI().getPath();
                Api api = routes.get(path);
                if (api == null) {
                    // "/a/b/*" or "/a/b/" routes take the paths that end in an id or a file name
                    String folder = path.substring(0, path.lastIndexOf('/') + 1);
                    api = routes.containsKey(folder + "*") ? routes.get(folder + "*") : routes.get(folder);
                }
                for (int i = path.lastIndexOf('/'); api == null && i >= 0; i = path.lastIndexOf('/', i - 1)) {
                    api = routes.get(path.substring(0, i + 1) + "*"); // a route for all files under a folder
                }
                if (api == null) {
                    status = 404;
                    out = State.map("code", 404, "msg", "接口不存在：" + ex.getRequestURI().getPath());
                } else {
                    synchronized (st) {
                        out = api.call(new Req(ex));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                out = State.map("code", 500, "msg", "服务器异常：" + e);
            }
            Raw raw = out instanceof Raw ? (Raw) out : new Raw("application/json;charset=UTF-8",
                    State.GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            byte[] body = raw.body;
            status = raw.status == 0 ? status : raw.status;
            ex.getResponseHeaders().set("Content-Type", raw.type);
            raw.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        return s;
    }
}
