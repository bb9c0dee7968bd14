package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Task server (Global.RWIP), 任务管理 detail side: task details, progress reports, replies, the reviews
 * and their steps, uploads. State: data/task.json (TaskSeed).
 */
final class TaskAuditApi {
    private TaskAuditApi() {
    }

    static void add(Map<String, StandIn.Api> m) {
        TaskInfoApi.token(m, "/api/yrtaskinfo/getDetails", (r, u) -> details(TaskInfoApi.task(TaskInfoApi.num(r.p("id"), 0))));
        m.put("/files/", TaskAuditApi::file);
        TaskInfoApi.token(m, "/api/yrtaskinfo/info/", (r, u) -> details(TaskInfoApi.task(TaskInfoApi.num(last(r), 0))));
        TaskInfoApi.token(m, "/api/yrtaskfeedback/infoBill/", TaskAuditApi::infoBill);
        TaskInfoApi.token(m, "/api/yrtaskalteration/info/", TaskAuditApi::alteration);
        TaskInfoApi.token(m, "/api/affair/getNextStepUser", (r, u) -> TaskInfoApi.map0("data",
            TaskInfoApi.num(r.p("seq"), 1) <= STEPS ? users("") : new ArrayList<>()));
        TaskInfoApi.token(m, "/api/affair/zsyr/getUserlist", (r, u) -> TaskInfoApi.ok(State.map("list", users(r.p("userId")))));
        TaskInfoApi.token(m, "/api/affair/getUserlist", (r, u) -> TaskInfoApi.ok(State.map("list", users(r.p("creatUser")))));
        TaskInfoApi.token(m, "/api/local/ajxUploadFile", TaskAuditApi::upload);
        TaskInfoApi.token(m, "/api/yrtaskfeedback/save", TaskAuditApi::saveFeedback);
        TaskInfoApi.token(m, "/api/yrtaskreply/save", TaskAuditApi::saveReply);
        TaskInfoApi.token(m, "/api/yrtaskinfo/update/finish", (r, u) -> step(r, t -> t.status = TaskInfoApi.num(r.p("status"), 2)));
        TaskInfoApi.token(m, "/api/yrtaskinfo/updateBg", (r, u) -> step(r, t -> {
            t.status = TaskInfoApi.num(r.p("status"), 2);
            t.plannedStartTime = r.p("plannedStartTime");
            t.plannedEndTime = r.p("plannedEndTime");
            t.managers = r.p("managers");
        }));
        TaskInfoApi.token(m, "/api/affair/updateFinish", (r, u) -> {
            TaskSeed.Affair a = TaskInfoApi.affair(TaskInfoApi.num(r.p("id"), 0));
            if (a != null) {
                a.isFinish = 1;
            }
            return State.map("code", 0, "message", "success");
        });
        TaskInfoApi.token(m, "/api/affair/back", TaskAuditApi::back);
    }

    /** Review steps of every process: a form at step STEPS is at its last reviewer. */
    static final int STEPS = 2;

    /** The users a step may go to ({ID, REALNAME}): every enabled user but the one named. */
    static List<Object> users(String except) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> u : StandIn.st.users) {
            if (!Boolean.TRUE.equals(u.get("disabled")) && !State.s(u, "usercode").equals(except)) {
                out.add(State.map("ID", TaskInfoApi.num(State.s(u, "usercode"), 0), "REALNAME", State.s(u, "name")));
            }
        }
        return out;
    }

    /** A stop, closure or alteration review: before the last step it goes on to auditUser; at the last the task changes. */
    private static Object step(StandIn.Req r, java.util.function.Consumer<TaskSeed.Task> last) {
        TaskSeed.Affair a = TaskInfoApi.affair(TaskInfoApi.num(r.p("affairId"), 0));
        if (a == null || a.isFinish != 0) {
            return State.map("code", 500, "message", "该事项已处理");
        }
        a.isFinish = 1;
        if (a.seq >= STEPS) {
            TaskSeed.Task t = TaskInfoApi.task(a.taskId);
            last.accept(t);
            t.updateTime = TaskInfoApi.now();
        } else {
            next(a, TaskInfoApi.num(r.p("auditUser"), 0));
        }
        return State.map("code", 0, "message", "审核成功");
    }

    /** Returned to the sender: the affair is done, a report is refused, a request leaves the task running. */
    private static Object back(StandIn.Req r, String u) {
        TaskSeed.Affair a = TaskInfoApi.affair(TaskInfoApi.num(r.p("affairId"), 0));
        if (a == null || a.isFinish != 0) {
            return State.map("code", 500, "message", "该事项已处理");
        }
        a.isFinish = 1;
        TaskSeed.Task t = TaskInfoApi.task(a.taskId);
        if ("YR_TASK_FEEDBACK".equals(a.formApp)) {
            feedback(a.formId).status = 2;
            t.settle = "0";
        } else {
            t.status = "YR_TASK_INFO".equals(a.formApp) ? 1 : 2;
        }
        return State.map("code", 0, "message", "已退回");
    }

    /** The report under review (formId) with its task, the task's replies and earlier reports. */
    private static Object infoBill(StandIn.Req r, String u) {
        TaskSeed.Feedback f = feedback(TaskInfoApi.num(last(r), 0));
        if (f == null) {
            return State.map("code", 500, "message", "汇报不存在");
        }
        Map<String, Object> o = task(TaskInfoApi.task(f.taskId));
        o.put("id", f.id);
        o.put("content", f.content);
        o.put("finishRate", f.finishRate);
        o.put("attachments", f.attachments);
        o.put("attachmentsName", f.attachmentsName);
        o.put("createUser", f.createUser);
        return TaskInfoApi.ok(o);
    }

    private static Object alteration(StandIn.Req r, String u) {
        TaskSeed.Alteration al = null;
        for (TaskSeed.Alteration x : TaskInfoApi.seed().alterations) {
            if (x.id == TaskInfoApi.num(last(r), 0)) {
                al = x;
            }
        }
        if (al == null) {
            return State.map("code", 500, "message", "变更不存在");
        }
        TaskSeed.Task t = TaskInfoApi.task(al.taskId);
        List<Object> replies = new ArrayList<>();
        for (TaskSeed.Reply p : TaskInfoApi.seed().replies) {
            if (p.taskId == t.id && p.feedbackId == 0) {
                replies.add(reply(p, p.formApp()));
            }
        }
        return TaskInfoApi.ok(State.map("id", al.id, "taskId", t.id, "code", t.code, "subject", t.subject,
            "alterationType", al.alterationType, "managers", al.managers, "managersName", TaskInfoApi.names(al.managers),
            "oldManagers", al.oldManagers, "oldManagersName", TaskInfoApi.names(al.oldManagers), "createUser", al.createUser,
            "plannedStartTime", al.plannedStartTime, "plannedEndTime", al.plannedEndTime, "actualStartTime", al.actualStartTime,
            "actualEndTime", al.actualEndTime, "reason", al.reason, "attachments", al.attachments,
            "attachmentsName", al.attachmentsName, "taskReply", replies));
    }

    /** Stores the multipart "file" and answers its name and the URL that serves it. */
    private static Object upload(StandIn.Req r, String u) throws Exception {
        Object[] part = r.files.get("file");
        if (part == null) {
            return State.map("code", 500, "message", "没有文件");
        }
        // the multipart header's file name arrives as UTF-8 bytes read one per char
        String name = new String(((String) part[0]).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        TaskSeed.File f = new TaskSeed.File();
        f.name = nextId() + "-" + name;
        f.bytes = (byte[]) part[1];
        TaskInfoApi.seed().files.add(f);
        String host = "http://" + r.ex.getRequestHeaders().getFirst("Host");
        return TaskInfoApi.ok(State.map("filename", name, "path",
            host + "/files/" + java.net.URLEncoder.encode(f.name, "UTF-8").replace("+", "%20")));
    }

    /** A progress report: it waits on the reviewer (auditUser) the sender picked; the task counts as reported. */
    private static Object saveFeedback(StandIn.Req r, String u) {
        TaskSeed.Task t = TaskInfoApi.task(TaskInfoApi.num(r.p("id"), 0));
        int reviewer = TaskInfoApi.num(r.p("auditUser"), 0);
        if (t == null || StandIn.st.user(String.valueOf(reviewer)) == null) {
            return State.map("code", 500, "message", t == null ? "任务不存在" : "请选择审核人");
        }
        TaskSeed.Feedback f = new TaskSeed.Feedback();
        f.id = nextId();
        f.taskId = t.id;
        f.createUser = TaskInfoApi.num(r.p("senderId"), 0);
        f.finishRate = TaskInfoApi.num(r.p("finishRate"), t.finishRate);
        f.content = r.p("content");
        f.createTime = TaskInfoApi.now();
        f.attachments = r.p("attachments");
        f.attachmentsName = r.p("attachmentsName");
        f.processCode = r.p("processCode");
        TaskInfoApi.seed().feedbacks.add(f);
        TaskSeed.Affair a = new TaskSeed.Affair();
        a.id = nextId();
        a.formApp = "YR_TASK_FEEDBACK";
        a.formId = f.id;
        a.taskId = t.id;
        a.memberId = reviewer;
        a.createUser = f.createUser;
        a.status = t.status;
        a.seq = 1;
        a.processCode = f.processCode;
        a.createTime = f.createTime;
        a.reason = "";
        a.attachments = f.attachments;
        a.attachmentsName = f.attachmentsName;
        TaskInfoApi.seed().affairs.add(a);
        t.settle = "1";
        t.updateTime = f.createTime;
        return State.map("code", 0, "message", "汇报成功", "data", f.id);
    }

    /** A reply or review note on a task's form, or on a report (feedbackId) for YR_TASK_FEEDBACK. */
    private static Object saveReply(StandIn.Req r, String u) {
        TaskSeed.Reply p = new TaskSeed.Reply();
        p.id = nextId();
        p.formApp = r.p("formApp");
        p.taskId = TaskInfoApi.num(r.p("taskId").isEmpty() ? r.p("id") : r.p("taskId"), 0);
        p.feedbackId = "YR_TASK_FEEDBACK".equals(p.formApp) ? TaskInfoApi.num(r.p("feedbackId"), 0) : 0;
        TaskSeed.Feedback f = feedback(p.feedbackId);
        if (f != null) {
            p.taskId = f.taskId;
        }
        p.createUser = TaskInfoApi.num(r.p("createUser"), 0);
        p.content = r.p("content");
        p.createTime = TaskInfoApi.now();
        if (p.content.isEmpty()) {
            return State.map("code", 0, "message", "无内容");
        }
        TaskInfoApi.seed().replies.add(p);
        return State.map("code", 0, "message", "回复成功");
    }

    /** The value at the end of the path (/api/yrtaskinfo/info/{id}). */
    static String last(StandIn.Req r) {
        String path = r.ex.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** An attachment's bytes by its name (the URL the upload answered or the seed gives). */
    private static Object file(StandIn.Req r) {
        for (TaskSeed.File f : TaskInfoApi.seed().files) {
            if (f.name.equals(last(r))) {
                return new StandIn.Raw("application/octet-stream",
                    f.bytes != null ? f.bytes : f.text.getBytes(StandardCharsets.UTF_8));
            }
        }
        StandIn.Raw none = new StandIn.Raw("text/plain", new byte[0]);
        none.status = 404;
        return none;
    }

    static Map<String, Object> reply(TaskSeed.Reply p, String formApp) {
        return State.map("createTime", p.createTime, "realName", TaskInfoApi.name(p.createUser), "content", p.content,
            "formApp", formApp);
    }

    /** The task with its replies (taskReplyBO) and its approved or waiting reports with theirs (taskFeedbackBO). */
    static Map<String, Object> task(TaskSeed.Task t) {
        List<Object> replies = new ArrayList<>(), reports = new ArrayList<>();
        for (TaskSeed.Reply p : TaskInfoApi.seed().replies) {
            if (p.taskId == t.id) {
                replies.add(reply(p, p.feedbackId == 0 ? p.formApp() : "YR_TASK_FEEDBACK"));
            }
        }
        for (TaskSeed.Feedback f : TaskInfoApi.seed().feedbacks) {
            if (f.taskId == t.id && f.status != 2) {
                List<Object> own = new ArrayList<>();
                for (TaskSeed.Reply p : TaskInfoApi.seed().replies) {
                    if (p.feedbackId == f.id) {
                        own.add(reply(p, "YR_TASK_FEEDBACK"));
                    }
                }
                reports.add(State.map("id", f.id, "attachments", f.attachments, "attachmentsName", f.attachmentsName,
                    "createTime", f.createTime, "realName", TaskInfoApi.name(f.createUser), "content", f.content,
                    "finishRate", f.finishRate, "taskReply", own));
            }
        }
        TaskSeed.Task parent = TaskInfoApi.task(t.parentTaskId);
        Map<String, Object> o = State.map("id", t.id, "taskId", t.id, "code", t.code, "subject", t.subject,
            "corpName", TaskInfoApi.corpName(t.mdmcode), "importantLevel", t.importantLevel, "managers", t.managers,
            "managersName", TaskInfoApi.names(t.managers), "participators", t.participators,
            "participatorsName", TaskInfoApi.names(t.participators), "supervice", t.supervice,
            "superviceName", TaskInfoApi.names(t.supervice), "plannedStartTime", t.plannedStartTime,
            "plannedEndTime", t.plannedEndTime, "updateCycle", t.updateCycle, "updateCycleData", t.updateCycleData,
            "updateCycleTime", t.updateCycleTime, "memo", t.memo, "tags", t.tags, "tagsName", TaskInfoApi.tagsName(t.tags),
            "tagRearmk", TaskInfoApi.tagsName(t.tags), "attachments", t.attachments, "attachmentsName", t.attachmentsName,
            "createUser", t.createUser, "createTime", t.createTime, "finishRate", t.finishRate, "status", t.status,
            "content", t.reason, "parentTaskSubject", parent == null ? "" : parent.subject);
        o.put("taskReplyBO", replies);
        o.put("taskFeedbackBO", reports);
        return o;
    }

    private static Object details(TaskSeed.Task t) {
        return t == null ? State.map("code", 500, "message", "任务不存在") : TaskInfoApi.ok(task(t));
    }

    static TaskSeed.Feedback feedback(int id) {
        for (TaskSeed.Feedback f : TaskInfoApi.seed().feedbacks) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }

    /** The affair's next step: a new affair of the same form for the next user. */
    static TaskSeed.Affair next(TaskSeed.Affair a, int user) {
        TaskSeed.Affair n = new TaskSeed.Affair();
        n.id = nextId();
        n.formId = a.formId;
        n.taskId = a.taskId;
        n.memberId = user;
        n.createUser = a.createUser;
        n.status = a.status;
        n.seq = a.seq + 1;
        n.formApp = a.formApp;
        n.processCode = a.processCode;
        n.createTime = TaskInfoApi.now();
        n.reason = a.reason;
        n.attachments = a.attachments;
        n.attachmentsName = a.attachmentsName;
        TaskInfoApi.seed().affairs.add(n);
        return n;
    }

    static int nextId() {
        int max = 1000;
        TaskSeed s = TaskInfoApi.seed();
        for (TaskSeed.Affair a : s.affairs) {
            max = Math.max(max, a.id);
        }
        for (TaskSeed.Feedback f : s.feedbacks) {
            max = Math.max(max, f.id);
        }
        for (TaskSeed.Reply r : s.replies) {
            max = Math.max(max, r.id);
        }
        for (TaskSeed.File f : s.files) {
            max = Math.max(max, f.name.contains("-") ? TaskInfoApi.num(f.name.substring(0, f.name.indexOf('-')), 0) : 0);
        }
        return max + 1;
    }

    /** A report approved as the last step: the affair is done, the report approved, the task takes its finish rate. */
    static void approveFeedback(TaskSeed.Affair a, int rate) {
        a.isFinish = 1;
        TaskSeed.Feedback f = feedback(a.formId);
        TaskSeed.Task t = TaskInfoApi.task(a.taskId);
        if (f != null) {
            f.status = 1;
            t.finishRate = rate < 0 ? f.finishRate : rate;
            t.settle = "1";
            t.updateTime = TaskInfoApi.now();
        }
    }
}
