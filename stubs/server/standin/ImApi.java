package standin;

import static standin.State.find;
import static standin.State.list;
import static standin.State.map;
import static standin.State.s;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Main server endpoints of the contacts and chat screens (Global.IP): the org tree and its people, the
 * people search, friends, groups, chat history and read marks, and the scanned web-login code.
 * Friends are each user's "friends" list in the seed; groups are State.groups (members a csv); a
 * dissolved group stays in the list with "dissolved" so its last members still get the 222 frame.
 */
final class ImApi {
    private static int nextGroup = 1;

    private ImApi() {
    }

    static void add(Map<String, StandIn.Api> m) {
        MainApi.auth(m, "/mb/org/getOrgs.do", ImApi::getOrgs);
        MainApi.auth(m, "/mb/org/getDept.do", ImApi::getDept);
        MainApi.auth(m, "/mb/org/getPsnList.do", ImApi::getPsnList);
        MainApi.auth(m, "/mb/org/queryPsn.do", ImApi::queryPsn);
        MainApi.auth(m, "/mb/org/loginQRCode.do", ImApi::loginQRCode);
        MainApi.auth(m, "/mobile/im/addFriendByID.do", ImApi::addFriend);
        MainApi.auth(m, "/mobile/im/delFriendByID.do", ImApi::delFriend);
        MainApi.auth(m, "/mobile/im/getGroupsMembers.do", ImApi::groupMembers);
        MainApi.auth(m, "/mobile/im/addGroup.do", ImApi::addGroup);
        MainApi.auth(m, "/mobile/im/addGroupByID.do", ImApi::addGroupMembers);
        MainApi.auth(m, "/mobile/im/delGroupMember.do", ImApi::delGroupMember);
        MainApi.auth(m, "/mobile/im/quitGroupByID.do", ImApi::quitGroup);
        MainApi.auth(m, "/mobile/im/delGroup.do", ImApi::delGroup);
        MainApi.auth(m, "/mobile/im/updGroupName.do", ImApi::updGroupName);
        MainApi.auth(m, "/mobile/im/shieldGroup.do", ImApi::shieldGroup);
        MainApi.auth(m, "/mobile/im/queryHistory.do", ImApi::queryHistory);
        MainApi.auth(m, "/mobile/im/updMsgReaded.do", ImApi::updMsgReaded);
    }

    private static State st() {
        return StandIn.st;
    }

    private static Map<String, Object> done(String msg) {
        return map("code", 200, "msg", msg);
    }

    private static Map<String, Object> fail(int code, String msg) {
        return map("code", code, "msg", msg);
    }

    /** data[0] is an unnamed root whose children are the top orgs, each with its subsidiaries (OverallBean). */
    private static Object getOrgs(StandIn.Req r) {
        List<Object> top = new ArrayList<>();
        for (Map<String, Object> o : st().orgs) {
            if (s(o, "parent").isEmpty()) {
                top.add(org(o));
            }
        }
        List<Object> data = new ArrayList<>();
        data.add(map("pk_org", "", "name", "", "shortname", "", "children", top));
        return MainApi.ok(data);
    }

    private static Map<String, Object> org(Map<String, Object> o) {
        List<Object> children = new ArrayList<>();
        for (Map<String, Object> c : st().orgs) {
            if (s(o, "pk_org").equals(s(c, "parent"))) {
                children.add(org(c));
            }
        }
        return map("pk_org", s(o, "pk_org"), "name", s(o, "name"), "shortname", s(o, "shortname"), "children", children);
    }

    /** The top departments of orgid (empty: the session user's org), each with its sub-departments (DeptInfo). */
    private static Object getDept(StandIn.Req r) {
        String org = r.p("orgid");
        if (org.isEmpty()) {
            org = s(find(st().depts, "pk_dept", s(st().user(r.user), "pk_dept")), "pk_org");
        }
        return MainApi.ok(depts(org, ""));
    }

    private static List<Object> depts(String org, String parent) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> d : st().depts) {
            if (org.equals(s(d, "pk_org")) && parent.equals(s(d, "parent"))) {
                int n = 0;
                for (Map<String, Object> u : st().users) {
                    if (s(d, "pk_dept").equals(s(u, "pk_dept"))) {
                        n++;
                    }
                }
                out.add(map("pk_dept", s(d, "pk_dept"), "name", s(d, "name"), "psnQty", "(" + n + ")", "children",
                    depts(org, s(d, "pk_dept"))));
            }
        }
        return out;
    }

    /** bean.Colleagues of a user as the viewer sees it (isFriend, isSeeContacts). */
    static Map<String, Object> colleague(Map<String, Object> u, String viewer) {
        Map<String, Object> dept = find(st().depts, "pk_dept", s(u, "pk_dept"));
        Map<String, Object> org = find(st().orgs, "pk_org", s(dept, "pk_org"));
        boolean friend = list(st().user(viewer), "friends").contains(s(u, "usercode"));
        return map("usercode", s(u, "usercode"), "imid", s(u, "usercode"), "name", s(u, "name"), "sex", s(u, "sex"),
            "mobile", s(u, "mobile"), "email", s(u, "email"), "orgname", s(org, "name"), "orgshortname", s(org, "shortname"),
            "deptname", s(dept, "name"), "gangwei", s(u, "gangwei"), "zhiwu", s(u, "zhiwu"), "uHeadImg", s(u, "uHeadImg"),
            "largeAvatar", s(u, "largeAvatar"), "isFriend", friend ? "Y" : "N", "isSeeContacts", friend ? "Y" : "N");
    }

    private static Object getPsnList(StandIn.Req r) {
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> u : st().users) {
            if (r.p("pk_dept").equals(s(u, "pk_dept")) && !Boolean.TRUE.equals(u.get("disabled"))) {
                data.add(colleague(u, r.user));
            }
        }
        return MainApi.ok(data);
    }

    /** People whose name or mobile contains key, pageSize per page from pageIndex 1: data {rows, total}. */
    private static Object queryPsn(StandIn.Req r) {
        String key = r.p("key").trim();
        List<Object> hits = new ArrayList<>();
        for (Map<String, Object> u : st().users) {
            if (!key.isEmpty() && !Boolean.TRUE.equals(u.get("disabled"))
                    && (s(u, "name").contains(key) || s(u, "mobile").contains(key))) {
                hits.add(colleague(u, r.user));
            }
        }
        int size = r.p("pageSize").isEmpty() ? 10 : Integer.parseInt(r.p("pageSize"));
        int page = r.p("pageIndex").isEmpty() ? 1 : Integer.parseInt(r.p("pageIndex"));
        int from = Math.min(hits.size(), Math.max(0, (page - 1) * size));
        return MainApi.ok(map("rows", hits.subList(from, Math.min(hits.size(), from + size)), "total", hits.size()));
    }

    /** A code scanned by a signed-in user confirms that web sign-in for them (kept in the user's "qrLogins"). */
    private static Object loginQRCode(StandIn.Req r) {
        String code = r.p("code");
        if (code.isEmpty()) {
            return fail(400, "无效的二维码");
        }
        Map<String, Object> u = st().user(r.user);
        List<String> codes = new ArrayList<>(list(u, "qrLogins"));
        codes.add(code);
        u.put("qrLogins", codes);
        return done("扫码登录成功");
    }

    private static Object addFriend(StandIn.Req r) {
        Map<String, Object> a = st().user(r.p("uid")), b = find(st().users, "usercode", r.p("targetid"));
        if (a == null || b == null || a == b) {
            return fail(404, "用户不存在");
        }
        link(a, s(b, "usercode"));
        link(b, s(a, "usercode"));
        return done("添加好友成功");
    }

    @SuppressWarnings("unchecked")
    private static void link(Map<String, Object> u, String friend) {
        List<String> f = new ArrayList<>(list(u, "friends"));
        if (!f.contains(friend)) {
            f.add(friend);
        }
        u.put("friends", f);
    }

    private static Object delFriend(StandIn.Req r) {
        Map<String, Object> a = st().user(r.p("uid")), b = find(st().users, "usercode", r.p("targetid"));
        if (a == null || b == null) {
            return fail(404, "用户不存在");
        }
        for (Map<String, Object>[] p : pairs(a, b)) {
            List<String> f = new ArrayList<>(list(p[0], "friends"));
            f.remove(s(p[1], "usercode"));
            p[0].put("friends", f);
        }
        return done("删除好友成功");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object>[][] pairs(Map<String, Object> a, Map<String, Object> b) {
        return new Map[][] {{a, b}, {b, a}};
    }

    /** A live (not dissolved) group by id. */
    static Map<String, Object> group(String id) {
        Map<String, Object> g = find(st().groups, "id", id);
        return g == null || Boolean.TRUE.equals(g.get("dissolved")) ? null : g;
    }

    /** uid is the group id: its members as Friend (id, uName, uHeadImg, mobile, uSex). */
    private static Object groupMembers(StandIn.Req r) {
        Map<String, Object> g = group(r.p("uid"));
        if (g == null) {
            return fail(404, "群组不存在");
        }
        List<Object> data = new ArrayList<>();
        for (String m : MainApi.members(g)) {
            Map<String, Object> u = find(st().users, "usercode", m);
            if (u != null) {
                data.add(map("id", m, "uName", s(u, "name"), "uHeadImg", s(u, "uHeadImg"), "mobile", s(u, "mobile"),
                    "uSex", "F".equals(s(u, "sex")) ? 0 : 1));
            }
        }
        return MainApi.ok(data);
    }

    /** gname is URL-encoded twice by the app; members a csv that includes the owner uid. */
    private static Object addGroup(StandIn.Req r) throws Exception {
        String name = URLDecoder.decode(r.p("gname"), "UTF-8").trim();
        List<String> members = new ArrayList<>();
        for (String m : (r.user + "," + r.p("members")).split(",")) {
            if (!m.trim().isEmpty() && !members.contains(m.trim()) && find(st().users, "usercode", m.trim()) != null) {
                members.add(m.trim());
            }
        }
        if (name.isEmpty() || members.size() < 3) {
            return fail(400, "群聊至少需要3人");
        }
        String id;
        do {
            id = String.format("G%04d", ++nextGroup);
        } while (find(st().groups, "id", id) != null);
        st().groups.add(new LinkedHashMap<>(map("id", id, "userId", r.user, "gName", name, "members", String.join(",", members),
            "shield", new ArrayList<String>())));
        return MainApi.ok(map("id", id));
    }

    /** uid: csv of usercodes to add, targetid: the group. */
    private static Object addGroupMembers(StandIn.Req r) {
        Map<String, Object> g = group(r.p("targetid"));
        if (g == null || !MainApi.members(g).contains(r.user)) {
            return fail(404, "群组不存在");
        }
        List<String> members = MainApi.members(g);
        for (String m : r.p("uid").split(",")) {
            if (!m.trim().isEmpty() && !members.contains(m.trim()) && find(st().users, "usercode", m.trim()) != null) {
                members.add(m.trim());
            }
        }
        g.put("members", String.join(",", members));
        return done("邀请成功");
    }

    /** uid: csv of usercodes to remove, targetid: the group, fromid: its owner (only the owner may). */
    private static Object delGroupMember(StandIn.Req r) {
        Map<String, Object> g = group(r.p("targetid"));
        if (g == null) {
            return fail(404, "群组不存在");
        }
        if (!r.user.equals(s(g, "userId")) || !r.user.equals(r.p("fromid"))) {
            return fail(403, "只有群主可以移除成员");
        }
        List<String> members = MainApi.members(g);
        for (String m : r.p("uid").split(",")) {
            if (!m.trim().equals(r.user) && members.remove(m.trim())) {
                left(g, m.trim());
            }
        }
        g.put("members", String.join(",", members));
        return done("移除成功");
    }

    /** Remembers a member who left, so the frame that tells of it still reaches them. */
    @SuppressWarnings("unchecked")
    private static void left(Map<String, Object> g, String usercode) {
        List<String> l = new ArrayList<>(list(g, "left"));
        if (!l.contains(usercode)) {
            l.add(usercode);
        }
        g.put("left", l);
    }

    private static Object quitGroup(StandIn.Req r) {
        Map<String, Object> g = group(r.p("targetid"));
        List<String> members = g == null ? Collections.<String>emptyList() : MainApi.members(g);
        if (!members.contains(r.p("uid")) || !r.user.equals(r.p("uid"))) {
            return fail(404, "你不在该群组中");
        }
        if (r.user.equals(s(g, "userId"))) {
            return fail(403, "群主不能退出群组，请解散群组");
        }
        members.remove(r.user);
        g.put("members", String.join(",", members));
        return done("已退出群组");
    }

    private static Object delGroup(StandIn.Req r) {
        Map<String, Object> g = group(r.p("targetid"));
        if (g == null) {
            return fail(404, "群组不存在");
        }
        if (!r.user.equals(s(g, "userId"))) {
            return fail(403, "只有群主可以解散群组");
        }
        g.put("dissolved", true);
        for (String m : MainApi.members(g)) {
            left(g, m);
        }
        g.put("members", "");
        return done("群组已解散");
    }

    /** uid is the group id; gname URL-encoded twice. */
    private static Object updGroupName(StandIn.Req r) throws Exception {
        Map<String, Object> g = group(r.p("uid"));
        String name = URLDecoder.decode(r.p("gname"), "UTF-8").trim();
        if (g == null || !MainApi.members(g).contains(r.user)) {
            return fail(404, "群组不存在");
        }
        if (name.isEmpty()) {
            return fail(400, "群名称不能为空");
        }
        g.put("gName", name);
        return done("修改成功");
    }

    /** enabled 0: the member shields the group (getGroupsByID.do then says enabled false), 1: receives it again. */
    private static Object shieldGroup(StandIn.Req r) {
        Map<String, Object> g = group(r.p("groupId"));
        if (g == null || !MainApi.members(g).contains(r.p("userid"))) {
            return fail(404, "群组不存在");
        }
        List<String> shield = new ArrayList<>(list(g, "shield"));
        shield.remove(r.p("userid"));
        if ("0".equals(r.p("enabled")) || "false".equals(r.p("enabled"))) {
            shield.add(r.p("userid"));
        }
        g.put("shield", shield);
        return done("设置成功");
    }

    /**
     * The conversation with fgid (a user, or a group when isGroup is true) before endTime and after startTime
     * (either may be empty), the newest pageSize frames, oldest first.
     */
    private static Object queryHistory(StandIn.Req r) {
        String with = r.p("fgid"), start = r.p("startTime"), end = r.p("endTime");
        boolean isGroup = "true".equals(r.p("isGroup"));
        if (isGroup && find(st().groups, "id", with) != null && !MainApi.members(find(st().groups, "id", with)).contains(r.user)
                && !list(find(st().groups, "id", with), "left").contains(r.user)) {
            return fail(403, "你不在该群组中");
        }
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> f : st().history) {
            String t = s(f, "creationtime");
            boolean mine = isGroup ? with.equals(s(f, "group"))
                : s(f, "group").isEmpty() && (r.user.equals(s(f, "from")) && with.equals(s(f, "to"))
                    || with.equals(s(f, "from")) && r.user.equals(s(f, "to")));
            if (mine && (start.isEmpty() || t.compareTo(start) > 0) && (end.isEmpty() || t.compareTo(end) < 0)) {
                hits.add(f);
            }
        }
        int size = r.p("pageSize").isEmpty() ? 10 : Integer.parseInt(r.p("pageSize"));
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> f : hits.subList(Math.max(0, hits.size() - size), hits.size())) {
            data.add(map("status", f.get("status"), "from", s(f, "from"), "target", isGroup ? with : s(f, "to"),
                "msg", s(f, "msg"), "creationtime", s(f, "creationtime")));
        }
        return MainApi.ok(data);
    }

    /** Drops what is still queued for the session user from that conversation. */
    private static Object updMsgReaded(StandIn.Req r) {
        Map<String, List<Map<String, Object>>> q = st().queue.get(r.user);
        if (q != null) {
            q.remove(r.p("gfid"));
        }
        return done("已读");
    }
}
