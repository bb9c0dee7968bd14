package standin;

import static standin.State.map;
import static standin.State.s;

import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * The users' mail: the main server's mailbox settings (getConfigs.do, save.do, removeConfig.do) and the
 * company mail server (IMAP and SMTP, GreenMail on 127.0.0.1; IMAP through relay(), which searches by
 * calendar day) with a mailbox per seeded user. Seed:
 * data/mail.json (accounts, settings, messages); ${MAILHOST}/${MAILPORT}/${SMTPHOST}/${SMTPPORT} in the
 * settings are the GreenMail addresses, which StandIn also gives the app (yr.mailhost…).
 */
final class MailApi {
    static GreenMail greenMail;
    static int imapPort, smtpPort;

    /** data/mail.json; configs hold the address as text and the password DES-encoded as the app sends it. */
    static final class Seed {
        List<Map<String, Object>> accounts, configs, messages;
        int seq = 100;
    }

    private MailApi() {
    }

    static void add(Map<String, StandIn.Api> m) {
        MainApi.auth(m, "/mobile/mail/getConfigs.do", MailApi::getConfigs);
        MainApi.auth(m, "/mobile/mail/save.do", MailApi::save);
        MainApi.auth(m, "/mobile/mail/removeConfig.do", MailApi::removeConfig);
    }

    private static Seed seed() {
        return StandIn.st.area("mail", Seed.class);
    }

    /** Starts GreenMail, creates the seeded mailboxes with their messages, fills in the settings' hosts. */
    static void start(State st) throws Exception {
        ServerSocket front = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        imapPort = front.getLocalPort();
        smtpPort = freePort();
        int greenImap = freePort();
        greenMail = new GreenMail(new ServerSetup[] {new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
            new ServerSetup(greenImap, "127.0.0.1", ServerSetup.PROTOCOL_IMAP)});
        greenMail.start();
        relay(front, greenImap);
        Seed seed = st.area("mail", Seed.class);
        ImapHostManager imap = greenMail.getManagers().getImapHostManager();
        Map<String, GreenMailUser> users = new LinkedHashMap<>();
        for (Map<String, Object> a : seed.accounts) {
            GreenMailUser u = greenMail.setUser(s(a, "address"), s(a, "address"), s(a, "password"));
            imap.createMailbox(u, "Sent Items");
            users.put(s(a, "address"), u);
        }
        Session session = Session.getInstance(new Properties());
        for (Map<String, Object> m : seed.messages) {
            GreenMailUser u = users.get(s(m, "owner"));
            MimeMessage msg = message(session, m);
            Flags flags = new Flags();
            if (Boolean.TRUE.equals(m.get("seen"))) {
                flags.add(Flags.Flag.SEEN);
            }
            imap.getFolder(u, s(m, "folder").equals("INBOX") ? "INBOX" : s(m, "folder")).appendMessage(msg, flags, msg.getSentDate());
        }
        for (Map<String, Object> c : seed.configs) {
            for (Map.Entry<String, Object> e : c.entrySet()) {
                e.setValue(s(c, e.getKey()).replace("${MAILHOST}", "127.0.0.1").replace("${SMTPHOST}", "127.0.0.1")
                    .replace("${MAILPORT}", "" + imapPort).replace("${SMTPPORT}", "" + smtpPort));
            }
            c.put("mailpassword", State.encrypt(s(c, "mailpassword")));
        }
    }

    /** A socket's part of the relay; at its end both sockets close. */
    private interface Pipe {
        void run() throws Exception;
    }

    private static void daemon(Pipe pipe, Socket... close) {
        Thread t = new Thread(() -> {
            try {
                pipe.run();
            } catch (Exception e) {
                // the other side closed
            } finally {
                for (Socket c : close) {
                    try {
                        c.close();
                    } catch (Exception ignored) {
                        // already closed
                    }
                }
            }
        }, "standin imap relay");
        t.setDaemon(true);
        t.start();
    }

    /**
     * The IMAP port the app is given: each connection goes on to GreenMail's own port, with a SEARCH's
     * "SENTON day" sent on as "(SENTSINCE day SENTBEFORE next-day)". RFC 3501 matches SENTON by the calendar
     * day of the Date: header (SENTSINCE and SENTBEFORE GreenMail already compares with the day's start);
     * GreenMail 1.6 compares SENTON with that day's midnight, so it would find no mail sent today.
     */
    private static void relay(ServerSocket front, int greenImap) {
        daemon(() -> {
            while (true) {
                Socket app = front.accept(), mail = new Socket("127.0.0.1", greenImap);
                daemon(() -> {
                    InputStream in = mail.getInputStream();
                    OutputStream out = app.getOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) >= 0;) {
                        out.write(buf, 0, n);
                        out.flush();
                    }
                }, app, mail);
                daemon(() -> {
                    InputStream in = new BufferedInputStream(app.getInputStream());
                    OutputStream out = mail.getOutputStream();
                    ByteArrayOutputStream line = new ByteArrayOutputStream();
                    for (int b; (b = in.read()) >= 0;) {
                        line.write(b);
                        if (b == '\n') {
                            out.write(byDay(line.toString("ISO-8859-1")).getBytes(StandardCharsets.ISO_8859_1));
                            out.flush();
                            line.reset();
                        }
                    }
                }, app, mail);
            }
        }, new Socket[0]);
    }

    private static final Pattern SENTON = Pattern.compile("(?i)\\bSENTON (\\d{1,2}-[a-z]{3}-\\d{4})");
    private static final DateTimeFormatter IMAP_DATE = new DateTimeFormatterBuilder().parseCaseInsensitive()
        .appendPattern("d-MMM-yyyy").toFormatter(Locale.ENGLISH);

    /** A client line with each SENTON of a SEARCH (or UID SEARCH) written as the range of that day. */
    private static String byDay(String line) {
        if (!line.matches("(?is)\\S+ (UID )?SEARCH .*")) {
            return line;
        }
        Matcher m = SENTON.matcher(line);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            LocalDate day = LocalDate.parse(m.group(1), IMAP_DATE);
            m.appendReplacement(out, "(SENTSINCE " + m.group(1) + " SENTBEFORE " + IMAP_DATE.format(day.plusDays(1)) + ")");
        }
        m.appendTail(out);
        return out.toString();
    }

    private static MimeMessage message(Session session, Map<String, Object> m) throws Exception {
        MimeMessage msg = new MimeMessage(session);
        msg.setFrom(address(s(m, "from"))[0]);
        msg.setRecipients(Message.RecipientType.TO, address(s(m, "to")));
        if (!s(m, "cc").isEmpty()) {
            msg.setRecipients(Message.RecipientType.CC, address(s(m, "cc")));
        }
        msg.setSubject(s(m, "subject"), "UTF-8");
        msg.setSentDate(new Date(System.currentTimeMillis() - (long) (((Number) m.get("daysAgo")).doubleValue() * 86400000L)));
        MimeMultipart mp = new MimeMultipart();
        MimeBodyPart body = new MimeBodyPart();
        body.setContent(s(m, "body"), "text/html;charset=UTF-8");
        mp.addBodyPart(body);
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> atts = (List<Map<String, Object>>) m.get("attachments");
        for (Map<String, Object> a : atts) {
            MimeBodyPart part = new MimeBodyPart();
            part.setText(s(a, "text"), "UTF-8");
            part.setFileName(MimeUtility.encodeText(s(a, "name")));
            part.setDisposition(MimeBodyPart.ATTACHMENT);
            mp.addBodyPart(part);
        }
        msg.setContent(mp);
        msg.saveChanges();
        return msg;
    }

    /** "Name<addr>,…" with the names encoded as UTF-8. */
    private static InternetAddress[] address(String list) throws Exception {
        InternetAddress[] out = InternetAddress.parse(list);
        for (InternetAddress a : out) {
            a.setPersonal(a.getPersonal(), "UTF-8");
        }
        return out;
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    /** The settings of userCode (default: the session user), address URL-encoded as the app decodes it. */
    private static Object getConfigs(StandIn.Req r) throws Exception {
        String uc = r.p("userCode").isEmpty() ? r.user : r.p("userCode");
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> m : seed().configs) {
            if (uc.equals(s(m, "usercode"))) {
                Map<String, Object> o = new LinkedHashMap<>(m);
                o.put("mailaddress", URLEncoder.encode(s(m, "mailaddress"), "UTF-8"));
                data.add(o);
            }
        }
        return MainApi.ok(data);
    }

    private static final String[] FIELDS = {"ismainmail", "keepCopy", "mailpop", "mailsmtp", "mailtype", "popPort", "popSSL",
        "smtpPort", "smtpSSL"};

    /**
     * Adds a setting, or changes the one named by usermailconfigid (or the user's one with the same address);
     * mailaddress arrives URL-encoded once more, mailpassword DES-encoded. Answers the setting's id in data.
     */
    private static Object save(StandIn.Req r) throws Exception {
        String uc = r.p("userCode").isEmpty() ? r.user : r.p("userCode");
        String address = URLDecoder.decode(r.p("mailaddress"), "UTF-8");
        String id = r.p("usermailconfigid");
        try {
            State.decrypt(r.p("mailpassword"));
        } catch (Exception e) {
            return map("code", 400, "status", 1, "msg", "邮箱密码格式不对");
        }
        if (!address.contains("@") || r.p("mailpop").isEmpty() || r.p("mailsmtp").isEmpty()) {
            return map("code", 400, "status", 1, "msg", "邮箱地址和收发服务器不能为空");
        }
        Map<String, Object> c = null;
        for (Map<String, Object> m : seed().configs) {
            if (uc.equals(s(m, "usercode")) && (id.isEmpty() ? address.equals(s(m, "mailaddress")) : id.equals(s(m, "usermailconfigid")))) {
                c = m;
            }
        }
        if (c == null) {
            if (!id.isEmpty()) {
                return map("code", 404, "status", 1, "msg", "邮箱配置不存在");
            }
            c = new LinkedHashMap<>();
            c.put("usermailconfigid", "mc" + seed().seq++);
            c.put("usercode", uc);
            c.put("signature", "0");
            seed().configs.add(c);
        }
        c.put("mailaddress", address);
        c.put("mailpassword", r.p("mailpassword"));
        for (String f : FIELDS) {
            c.put(f, r.p(f));
        }
        return map("code", 200, "status", 0, "data", s(c, "usermailconfigid"), "msg", "保存成功");
    }

    /** Removes one of the session user's settings. */
    private static Object removeConfig(StandIn.Req r) {
        for (Iterator<Map<String, Object>> it = seed().configs.iterator(); it.hasNext();) {
            Map<String, Object> c = it.next();
            if (s(c, "usermailconfigid").equals(r.p("usermailconfigid")) && s(c, "usercode").equals(r.user)) {
                it.remove();
                return map("code", 200, "status", 0, "msg", "删除成功");
            }
        }
        return map("code", 404, "status", 1, "msg", "邮箱配置不存在");
    }
}
