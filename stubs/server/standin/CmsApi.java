/*
 * Serves CMS endpoints from the "cms" area of the shared state. Most handlers that add registers
 * go through MainApi.auth, while the detail page, the picture and the résumé page do not. News,
 * column items and notices are filtered by column or type and sorted newest first by comparing
 * their sendtime text. page then keeps titles holding keyWord and slices startNo..endNo inclusive.
 * Read marks are usercodes in each item's readBy list, added by markRead and by detail when a
 * session user opens the page, and newflag stays true while the reader is not in that list.
 * searchPerson and resume read a roster built from the state's users (department name looked up in
 * depts) followed by the seed people; pic.png returns a 64x48 PNG in one colour taken from the
 * id's hash.
 */
package standin;

import static standin.State.find;
import static standin.State.list;
import static standin.State.map;
import static standin.State.s;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Main server's CMS (Global.IP): news, notices and column items (data/cms.json) with per-user read marks,
 * their detail pages and pictures, the service menu (getModuleForCode.do) and the roster with résumé pages.
 * Ranges are startNo..endNo inclusive, newest first; newflag is true while the user has not read the item.
 */
final class CmsApi {
    /** The columns the plain news endpoints list: news, picture news, both (search). */
    private static final List<String> NEWS = Arrays.asList("新闻"), IMG = Arrays.asList("图片新闻"),
        ALL = Arrays.asList("新闻", "图片新闻");

    private CmsApi() {
    }

    static void add(Map<String, StandIn.Api> m) {
        MainApi.auth(m, "/mbV1/news/getNewsList.do", r -> page(r, items(NEWS, false), who(r)));
        MainApi.auth(m, "/mbV1/news/getImgNewsList.do", r -> page(r, items(IMG, true), who(r)));
        MainApi.auth(m, "/mb/news/getAllNewsList.do", r -> page(r, items(ALL, false), who(r)));
        MainApi.auth(m, "/cms/service/getCommonList.do", r -> page(r, items(column(r), false), who(r)));
        MainApi.auth(m, "/cms/service/getCommonImgList.do", r -> page(r, items(column(r), true), who(r)));
        MainApi.auth(m, "/mb/info/getInfoList.do", r -> page(r, notices(r.p("type")), r.user));
        MainApi.auth(m, "/mb/info/getInfoCount.do", r -> MainApi.ok(notices("O").size()));
        MainApi.auth(m, "/mb/info/markAsReaded.do", r -> markRead(notices("O"), r.user, null));
        MainApi.auth(m, "/cms/service/markTypeAsReadedByCode.do",
            r -> markRead(items(Collections.singletonList(r.p("type")), false), who(r), null));
        MainApi.auth(m, "/cms/service/markTypeAsReadedByContent.do",
            r -> markRead(items(Collections.singletonList(r.p("type")), false), who(r), r.p("content")));
        MainApi.auth(m, "/pt/md/getModuleForCode.do", CmsApi::getModuleForCode);
        MainApi.auth(m, "/mb/roster/searchPerson.do", CmsApi::searchPerson);
        m.put("/cms/detail.html", CmsApi::detail);
        m.put("/cms/pic.png", r -> new StandIn.Raw("image/png", png(r.p("id").hashCode())));
        m.put("/pages/im/vita/detail.html", CmsApi::resume);
    }

    static CmsSeed seed() {
        return StandIn.st.area("cms", CmsSeed.class);
    }

    /** The columnType asked for; the apps grid's "news_企业文化" names the column 企业文化. */
    private static List<String> column(StandIn.Req r) {
        String c = r.p("columnType");
        return Collections.singletonList(c.startsWith("news_") ? c.substring(5) : c);
    }

    /** Column items of these columns (pictured ones only if pictures), newest first. */
    static List<Map<String, Object>> items(List<String> columns, boolean pictures) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> i : seed().items) {
            if (columns.contains(s(i, "column")) && (!pictures || Boolean.TRUE.equals(i.get("picture")))) {
                out.add(i);
            }
        }
        out.sort((a, b) -> s(b, "sendtime").compareTo(s(a, "sendtime")));
        return out;
    }

    /** Notices of a type ("O" when the notice names none), newest first. */
    static List<Map<String, Object>> notices(String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> i : seed().notices) {
            if (type.equals(i.containsKey("type") ? s(i, "type") : "O")) {
                out.add(i);
            }
        }
        out.sort((a, b) -> s(b, "sendtime").compareTo(s(a, "sendtime")));
        return out;
    }

    /** The reader: the userCode parameter (usercode or employee code) if given, else the session user. */
    private static String who(StandIn.Req r) {
        Map<String, Object> u = r.p("userCode").isEmpty() ? null : StandIn.st.user(r.p("userCode"));
        return u == null ? r.user : s(u, "usercode");
    }

    /** Items whose title holds keyWord, startNo..endNo, as the lists read them. */
    private static Object page(StandIn.Req r, List<Map<String, Object>> all, String reader) {
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> i : all) {
            if (s(i, "title").contains(r.p("keyWord"))) {
                hits.add(i);
            }
        }
        int start = Math.max(0, num(r.p("startNo"), 0)), end = Math.min(hits.size() - 1, num(r.p("endNo"), hits.size() - 1));
        String host = "http://" + r.ex.getRequestHeaders().getFirst("Host");
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> i : hits.subList(Math.min(start, end + 1), end + 1)) {
            String id = s(i, "id");
            data.add(map("id", id, "title", s(i, "title"), "sendtime", s(i, "sendtime"),
                "picurl", Boolean.TRUE.equals(i.get("picture")) ? host + "/cms/pic.png?id=" + id : "", "urllj", s(i, "urllj"),
                "detailUrl", host + "/cms/detail.html?id=" + id, "newflag", !list(i, "readBy").contains(reader)));
        }
        return MainApi.ok(data);
    }

    private static int num(String v, int dflt) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** Marks the items (or the one with this id) read for the reader. */
    private static Object markRead(List<Map<String, Object>> items, String reader, String id) {
        if (reader == null || StandIn.st.user(reader) == null) {
            return map("code", 404, "msg", "用户不存在");
        }
        int n = 0;
        for (Map<String, Object> i : items) {
            if (id == null || id.equals(s(i, "id"))) {
                read(i, reader);
                n++;
            }
        }
        return id != null && n == 0 ? map("code", 404, "msg", "内容不存在") : map("code", 200, "msg", "已读" + n + "条");
    }

    @SuppressWarnings("unchecked")
    private static void read(Map<String, Object> item, String usercode) {
        List<Object> by = (List<Object>) item.computeIfAbsent("readBy", k -> new ArrayList<>());
        if (!by.contains(usercode)) {
            by.add(usercode);
        }
    }

    private static Object getModuleForCode(StandIn.Req r) {
        List<Object> menu = seed().menus.get(r.p("nativeName"));
        return MainApi.ok(menu == null ? new ArrayList<>() : menu);
    }

    /** Roster: the users and the other people whose name holds name, pageSize a page, with the total. */
    private static Object searchPerson(StandIn.Req r) {
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> p : people()) {
            if (s(p, "personname").contains(r.p("name"))) {
                hits.add(p);
            }
        }
        int size = Math.max(1, num(r.p("pageSize"), 10)), from = (Math.max(1, num(r.p("pageIndex"), 1)) - 1) * size;
        List<Object> rows = new ArrayList<>();
        for (int i = from; i < Math.min(hits.size(), from + size); i++) {
            Map<String, Object> p = hits.get(i);
            rows.add(map("pk_psndoc", s(p, "pk_psndoc"), "personname", s(p, "personname"), "deptname", s(p, "deptname")));
        }
        return map("code", 200, "msg", "", "data", map("rows", rows, "total", hits.size()));
    }

    private static List<Map<String, Object>> people() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : StandIn.st.users) {
            out.add(map("pk_psndoc", s(u, "pk_psndoc"), "personname", s(u, "name"),
                "deptname", s(find(StandIn.st.depts, "pk_dept", s(u, "pk_dept")), "name"), "post", s(u, "gangwei"),
                "mobile", s(u, "mobile"), "email", s(u, "email")));
        }
        out.addAll(seed().people);
        return out;
    }

    /** An item's page (news, column item or notice); a signed-in reader has it marked read. */
    private static Object detail(StandIn.Req r) {
        Map<String, Object> i = find(seed().items, "id", r.p("id"));
        i = i == null ? find(seed().notices, "id", r.p("id")) : i;
        if (i == null) {
            return html(404, "内容不存在", "<p>该内容不存在或已删除。</p>");
        }
        if (r.user != null) {
            read(i, r.user);
        }
        String pic = Boolean.TRUE.equals(i.get("picture")) ? "<p><img src=\"/cms/pic.png?id=" + esc(s(i, "id")) + "\"></p>" : "";
        String column = i.containsKey("column") ? s(i, "column") : "通知公告";
        return html(200, s(i, "title"), "<p>" + esc(column + " " + s(i, "sendtime")) + "</p>" + pic);
    }

    private static Object resume(StandIn.Req r) {
        Map<String, Object> p = find(people(), "pk_psndoc", r.p("pk_psndoc"));
        if (p == null) {
            return html(404, "员工简历", "<p>查无此人。</p>");
        }
        StringBuilder b = new StringBuilder("<table>");
        String[][] rows = {{"姓名", "personname"}, {"部门", "deptname"}, {"岗位", "post"}, {"手机", "mobile"},
            {"邮箱", "email"}, {"学历", "education"}, {"入职日期", "joined"}, {"工作经历", "resume"}};
        for (String[] row : rows) {
            if (!s(p, row[1]).isEmpty()) {
                b.append("<tr><th>").append(row[0]).append("</th><td>").append(esc(s(p, row[1]))).append("</td></tr>");
            }
        }
        return html(200, s(p, "personname") + "的简历", b.append("</table>").toString());
    }

    private static StandIn.Raw html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
            + esc(title) + "</h1>" + body + "</body></html>";
        StandIn.Raw raw = new StandIn.Raw("text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        raw.status = status;
        return raw;
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A 64x48 picture in one colour taken from seed (RGB PNG). */
    static byte[] png(int seed) {
        int w = 64, h = 48;
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, o = 0; y < h; y++) {
            raw[o++] = 0;
            for (int x = 0; x < w; x++) {
                raw[o++] = (byte) (seed >> 16);
                raw[o++] = (byte) (seed >> 8);
                raw[o++] = (byte) seed;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[raw.length + 64];
        byte[] idat = Arrays.copyOf(buf, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
