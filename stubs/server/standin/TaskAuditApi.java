package standin;

import java.util.Map;

/**
 * Task server (Global.RWIP), 任务管理 detail side: task details, progress reports, replies, the reviews
 * and their steps, uploads. State: data/task.json (TaskSeed).
 */
final class TaskAuditApi {
    private TaskAuditApi() {
    }

    static void add(Map<String, StandIn.Api> m) {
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
