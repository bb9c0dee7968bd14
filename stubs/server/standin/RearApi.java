package standin;

import static standin.State.map;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maintenance orders (维护办理) on the maintenance server (Global.RWIP2): orders, the affairs that route
 * them to the users who must act (todo until done), return visits, evaluations, replies and uploaded
 * photos; seeded from data/rear.json and changed by what users post.
 */
final class RearApi {
    private RearApi() {
    }

    /** data/rear.json, and the state the endpoints change. */
    static final class Seed {
        List<Map<String, Object>> companies = new ArrayList<>(), locals = new ArrayList<>();
        /** usercode, companies (ids) and repair types each maintainer takes */
        List<Maintainer> maintainers = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
        List<Affair> affairs = new ArrayList<>();
        List<Visit> visits = new ArrayList<>();
        List<Evaluation> evaluations = new ArrayList<>();
        List<Reply> replies = new ArrayList<>();
        /** file name → base64 bytes of the seeded photos */
        Map<String, String> images = new HashMap<>();
        transient Map<String, byte[]> files = new HashMap<>();
        int nextId = 1000;
    }

    static final class Maintainer {
        String usercode;
        List<String> companies = new ArrayList<>(), types = new ArrayList<>();
    }

    /** A repair order (维修单); type 1 日常维修, 2 工程类维修, 3 空调维修; attachments: comma list of URLs. */
    static final class Order {
        int id, createUser;
        String userCode, userName, department, mobile, company, companyId, localtion, type, content, attachments,
            createTime;
        /** 0 open, 1 visited, 2 finished */
        int status;
    }

    /** One step a user must act on: formApp MAINTAIN (formId = order) or MAINTAIN_VISIT (formId = visit). */
    static final class Affair {
        int id, formId, senderId, memberId;
        String formApp, subject, code, senderName, memberName, createTime, receiveTime, updateTime;
        /** "1" once accepted (MAINTAIN) or evaluated (MAINTAIN_VISIT) */
        String isFinish = "0";
        /** the member has handled it: it leaves the member's 待办 for 已办 */
        boolean done;
    }

    /** A return visit (回访单); isMaintain/isChange/isPay 0 是, 1 否; status 0 draft, 1 submitted. */
    static final class Visit {
        int id, maintainId, createUser, isMaintain, isChange, isPay, status;
        String userCode, userName, department, auditUser, reason, visitContent, changeName, changeCount, money;
    }

    /** An evaluation of a visit; ratings in stars; isFinish 0 finished, 1 not. */
    static final class Evaluation {
        int visitId, timeliness, attitude, result, isFinish;
        String createUser, createTime;
    }

    static final class Reply {
        int formId;
        String formApp, createUser, realName, content, createTime;
    }

    static void add(Map<String, StandIn.Api> m) {
        token(m, "/api/maintainaffair/getXZTodoList", RearApi::todoList);
        token(m, "/api/maintaininfo/info/*", r -> ok(order(lastId(r))));
        token(m, "/api/maintainaffair/info/*", r -> ok(affair(lastId(r))));
        token(m, "/api/maintainvisit/visitInfo/*", RearApi::visitOfOrder);
        token(m, "/api/maintainvisit/info/*", r -> ok(visit(lastId(r))));
        token(m, "/api/maintainuser/getChangeUser", RearApi::changeUsers);
        token(m, "/api/maintainevaluate/getElalvuateInfo", RearApi::evaluation);
        token(m, "/api/maintainreply/replyList", RearApi::replies);
        token(m, "/api/maintaininfo/getAdminCompany", r -> ok(seed().companies));
        token(m, "/api/maintatilocal/getMaintainLocal", RearApi::locals);
        token(m, "/api/maintainaffair/xzgl/getUserlist", RearApi::maintainers);
        token(m, "/api/maintainaffair/updateFinish", RearApi::updateFinish);
        token(m, "/api/maintainaffair/updateUser", RearApi::updateUser);
        token(m, "/api/maintainvisit/save", r -> saveVisit(r, 1));
        token(m, "/api/maintainvisit/saveVisit", r -> saveVisit(r, 0));
        token(m, "/api/maintainevaluate/save", RearApi::saveEvaluation);
        token(m, "/api/maintainreply/save", RearApi::saveReply);
        token(m, "/api/local/ajxUploadFileImage", RearApi::upload);
        token(m, "/api/maintaininfo/save", RearApi::saveOrder);
        m.put("/upload/maintain/*", RearApi::file);
    }

    /** Registers an endpoint that needs a token from zsylLogin. */
    private static void token(Map<String, StandIn.Api> m, String path, StandIn.Api api) {
        m.put(path, r -> TaskApi.tokenUser(r) == null ? map("code", 401, "message", "token失效，请重新登录") : api.call(r));
    }

    static Seed seed() {
        return StandIn.st.area("rear", Seed.class);
    }

    private static Map<String, Object> ok(Object data) {
        return data == null ? map("code", 500, "message", "数据不存在") : map("code", 0, "message", "success", "data", data);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static int lastId(StandIn.Req r) {
        String path = r.ex.getRequestURI().getPath();
        return num(path.substring(path.lastIndexOf('/') + 1), -1);
    }

    /** The task server's user id of the token's user (its usercode as a number). */
    private static int me(StandIn.Req r) {
        return num(TaskApi.tokenUser(r), 0);
    }

    private static String name(Object usercode) {
        return State.s(StandIn.st.user("" + usercode), "name");
    }

    static Order order(int id) {
        for (Order o : seed().orders) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }

    static Affair affair(int id) {
        for (Affair a : seed().affairs) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    static Visit visit(int id) {
        for (Visit v : seed().visits) {
            if (v.id == id) {
                return v;
            }
        }
        return null;
    }

    /** type todo: the user's open affairs; done: the ones the user has handled; done2: the ones the user sent. */
    private static Object todoList(StandIn.Req r) {
        int user = num(r.p("user_ID"), -1), limit = Math.max(1, num(r.p("limit"), 10)), page = Math.max(1, num(r.p("page"), 1));
        String type = r.p("type");
        List<Affair> all = new ArrayList<>();
        for (Affair a : seed().affairs) {
            if ("todo".equals(type) ? a.memberId == user && !a.done
                : "done".equals(type) ? a.memberId == user && a.done
                : "done2".equals(type) && a.senderId == user) {
                all.add(a);
            }
        }
        all.sort((a, b) -> b.id - a.id);
        int from = Math.min(all.size(), (page - 1) * limit);
        return ok(map("list", all.subList(from, Math.min(all.size(), from + limit)), "total", all.size()));
    }

    /** The visit of an order; a draft only for the maintainer who keeps it. */
    private static Object visitOfOrder(StandIn.Req r) {
        int order = lastId(r);
        for (Visit v : seed().visits) {
            if (v.maintainId == order && (v.status == 1 || v.createUser == me(r))) {
                return ok(v);
            }
        }
        return map("code", 0, "message", "暂无回访单", "data", null);
    }

    /** The other maintainers an order can be handed to. */
    private static Object changeUsers(StandIn.Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Maintainer m : seed().maintainers) {
            if (num(m.usercode, 0) != me(r)) {
                out.add(map("USER_NAME", name(m.usercode), "USER_ID", num(m.usercode, 0)));
            }
        }
        return ok(out);
    }

    /** The maintainers who take this company's orders of this type. */
    private static Object maintainers(StandIn.Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Maintainer m : seed().maintainers) {
            if (m.companies.contains(r.p("company")) && (r.p("type").isEmpty() || m.types.contains(r.p("type")))) {
                out.add(map("REALNAME", name(m.usercode), "ID", num(m.usercode, 0)));
            }
        }
        return ok(map("list", out));
    }

    private static Object locals(StandIn.Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> l : seed().locals) {
            if (r.p("company").equals(State.s(l, "company"))) {
                out.add(map("id", State.s(l, "id"), "name", State.s(l, "name")));
            }
        }
        return ok(out);
    }

    private static Object evaluation(StandIn.Req r) {
        List<Evaluation> out = new ArrayList<>();
        for (Evaluation e : seed().evaluations) {
            if (e.visitId == num(r.p("visitId"), -1)) {
                out.add(e);
            }
        }
        return ok(map("list", out));
    }

    /** The replies on one form (e.g. a visit), oldest first. */
    private static Object replies(StandIn.Req r) {
        List<Reply> out = new ArrayList<>();
        for (Reply x : seed().replies) {
            if (x.formId == num(r.p("formId"), -1) && x.formApp.equals(r.p("formApp"))) {
                out.add(x);
            }
        }
        return ok(map("list", out));
    }

    /** Accepts a MAINTAIN affair; for a MAINTAIN_VISIT affair the evaluation is in, so it is done. */
    private static Object updateFinish(StandIn.Req r) {
        Affair a = affair(num(r.p("id"), -1));
        if (a == null) {
            return ok(null);
        }
        a.isFinish = "1".equals(r.p("isFinish")) ? "1" : "0";
        a.updateTime = now();
        if ("MAINTAIN_VISIT".equals(a.formApp) && "1".equals(a.isFinish)) {
            a.done = true;
        }
        return ok(map("id", a.id));
    }

    /** Hands an affair to another maintainer: it is done for the one who had it and opens for the new one. */
    private static Object updateUser(StandIn.Req r) {
        Affair a = affair(num(r.p("id"), -1));
        int member = num(r.p("memberId"), -1);
        if (a == null || StandIn.st.user("" + member) == null) {
            return ok(null);
        }
        a.done = true;
        a.updateTime = now();
        Affair b = newAffair(a.formApp, a.formId, a.subject, a.code, a.senderId, member);
        b.senderName = a.senderName;
        return ok(map("id", b.id));
    }

    private static Affair newAffair(String formApp, int formId, String subject, String code, int sender, int member) {
        Seed s = seed();
        Affair a = new Affair();
        a.id = ++s.nextId;
        a.formApp = formApp;
        a.formId = formId;
        a.subject = subject;
        a.code = code;
        a.senderId = sender;
        a.senderName = name(sender);
        a.memberId = member;
        a.memberName = name(member);
        a.createTime = a.receiveTime = now();
        s.affairs.add(a);
        return a;
    }

    /** The maintainer's return visit of an order: status 0 keeps a draft; 1 sends it to the applicant. */
    private static Object saveVisit(StandIn.Req r, int status) {
        Order o = order(num(r.p("maintainId"), -1));
        if (o == null) {
            return ok(null);
        }
        Seed s = seed();
        Visit v = null;
        for (Visit x : s.visits) {
            if (x.maintainId == o.id) {
                v = x;
            }
        }
        if (v == null) {
            v = new Visit();
            v.id = ++s.nextId;
            v.maintainId = o.id;
            s.visits.add(v);
        }
        boolean sent = v.status == 1;
        v.createUser = num(r.p("createUser"), me(r));
        v.userCode = r.p("userCode");
        v.userName = r.p("userName");
        v.department = r.p("department");
        v.auditUser = r.p("auditUser");
        v.isMaintain = num(r.p("isMaintain"), 0);
        v.reason = r.p("reason");
        v.visitContent = r.p("visitContent");
        v.isChange = num(r.p("isChange"), 1);
        v.changeName = r.p("changeName");
        v.changeCount = r.p("changeCount");
        v.isPay = num(r.p("isPay"), 1);
        v.money = r.p("money");
        v.status = sent ? 1 : status;
        if (status == 1 && !sent) {
            for (Affair a : s.affairs) {
                if ("MAINTAIN".equals(a.formApp) && a.formId == o.id && a.memberId == me(r)) {
                    a.done = true;
                    a.updateTime = now();
                }
            }
            Map<String, Object> applicant = StandIn.st.user(v.auditUser);
            int to = applicant == null ? o.createUser : num(State.s(applicant, "usercode"), o.createUser);
            newAffair("MAINTAIN_VISIT", v.id, "回访单：" + typeName(o.type) + "（" + o.userName + "）", o.localtion, me(r), to);
            o.status = 1;
        }
        return ok(map("id", v.id));
    }

    /** One evaluation per visit (a new one replaces it); "是" finished closes the order. */
    private static Object saveEvaluation(StandIn.Req r) {
        Visit v = visit(num(r.p("visitId"), -1));
        if (v == null) {
            return ok(null);
        }
        Seed s = seed();
        s.evaluations.removeIf(e -> e.visitId == v.id);
        Evaluation e = new Evaluation();
        e.visitId = v.id;
        e.timeliness = num(r.p("timeliness"), 0);
        e.attitude = num(r.p("attitude"), 0);
        e.result = num(r.p("result"), 0);
        e.isFinish = num(r.p("isFinish"), 0);
        e.createUser = r.p("createUser");
        e.createTime = now();
        s.evaluations.add(e);
        Order o = order(v.maintainId);
        if (o != null) {
            o.status = e.isFinish == 0 ? 2 : 1;
        }
        return ok(map("visitId", v.id));
    }

    private static Object saveReply(StandIn.Req r) {
        if (r.p("content").trim().isEmpty()) {
            return map("code", 500, "message", "回复内容不能为空");
        }
        Reply x = new Reply();
        x.formId = num(r.p("formId"), -1);
        x.formApp = r.p("formApp");
        x.createUser = r.p("createUser");
        x.realName = name(x.createUser.isEmpty() ? TaskApi.tokenUser(r) : x.createUser);
        x.content = r.p("content");
        x.createTime = now();
        seed().replies.add(x);
        return ok(map("formId", x.formId));
    }

    /** Keeps an uploaded photo and answers its address (data.path) and name. */
    private static Object upload(StandIn.Req r) {
        if (r.files.isEmpty()) {
            return map("code", 500, "message", "没有上传文件");
        }
        Object[] f = r.files.values().iterator().next();
        Seed s = seed();
        String name = (++s.nextId) + "_" + ((String) f[0]).replaceAll("[^A-Za-z0-9._-]", "_");
        s.files.put(name, (byte[]) f[1]);
        String host = "http://" + r.ex.getRequestHeaders().getFirst("Host");
        return ok(map("filename", f[0], "path", host + "/upload/maintain/" + name));
    }

    private static Object file(StandIn.Req r) {
        String path = r.ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Seed s = seed();
        byte[] b = s.files.get(name);
        if (b == null && s.images.containsKey(name)) {
            b = Base64.getDecoder().decode(s.images.get(name));
        }
        return b == null ? map("code", 404, "msg", "文件不存在") : new StandIn.Raw("image/png", b);
    }

    static String typeName(String type) {
        return "1".equals(type) ? "日常维修" : "2".equals(type) ? "工程类维修" : "空调维修";
    }

    /** A new repair order from NewRepairActivity: it opens an affair for the maintainer picked. */
    private static Object saveOrder(StandIn.Req r) {
        int member = num(r.p("memberId"), -1);
        if (StandIn.st.user("" + member) == null) {
            return map("code", 500, "message", "请选择维修人员");
        }
        if (r.p("company").isEmpty() || r.p("localtion").isEmpty() || r.p("content").trim().isEmpty()) {
            return map("code", 500, "message", "请填写公司、地点和问题描述");
        }
        Seed s = seed();
        Order o = new Order();
        o.id = ++s.nextId;
        o.createUser = num(r.p("createUser"), me(r));
        o.userCode = r.p("userCode");
        o.userName = r.p("userName");
        o.department = r.p("department");
        o.mobile = r.p("mobile");
        o.company = r.p("company");
        o.companyId = r.p("companyId");
        o.localtion = r.p("localtion");
        o.type = r.p("type");
        o.content = r.p("content");
        o.attachments = r.p("attachments");
        o.createTime = now();
        s.orders.add(o);
        newAffair("MAINTAIN", o.id, typeName(o.type) + "（" + o.userName + "）", o.localtion, o.createUser, member);
        return ok(map("id", o.id));
    }
}
