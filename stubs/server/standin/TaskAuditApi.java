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
        TaskInfoApi.token(m, "/api/yrtaskinfo/info/", (r, u) -> details(TaskInfoApi.task(TaskInfoApi.num(last(r), 0))));
        m.put("/files/", TaskAuditApi::file);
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
