package standin;

import static standin.State.find;
import static standin.State.list;
import static standin.State.map;
import static standin.State.s;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Main server endpoints of the account and the apps grid: visit records, personal (common) modules,
 * avatar upload, SMS codes for password reset, device binding and mobile change, birthday greeting,
 * resource config, and the files under /upload (app package, start image, theme icons, avatars).
 * Seed: data/account.json.
 */
public final class AccountApi {
    /** The avatar of users who have not uploaded one. */
    static final String DEFAULT_HEAD = "/upload/head/default.png";
    private static final SecureRandom RND = new SecureRandom();
    /** path under the server → bytes: uploaded avatars and the files made from the seed. */
    private static final Map<String, byte[]> FILES = new HashMap<>();
    /** mobile → {code, expiry millis} of the last SMS code sent to it. */
    private static final Map<String, Object[]> SMS = new HashMap<>();

    private AccountApi() {
    }

    /** The area seed: birthdays (usercode → MM-dd), updates (module id → dates), themes, files. */
    public static final class Seed {
        public Map<String, String> birthdays;
        Map<String, List<String>> updates;
        /** theme key → icon colour (#RRGGBB) */
        Map<String, String> themes;
        String birthImg, startImage, apk;
        int apkSize, smsMinutes;
    }

    static void add(Map<String, StandIn.Api> m) {
        MainApi.auth(m, "/pt/logs/saveAppRecord.do", AccountApi::saveAppRecord);
        MainApi.auth(m, "/pt/md/addPersonalModule.do", AccountApi::addPersonalModule);
        MainApi.auth(m, "/mobile/im/uploadHeadimg.do", AccountApi::uploadHeadimg);
        MainApi.auth(m, "/srtx/getSfsr.do", AccountApi::getSfsr);
        MainApi.auth(m, "/mobile/im/sendSmsNk.do", AccountApi::sendSmsNk);
        MainApi.auth(m, "/pt/personManage/updatePersionMobile.do", AccountApi::updatePersionMobile);
        m.put("/mobile/im/sendSms.do", AccountApi::sendSms);
        m.put("/mobile/im/changePwd.do", AccountApi::changePwd);
        m.put("/mobile/im/updateEquip.do", AccountApi::updateEquip);
        m.put("/syncResource/getResCfg.do", AccountApi::getResCfg);
        m.put("/mobile/about/cpdt.do", AccountApi::cpdt);
        m.put("/pages/im/QR/QRCode_yr.html", AccountApi::qrPage);
        m.put("/upload/*", AccountApi::file);
    }

    private static State st() {
        return StandIn.st;
    }

    private static Seed seed() {
        return st().area("account", Seed.class);
    }

    /** The code last sent to this mobile (what the phone's SMS shows), or null. */
    public static String sms(String mobile) {
        synchronized (st()) {
            Object[] c = SMS.get(mobile);
            return c == null ? null : (String) c[0];
        }
    }

    /** Puts a file under the server's /upload folder (e.g. a new start image). */
    public static void putFile(String path, byte[] bytes) {
        synchronized (st()) {
            files();
            FILES.put(path, bytes);
        }
    }

    private static Object saveAppRecord(StandIn.Req r) {
        String id = r.p("moduleid");
        if (find(st().modules, "id", id) == null) {
            return map("code", 404, "msg", "模块不存在");
        }
        visits(r.user).put(id, System.currentTimeMillis());
        return map("code", 200, "msg", "已记录");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> visits(String uc) {
        return (Map<String, Object>) st().user(uc).computeIfAbsent("visits", k -> new LinkedHashMap<String, Object>());
    }

    /** Updates of a module (web app) published after the user's last visit; null if it has none. */
    static Integer unseen(String uc, String moduleId) {
        List<String> updates = seed().updates.get(moduleId);
        if (updates == null) {
            return null;
        }
        Object last = visits(uc).get(moduleId);
        int n = 0;
        for (String u : updates) {
            try {
                if (last == null || new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(u).getTime() > (Long) last) {
                    n++;
                }
            } catch (java.text.ParseException e) {
                throw new IllegalStateException(u, e);
            }
        }
        return n;
    }

    /** The user's common apps in the given order; each must be one of the user's modules (or inside one). */
    private static Object addPersonalModule(StandIn.Req r) {
        Map<String, Object> u = st().user(r.user);
        List<String> own = new ArrayList<>();
        reachable(list(u, "modules"), own);
        List<String> ids = new ArrayList<>();
        for (String id : r.p("moduleIds").split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            if (!own.contains(id.trim())) {
                return map("code", 400, "msg", "无权使用该应用：" + id);
            }
            if (!ids.contains(id.trim())) {
                ids.add(id.trim());
            }
        }
        u.put("common", ids);
        return map("code", 200, "msg", "保存成功");
    }

    private static void reachable(List<String> ids, List<String> out) {
        for (String id : ids) {
            out.add(id);
            reachable(list(find(st().modules, "id", id), "children"), out);
        }
    }

    /** multipart: file (an image) and desc (the usercode, which must be the session user's). */
    private static Object uploadHeadimg(StandIn.Req r) throws Exception {
        Object[] f = r.files.get("file");
        if (f == null || ((byte[]) f[1]).length == 0) {
            return map("code", 400, "msg", "未收到图片");
        }
        if (!r.user.equals(r.p("desc"))) {
            return map("code", 403, "msg", "只能修改自己的头像");
        }
        byte[] bytes = (byte[]) f[1];
        if (ImageIO.read(new java.io.ByteArrayInputStream(bytes)) == null) {
            return map("code", 400, "msg", "不是图片文件");
        }
        Map<String, Object> u = st().user(r.user);
        int n = ((Number) u.getOrDefault("headCount", 0)).intValue() + 1;
        u.put("headCount", n);
        String path = "/upload/head/" + r.user + "_" + n + ".png";
        files().put(path, bytes);
        String url = System.getProperty("yr.ip") + path;
        u.put("uHeadImg", url);
        u.put("largeAvatar", url);
        return map("code", 200, "msg", "上传成功", "data", url);
    }

    /** sfsr "1" when today (server date) is the user's birthday; img is a path under the server. */
    private static Object getSfsr(StandIn.Req r) {
        Map<String, Object> u = st().user(r.p("usercode"));
        if (u == null) {
            return map("code", 404, "msg", "用户不存在");
        }
        boolean today = birthdayToday(s(u, "usercode"));
        return MainApi.ok(map("img", today ? seed().birthImg : "", "sfsr", today ? "1" : "0"));
    }

    /** Whether today (server date) is the user's birthday. */
    static boolean birthdayToday(String usercode) {
        return new SimpleDateFormat("MM-dd").format(new Date()).equals(seed().birthdays.get(usercode));
    }

    private static Object sendSms(StandIn.Req r) {
        if (st().user(r.p("mobile")) == null || !r.p("mobile").equals(s(st().user(r.p("mobile")), "mobile"))) {
            return map("code", 404, "msg", "该手机号未注册");
        }
        return issue(r.p("mobile"));
    }

    /** For a new mobile number: it must not belong to anyone yet. */
    private static Object sendSmsNk(StandIn.Req r) {
        if (r.p("mobile").length() != 11) {
            return map("code", 400, "msg", "手机号有误");
        }
        if (st().user(r.p("mobile")) != null) {
            return map("code", 400, "msg", "该手机号已被使用");
        }
        return issue(r.p("mobile"));
    }

    private static Object issue(String mobile) {
        String code = String.format("%06d", RND.nextInt(1000000));
        SMS.put(mobile, new Object[] {code, System.currentTimeMillis() + seed().smsMinutes * 60_000L});
        return map("code", 200, "msg", "验证码已发送至" + mobile.substring(0, 3) + "****" + mobile.substring(7));
    }

    /** Checks and uses up the code sent to this mobile. */
    private static boolean checkSms(String mobile, String code) {
        Object[] c = SMS.get(mobile);
        if (c == null || !c[0].equals(code) || System.currentTimeMillis() > (Long) c[1]) {
            return false;
        }
        SMS.remove(mobile);
        return true;
    }

    private static Object changePwd(StandIn.Req r) {
        Map<String, Object> u = st().user(r.p("mobile"));
        if (u == null || !checkSms(r.p("mobile"), r.p("smscode"))) {
            return map("code", 400, "msg", "验证码错误或已过期");
        }
        if (r.p("password").length() < 6 || r.p("password").equals(st().initialPassword)) {
            return map("code", 400, "msg", "新密码至少6位且不能是初始密码");
        }
        u.put("password", r.p("password"));
        return map("code", 200, "msg", "密码修改成功");
    }

    private static Object updateEquip(StandIn.Req r) {
        Map<String, Object> u = st().user(r.p("mobile"));
        if (u == null || !checkSms(r.p("mobile"), r.p("smscode"))) {
            return map("code", 400, "msg", "验证码错误或已过期");
        }
        if (r.p("equip").isEmpty()) {
            return map("code", 400, "msg", "缺少设备标识");
        }
        u.put("equip", r.p("equip"));
        return map("code", 200, "msg", "绑定成功");
    }

    private static Object updatePersionMobile(StandIn.Req r) {
        Map<String, Object> u = find(st().users, "pk_psndoc", r.p("pkPsndoc"));
        if (u == null || !r.user.equals(s(u, "usercode"))) {
            return map("code", 403, "msg", "只能修改本人的手机号");
        }
        if (!checkSms(r.p("mobile"), r.p("smscode"))) {
            return map("code", 400, "msg", "验证码错误或已过期");
        }
        u.put("mobile", r.p("mobile"));
        return map("code", 200, "msg", "手机号修改成功");
    }

    /** The seed's resource config with each resource's md5 taken from the file now served. */
    @SuppressWarnings("unchecked")
    private static Object getResCfg(StandIn.Req r) throws Exception {
        Map<String, Object> cfg = State.GSON.fromJson(State.GSON.toJson(st().resCfg), Map.class);
        for (Object res : ((Map<String, Object>) cfg.get("resources")).values()) {
            Map<String, Object> m = (Map<String, Object>) res;
            String url = s(m, "url");
            byte[] bytes = files().get(url.substring(url.indexOf("/upload/")));
            m.put("md5", bytes == null ? "" : md5(bytes));
        }
        return cfg;
    }

    private static String md5(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** The version page: the current release and its note. */
    private static Object cpdt(StandIn.Req r) {
        Map<String, Object> v = st().version;
        return page("<html><head><meta charset=\"utf-8\"><title>版本</title></head><body><h3>当前版本 " + s(v, "versionno")
            + "</h3><p>" + s(v, "releasenote") + "</p></body></html>");
    }

    /** The promotion page: where to download the app. */
    private static Object qrPage(StandIn.Req r) {
        return page("<html><head><meta charset=\"utf-8\"><title>应用推广</title></head><body><p>扫码下载</p><a href=\""
            + s(st().version, "versionurl") + "\">下载安装包</a></body></html>");
    }

    private static StandIn.Raw page(String html) {
        return new StandIn.Raw("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A file under /upload; theme icons are made for each theme and module on request. */
    private static Object file(StandIn.Req r) throws Exception {
        String path = r.ex.getRequestURI().getPath();
        byte[] b = files().get(path);
        String[] icon = path.split("/");
        if (b == null && path.startsWith("/upload/appThemes/yr/") && icon.length == 6 && icon[5].endsWith(".png")
            && seed().themes.containsKey(icon[4])
            && find(st().modules, "nativeName", icon[5].substring(0, icon[5].length() - 4)) != null) {
            b = png(Integer.parseInt(seed().themes.get(icon[4]).substring(1), 16), 48);
        }
        if (b == null) {
            StandIn.Raw missing = page("文件不存在：" + path);
            missing.status = 404;
            return missing;
        }
        return new StandIn.Raw(path.endsWith(".png") ? "image/png" : "application/octet-stream", b);
    }

    /** The files the seed describes, made once: the app package, start image, greeting and theme lists. */
    private static Map<String, byte[]> files() {
        if (FILES.isEmpty()) {
            Seed sd = seed();
            byte[] apk = new byte[sd.apkSize];
            new Random(7).nextBytes(apk);
            FILES.put(sd.apk, apk);
            FILES.put(sd.startImage, png(0x43A047, 96));
            FILES.put(sd.birthImg, png(0xE53935, 96));
            FILES.put(DEFAULT_HEAD, png(0x9E9E9E, 64));
            Map<String, String> versions = new LinkedHashMap<>();
            for (Map<String, Object> m : st().modules) {
                versions.put(s(m, "nativeName"), "1");
            }
            for (String t : sd.themes.keySet()) {
                FILES.put("/upload/res/theme_" + t + ".json", State.GSON.toJson(versions).getBytes(StandardCharsets.UTF_8));
            }
        }
        return FILES;
    }

    /** A square PNG of one colour. */
    static byte[] png(int rgb, int size) {
        try {
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
