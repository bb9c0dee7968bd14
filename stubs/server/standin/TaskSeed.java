package standin;

import java.util.ArrayList;
import java.util.List;

/** The task server's state (data/task.json): companies, tags, tasks, the affairs waiting on users, reports, replies, alterations, files. */
public class TaskSeed {
    public List<Corp> corps;
    public List<Tag> tags;
    public List<Task> tasks;
    public List<Affair> affairs;
    public List<Feedback> feedbacks;
    public List<Reply> replies;
    public List<Alteration> alterations;
    public List<File> files = new ArrayList<>();

    /** The state as JSON, for tests that put it back afterwards (restore). */
    public String snapshot() {
        return State.GSON.toJson(this);
    }

    public Task task(int id) {
        for (Task t : tasks) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    public void restore(String json) {
        TaskSeed s = State.GSON.fromJson(json, TaskSeed.class);
        corps = s.corps;
        tags = s.tags;
        tasks = s.tasks;
        affairs = s.affairs;
        feedbacks = s.feedbacks;
        replies = s.replies;
        alterations = s.alterations;
        files = s.files;
    }

    public static class Corp {
        public int ID, CREATE_USER;
        public long CREATE_TIME;
        public String CODE, NAME, MDM_CODE, FATHERCORP, ISSEAL, TS;
    }

    public static class Tag {
        public String xmbqcode, xmbqname;
    }

    /** status: 8 waiting sign-for, 6 initiation review, 2 running, 10 altering, 9 closing, 3 closed, 4 stopped. */
    public static class Task {
        public int id, parentTaskId, createUser, finishRate, status;
        public String code, subject, mdmcode, managers, participators, supervice, tags, memo, attachments, attachmentsName,
            importantLevel, plannedStartTime, plannedEndTime, updateCycle, updateCycleData, updateCycleTime, createTime,
            updateTime, settle, reason;
    }

    /** One step of a form (formApp YR_TASK_INFO/YR_TASK_FEEDBACK/YR_STOP/YR_TASK_ALTERATION, and YR_ for closure as the app names it) waiting on memberId. */
    public static class Affair {
        public int id, formId, taskId, memberId, createUser, status, isFinish, seq;
        public String formApp, processCode, createTime, reason, attachments, attachmentsName;
    }

    /** A progress report; status 0 under review, 1 approved, 2 returned. */
    public static class Feedback {
        public int id, taskId, createUser, finishRate, status;
        public String content, createTime, attachments, attachmentsName, processCode;
    }

    /** A reply or review note; on a report (feedbackId) or on a task's form (formApp). */
    public static class Reply {
        public int id, taskId, feedbackId, createUser;
        public String content, createTime, formApp;

        String formApp() {
            return formApp == null ? "YR_TASK_INFO" : formApp;
        }
    }

    public static class Alteration {
        public int id, taskId, createUser;
        /** alterationType 1: new dates (actualStartTime/actualEndTime); otherwise a new manager (managers). */
        public String reason, createTime, alterationType, managers, oldManagers, plannedStartTime, plannedEndTime,
            actualStartTime, actualEndTime, attachments, attachmentsName;
    }

    /** An attachment served at ${RWIP}/files/<name>: seeded ones carry text, uploads their bytes. */
    public static class File {
        public String name, text;
        transient byte[] bytes;
    }
}
