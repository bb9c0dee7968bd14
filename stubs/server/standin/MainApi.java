package standin;

import static standin.State.find;
import static standin.State.list;
import static standin.State.map;
import static standin.State.s;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Main server endpoints (Global.IP): sign-in and session, user info with menu modules, IM lists (mail
 * settings: MailApi), version and resource config, app badge counts.
 */
final class MainApi {
    /** The answer to a request that needs a session and has none; both HTTP stacks of the app handle it. */
    static final Map<String, Object> SESSION_LOST = map("code", 300, "msg", "会话失效或过时，请重新登录！");
    /** The 26 user fields ui.Login reads from queryUserInfo.do. */
    private static final String[] FIELDS = {"pk_psndoc", "usercode", "name", "shortname", "code", "mobile", "officePhone",
        "email", "sex", "pk_dept", "deptname", "zhiwu", "gangwei", "pk_org", "orgname", "isFriend", "uHeadImg", "largeAvatar",
        "cardid", "imid", "pk_company", "homePhone", "glbdef3", "postalcode", "isUploadHeadImg", "resumeurl"};

    private MainApi() {
    }

    static Map<String, StandIn.Api> routes() {
        Map<String, StandIn.Api> m = new HashMap<>();
        m.put("/mobile/login/login.do", MainApi::login);
        auth(m, "/mobile/login/keepLogin.do", r -> map("code", 200, "msg", "会话已保持"));
        auth(m, "/mobile/im/queryUserInfo.do", MainApi::queryUserInfo);
        auth(m, "/mobile/im/getFriends.do", MainApi::getFriends);
        auth(m, "/mobile/im/getGroupsByID.do", MainApi::getGroupsByID);
        auth(m, "/mobile/im/getGroupInfo.do", MainApi::getGroupInfo);
        auth(m, "/mobile/im/queryNewMsg.do", MainApi::queryNewMsg);
        auth(m, "/mobile/about/lastVerison.do", r -> ok(StandIn.st.version));
        auth(m, "/mobile/about/upMobile.do", MainApi::upMobile);
        auth(m, "/mb/app/getAppQty.do", MainApi::getAppQty);
        CmsApi.add(m);
        FileApi.add(m);
        OutdoorApi.add(m);
        MailApi.add(m);
        FlowApi.add(m);
        ImApi.add(m);
        AccountApi.add(m);
        return m;
    }

    /** Registers an endpoint that answers SESSION_LOST without a live session. */
    static void auth(Map<String, StandIn.Api> m, String path, StandIn.Api api) {
        m.put(path, r -> r.user == null ? SESSION_LOST : api.call(r));
    }

    static Map<String, Object> ok(Object data) {
        return map("code", 200, "data", data);
    }

    private static State st() {
        return StandIn.st;
    }

    /** loginflag 0 ok (sets JSESSIONID), 1 wrong account/password or disabled, 3 initial password, 10 other device. */
    private static Object login(StandIn.Req r) {
        Map<String, Object> u = st().user(r.p("userCode"));
        String pwd;
        try {
            pwd = State.decrypt(r.p("userPwd"));
        } catch (Exception e) {
            pwd = null;
        }
        String flag = "0", err = null, equip = s(u, "equip");
        if (u == null || !s(u, "password").equals(pwd)) {
            flag = "1";
            err = "用户名或密码错误";
        } else if (Boolean.TRUE.equals(u.get("disabled"))) {
            flag = "1";
            err = "该用户已停用";
        } else if (pwd.equals(st().initialPassword)) {
            flag = "3";
            err = "请先修改系统初始密码";
        } else if (!equip.isEmpty() && !equip.equals(r.p("equip"))) {
            flag = "10";
            err = "该账号已绑定其他设备";
        } else {
            if (equip.isEmpty()) {
                u.put("equip", r.p("equip"));
            }
            r.ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + st().newSession(s(u, "usercode")) + "; Path=/");
        }
        Map<String, Object> data = map("loginflag", flag);
        if (err != null) {
            data.put("errmsg", err);
        }
        return ok(data);
    }

    /** userid empty: the session user; else the user with that usercode. */
    private static Object queryUserInfo(StandIn.Req r) {
        String id = r.p("userid");
        Map<String, Object> u = id.isEmpty() ? st().user(r.user) : find(st().users, "usercode", id);
        if (u == null) {
            return map("code", 404, "msg", "用户不存在");
        }
        Map<String, Object> o = new LinkedHashMap<>();
        for (String f : FIELDS) {
            o.put(f, s(u, f));
        }
        if (s(u, "uHeadImg").isEmpty()) { // no avatar uploaded yet: the default one
            o.put("uHeadImg", System.getProperty("yr.ip") + AccountApi.DEFAULT_HEAD);
        }
        Map<String, Object> dept = find(st().depts, "pk_dept", s(u, "pk_dept"));
        Map<String, Object> org = find(st().orgs, "pk_org", s(dept, "pk_org"));
        o.put("deptname", s(dept, "name"));
        o.put("pk_org", s(org, "pk_org"));
        o.put("pk_company", s(org, "pk_org"));
        o.put("orgname", s(org, "name"));
        o.put("shortname", s(org, "shortname"));
        o.put("imid", s(u, "usercode"));
        o.put("isFriend", list(st().user(r.user), "friends").contains(s(u, "usercode")) ? "Y" : "N");
        List<Object> mods = new ArrayList<>();
        List<String> ordered = new ArrayList<>(list(u, "modules"));
        ordered.sort(java.util.Comparator.comparingInt(m -> list(u, "common").contains(m) ? list(u, "common").indexOf(m) : 99));
        for (String m : ordered) {
            Map<String, Object> mod = module(m, list(u, "common"));
            if (mod != null) {
                mods.add(mod);
            }
        }
        o.put("moduleList", mods);
        List<Object> data = new ArrayList<>();
        data.add(o);
        return ok(data);
    }

    /** A menu entry as the apps grid reads it; a folder carries its entries in Children. */
    private static Map<String, Object> module(String id, List<String> common) {
        Map<String, Object> src = find(st().modules, "id", id);
        if (src == null) {
            return null;
        }
        Map<String, Object> o = new LinkedHashMap<>(src);
        o.remove("children");
        for (String k : new String[] {"url", "screenStatus", "nativeHead", "icon", "category"}) {
            o.putIfAbsent(k, "");
        }
        o.put("NativeName", s(src, "nativeName"));
        o.put("isFolder", Boolean.TRUE.equals(src.get("isFolder")));
        o.put("commonly", common.contains(id) ? "常用" : "");
        List<Object> children = new ArrayList<>();
        for (String c : list(src, "children")) {
            Map<String, Object> child = module(c, common);
            if (child != null) {
                children.add(child);
            }
        }
        o.put("Children", children);
        return o;
    }

    private static Object getFriends(StandIn.Req r) {
        List<Object> data = new ArrayList<>();
        for (String f : list(st().user(uid(r)), "friends")) {
            Map<String, Object> u = find(st().users, "usercode", f);
            if (u != null) {
                data.add(map("id", f, "uName", s(u, "name"), "uHeadImg", s(u, "uHeadImg"), "mobile", s(u, "mobile"),
                    "uSex", "F".equals(s(u, "sex")) ? 0 : 1));
            }
        }
        return ok(data);
    }

    private static Object getGroupsByID(StandIn.Req r) {
        String uid = uid(r);
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> g : st().groups) {
            if (members(g).contains(uid)) {
                data.add(group(g, uid));
            }
        }
        return ok(data);
    }

    private static Object getGroupInfo(StandIn.Req r) {
        Map<String, Object> g = find(st().groups, "id", r.p("gid"));
        return g == null ? map("code", 404, "msg", "群组不存在") : ok(group(g, r.user));
    }

    static List<String> members(Map<String, Object> g) {
        List<String> out = new ArrayList<>();
        for (String m : s(g, "members").split(",")) {
            if (!m.trim().isEmpty()) {
                out.add(m.trim());
            }
        }
        return out;
    }

    /** bean.Group as the app reads it; enabled is false for a member who shielded the group. */
    private static Map<String, Object> group(Map<String, Object> g, String viewer) {
        return map("id", s(g, "id"), "userId", s(g, "userId"), "gName", s(g, "gName"), "members", s(g, "members"),
            "enabled", !list(g, "shield").contains(viewer));
    }

    private static String uid(StandIn.Req r) {
        return r.p("uid").isEmpty() ? r.user : r.p("uid");
    }

    /** Per conversation the count and last frame of what was queued while the user was offline; then clears it. */
    private static Object queryNewMsg(StandIn.Req r) {
        Map<String, List<Map<String, Object>>> q = st().queue.remove(r.user);
        List<Object> data = new ArrayList<>();
        if (q != null) {
            for (Map.Entry<String, List<Map<String, Object>>> e : q.entrySet()) {
                Map<String, Object> last = e.getValue().get(e.getValue().size() - 1);
                data.add(map("id", e.getKey(), "n", e.getValue().size(), "status", last.get("status"), "msg", last.get("msg"),
                    "creationtime", last.get("creationtime")));
            }
        }
        return ok(data);
    }

    private static Object upMobile(StandIn.Req r) {
        st().user(r.user).put("upMobile", map("mobile", r.p("mobile"), "equip", r.p("equip"), "supplier", r.p("supplier"),
            "apptype", r.p("apptype")));
        return map("code", 200, "msg", "更新成功");
    }

    /** Badge counts by nativeName for the session user's modules that have something to count. */
    private static Object getAppQty(StandIn.Req r) {
        Map<String, Object> data = new LinkedHashMap<>();
        count(data, list(st().user(r.user), "modules"), r.user, r.p("appKey"));
        return ok(data);
    }

    private static void count(Map<String, Object> data, List<String> ids, String uc, String only) {
        for (String id : ids) {
            Map<String, Object> m = find(st().modules, "id", id);
            String name = s(m, "nativeName");
            Integer n = null;
            switch (name) {
                case "xw":
                case "新闻":
                    n = unread(CmsApi.seed().items, "新闻", uc);
                    break;
                case "news_企业文化":
                    n = unread(CmsApi.seed().items, "企业文化", uc);
                    break;
                case "gg":
                case "通知公告":
                    n = unread(CmsApi.seed().notices, null, uc);
                    break;
                case "待办事项":
                    n = 0;
                    for (Map<String, Object> f : st().flows) {
                        if (uc.equals(s(f, "assignee")) && "todo".equals(s(f, "state"))) {
                            n++;
                        }
                    }
                    break;
                default:
                    n = AccountApi.unseen(uc, id);
                    count(data, list(m, "children"), uc, only);
            }
            if (n != null && (only.isEmpty() || only.equals(name))) {
                data.put(name, n);
            }
        }
    }

    private static int unread(List<Map<String, Object>> items, String column, String uc) {
        int n = 0;
        for (Map<String, Object> i : items) {
            if ((column == null || column.equals(s(i, "column"))) && !list(i, "readBy").contains(uc)) {
                n++;
            }
        }
        return n;
    }
}
