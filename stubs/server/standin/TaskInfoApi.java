package standin;

import static standin.State.map;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Task server (Global.RWIP), 任务管理 list side: companies, tags, the task lists (taken part in, managed
 * by state, overdue), the affairs waiting on a user (sign-for and the five reviews), the counters, the
 * sign-for (updateBiangeng) and batch approval (updateYJ). State: data/task.json (TaskSeed).
 * Every endpoint checks the token; a wrong or missing one gets code 401 with the message screens show.
 */
final class TaskInfoApi {
    static final String BAD_TOKEN = "登录已失效，请重新登录";

    private TaskInfoApi() {
    }

    static void add(Map<String, StandIn.Api> m) {
        token(m, "/api/yrtaskinfo/getCorp.do", (r, u) -> map("code", 0, "data", seed().corps));
        token(m, "/api/yrdbxmbq/list", (r, u) -> ok(page(seed().tags, r)));
        token(m, "/api/yrtaskinfo/getResponseBadge", TaskInfoApi::responseBadge);
        token(m, "/api/affair/getDaibanBadge", TaskInfoApi::daibanBadge);
        token(m, "/api/yrtaskinfo/list/do.Participators", TaskInfoApi::participators);
        token(m, "/api/yrtaskinfo/list/do.supervise", (r, u) -> ok(page(taskRows(supervise(r.p("status"), r.p("managers"))), r)));
        token(m, "/api/yrtaskinfo/list/do.Overdue", (r, u) -> ok(page(taskRows(overdue(r.p("managers"), r.p("xmbqname"))), r)));
        token(m, "/api/affair/getAffairList", (r, u) -> ok(page(affairRows(affairs(r)), r)));
        token(m, "/api/affair/getAffairFeedList", (r, u) -> ok(page(affairRows(affairs(r)), r)));
        token(m, "/api/affair/getQianshouAffairList", (r, u) -> ok(page(affairRows(affairs(r)), r)));
        token(m, "/api/yrtaskinfo/updateBiangeng", TaskInfoApi::updateBiangeng);
        token(m, "/api/yrtaskinfo/updateYJ", TaskInfoApi::updateYJ);
    }

    /** An endpoint that needs the task token; the handler gets the token's usercode. */
    interface TokenApi {
        Object call(StandIn.Req r, String user) throws Exception;
    }

    static void token(Map<String, StandIn.Api> m, String path, TokenApi api) {
        m.put(path, r -> {
            String u = TaskApi.tokenUser(r);
            return u == null ? map("code", 401, "message", BAD_TOKEN) : api.call(r, u);
        });
    }

    static TaskSeed seed() {
        return StandIn.st.area("task", TaskSeed.class);
    }

    static Map<String, Object> map0(String k, Object v) {
        return map("code", 0, "message", "success", k, v);
    }

    static Map<String, Object> ok(Object data) {
        return map("code", 0, "message", "success", "data", data);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String name(Object usercode) {
        Map<String, Object> u = StandIn.st.user(String.valueOf(usercode));
        return u == null ? "" : State.s(u, "name");
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** One page of rows by limit/page (page from 1) with the total: {list, totalCount, currPage, pageSize}. */
    static Map<String, Object> page(List<?> rows, StandIn.Req r) {
        int limit = num(r.p("limit"), 10), p = Math.max(1, num(r.p("page"), 1));
        List<Object> out = new ArrayList<>();
        for (int i = (p - 1) * limit; limit > 0 && i < rows.size() && i < p * limit; i++) {
            out.add(rows.get(i));
        }
        return map("list", out, "totalCount", rows.size(), "currPage", p, "pageSize", limit);
    }

    static TaskSeed.Task task(int id) {
        for (TaskSeed.Task t : seed().tasks) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    static TaskSeed.Affair affair(int id) {
        for (TaskSeed.Affair a : seed().affairs) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    static String corpName(String mdm) {
        for (TaskSeed.Corp c : seed().corps) {
            if (c.MDM_CODE.equals(mdm)) {
                return c.NAME;
            }
        }
        return "";
    }

    static String tagsName(String tags) {
        List<String> names = new ArrayList<>();
        for (String code : tags.split(",")) {
            for (TaskSeed.Tag t : seed().tags) {
                if (t.xmbqcode.equals(code)) {
                    names.add(t.xmbqname);
                }
            }
        }
        return String.join(",", names);
    }

    static String names(String usercodes) {
        List<String> names = new ArrayList<>();
        for (String u : usercodes.split(",")) {
            if (!u.trim().isEmpty()) {
                names.add(name(u.trim()));
            }
        }
        return String.join(",", names);
    }

    static List<TaskSeed.Task> tasks(Predicate<TaskSeed.Task> p) {
        List<TaskSeed.Task> out = new ArrayList<>();
        for (TaskSeed.Task t : seed().tasks) {
            if (p.test(t)) {
                out.add(t);
            }
        }
        return out;
    }

    /** Top-level tasks of a state that the user manages. */
    static List<TaskSeed.Task> supervise(String status, String user) {
        return tasks(t -> t.parentTaskId == 0 && String.valueOf(t.status).equals(status) && t.managers.equals(user));
    }

    /** Running tasks the user manages whose planned end has passed; title filters by subject. */
    static List<TaskSeed.Task> overdue(String user, String title) {
        String today = now();
        return tasks(t -> t.status == 2 && t.managers.equals(user) && t.plannedEndTime.compareTo(today) < 0
            && t.subject.contains(title));
    }

    /** The affairs of the request's form type (and status) waiting on userId/memberId, newest first. */
    static List<TaskSeed.Affair> affairs(StandIn.Req r) {
        String user = r.p("userId").isEmpty() ? r.p("memberId") : r.p("userId");
        String finished = r.p("isFinish").isEmpty() ? "0" : r.p("isFinish");
        List<TaskSeed.Affair> out = new ArrayList<>();
        for (TaskSeed.Affair a : seed().affairs) {
            TaskSeed.Task t = task(a.taskId);
            if (String.valueOf(a.memberId).equals(user) && String.valueOf(a.isFinish).equals(finished)
                && a.formApp.equals(r.p("formApp")) && (r.p("status").isEmpty() || r.p("status").equals(String.valueOf(a.status)))
                && (t == null || t.subject.contains(r.p("xmbqname")))) {
                out.add(0, a);
            }
        }
        return out;
    }

    static List<TaskSeed.Affair> waiting(String user, String formApp, String status) {
        List<TaskSeed.Affair> out = new ArrayList<>();
        for (TaskSeed.Affair a : seed().affairs) {
            if (String.valueOf(a.memberId).equals(user) && a.isFinish == 0 && a.formApp.equals(formApp)
                && (status == null || status.equals(String.valueOf(a.status)))) {
                out.add(a);
            }
        }
        return out;
    }

    /** A task as the list screens read it; managers is the list of managing users, children the sub-tasks. */
    static Map<String, Object> taskRow(TaskSeed.Task t) {
        List<Object> managers = new ArrayList<>();
        for (String u : t.managers.split(",")) {
            managers.add(map("id", num(u, 0), "realname", name(u)));
        }
        List<Object> children = new ArrayList<>();
        for (TaskSeed.Task c : tasks(c -> c.parentTaskId == t.id)) {
            children.add(map("id", c.id, "parentTaskId", c.parentTaskId, "subject", c.subject, "code", c.code,
                "managers", c.managers, "settle", c.settle));
        }
        Map<String, Object> o = map("id", t.id, "code", t.code, "subject", t.subject, "corpName", corpName(t.mdmcode),
            "managers", managers, "managersName", names(t.managers), "createUser", t.createUser, "createTime", t.createTime,
            "updateTime", t.updateTime, "settle", t.settle, "finishRate", t.finishRate, "status", t.status, "children", children);
        o.put("content", "计划" + t.plannedEndTime.substring(0, 10) + "完成，已完成" + t.finishRate + "%");
        return o;
    }

    static List<Object> taskRows(List<TaskSeed.Task> tasks) {
        List<Object> out = new ArrayList<>();
        for (TaskSeed.Task t : tasks) {
            out.add(taskRow(t));
        }
        return out;
    }

    /** An affair row: the task's subject, code and company, the sender, and what the form asks. */
    static Map<String, Object> affairRow(TaskSeed.Affair a) {
        TaskSeed.Task t = task(a.taskId);
        TaskSeed.Feedback f = "YR_TASK_FEEDBACK".equals(a.formApp) ? TaskAuditApi.feedback(a.formId) : null;
        return map("id", a.id, "formId", a.formId, "formApp", a.formApp, "memberId", a.memberId, "membeName", name(a.memberId),
            "createUser", String.valueOf(a.createUser), "senderName", name(a.createUser), "createTime", a.createTime,
            "code", t.code, "subject", t.subject, "corpName", corpName(t.mdmcode), "managersName", names(t.managers),
            "seq", a.seq, "processCode", a.processCode, "finishRate", f == null ? t.finishRate : f.finishRate,
            "tags", t.tags, "tagsName", tagsName(t.tags), "reason", a.reason, "attachments", a.attachments,
            "attachmentsName", a.attachmentsName, "status", a.status);
    }

    static List<Object> affairRows(List<TaskSeed.Affair> affairs) {
        List<Object> out = new ArrayList<>();
        for (TaskSeed.Affair a : affairs) {
            out.add(affairRow(a));
        }
        return out;
    }

    /** dhb running, jdyq overdue, yja closed (tasks the user manages), dqs waiting sign-for. */
    private static Object responseBadge(StandIn.Req r, String u) {
        String m = r.p("managers");
        return ok(map("dhb", supervise("2", m).size(), "jdyq", overdue(m, "").size(), "yja", supervise("3", m).size(),
            "dqs", waiting(m, "YR_TASK_INFO", "8").size()));
    }

    /** The reviews waiting on userId by form type; total is what the five review tabs list. */
    private static Object daibanBadge(StandIn.Req r, String u) {
        String m = r.p("userId");
        int info = waiting(m, "YR_TASK_INFO", "6").size(), feed = waiting(m, "YR_TASK_FEEDBACK", null).size(),
            stop = waiting(m, "YR_STOP", null).size(), alt = waiting(m, "YR_TASK_ALTERATION", null).size(),
            ja = waiting(m, "YR_", null).size();
        return ok(map("YR_TASK_INFO", info, "YR_TASK_FEEDBACK", feed, "YR_STOP", stop, "YR_TASK_ALTERATION", alt, "YR_JA", ja,
            "YR_QS", waiting(m, "YR_TASK_INFO", "8").size(), "total", info + feed + stop + alt + ja));
    }

    /** Top-level tasks of a state the user manages or takes part in, by title (xmbqname) and company (mdmcode). */
    private static Object participators(StandIn.Req r, String u) {
        String p = r.p("participators"), title = r.p("xmbqname"), corp = r.p("mdmcode");
        return ok(page(taskRows(tasks(t -> t.parentTaskId == 0 && String.valueOf(t.status).equals(r.p("status"))
            && (t.managers.equals(p) || ("," + t.participators + ",").contains("," + p + ","))
            && t.subject.contains(title) && (corp.isEmpty() || corp.equals(t.mdmcode)))), r));
    }

    /**
     * 签收, initiation approval and report approval. A report before its last step goes on to auditUser,
     * at the last (isLastUser 1) the task takes its finish rate. A task form sets the task to status; 8
     * (approved, to be signed for) waits on the manager (auditUser).
     */
    private static Object updateBiangeng(StandIn.Req r, String u) {
        TaskSeed.Affair a = affair(num(r.p("affairId"), 0));
        if (a == null || a.isFinish != 0) {
            return map("code", 500, "message", "该事项已处理");
        }
        TaskSeed.Task t = task(a.taskId);
        if ("YR_TASK_FEEDBACK".equals(a.formApp)) {
            if ("1".equals(r.p("isLastUser"))) {
                TaskAuditApi.approveFeedback(a, num(r.p("finishRate"), -1));
            } else {
                a.isFinish = 1;
                TaskAuditApi.next(a, num(r.p("auditUser"), 0));
            }
            return map("code", 0, "message", "审核成功");
        }
        a.isFinish = 1;
        t.status = num(r.p("status"), 2);
        t.updateTime = now();
        if (t.status == 8) {
            TaskSeed.Affair sign = TaskAuditApi.next(a, num(r.p("auditUser").split(",")[0], 0));
            sign.status = 8;
            sign.seq = 1;
        }
        return map("code", 0, "message", "签收成功");
    }

    /** Batch approval of progress reports: each affair is done and its report's finish rate goes to the task. */
    private static Object updateYJ(StandIn.Req r, String u) {
        String[] ids = r.p("spId").split(","), rates = r.p("spFinishRat").split(",");
        int n = 0;
        for (int i = 0; i < ids.length; i++) {
            TaskSeed.Affair a = affair(num(ids[i], 0));
            if (a != null && a.isFinish == 0 && String.valueOf(a.memberId).equals(u)) {
                TaskAuditApi.approveFeedback(a, num(i < rates.length ? rates[i] : "", -1));
                n++;
            }
        }
        return map("code", 0, "message", "审核成功", "data", n);
    }
}
