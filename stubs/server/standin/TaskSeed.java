package standin;

import java.util.ArrayList;
import java.util.List;

/** The task server's state (data/task.json): companies, tags, tasks, the affairs waiting on users, reports, replies, alterations, files. */
public class TaskSeed {
    List<Corp> corps;
    List<Tag> tags;
    List<Task> tasks;
    List<Affair> affairs;
    List<Feedback> feedbacks;
    List<Reply> replies;
    List<Alteration> alterations;
    List<File> files = new ArrayList<>();

    static class Corp {
        int ID, CREATE_USER;
        long CREATE_TIME;
        String CODE, NAME, MDM_CODE, FATHERCORP, ISSEAL, TS;
    }

    static class Tag {
        String xmbqcode, xmbqname;
    }

    /** status: 8 waiting sign-for, 6 initiation review, 2 running, 10 altering, 9 closing, 3 closed, 4 stopped. */
    static class Task {
        int id, parentTaskId, createUser, finishRate, status;
        String code, subject, mdmcode, managers, participators, supervice, tags, memo, attachments, attachmentsName,
            importantLevel, plannedStartTime, plannedEndTime, updateCycle, updateCycleData, updateCycleTime, createTime,
            updateTime, settle, reason;
    }

    /** One step of a form (formApp YR_TASK_INFO/YR_TASK_FEEDBACK/YR_STOP/YR_TASK_ALTERATION/YR_JA) waiting on memberId. */
    static class Affair {
        int id, formId, taskId, memberId, createUser, status, isFinish, seq;
        String formApp, processCode, createTime, reason, attachments, attachmentsName;
    }

    /** A progress report; status 0 under review, 1 approved, 2 returned. */
    static class Feedback {
        int id, taskId, createUser, finishRate, status;
        String content, createTime, attachments, attachmentsName, processCode;
    }

    static class Reply {
        int id, taskId, feedbackId, createUser;
        String content, createTime;
    }

    static class Alteration {
        int id, taskId, createUser;
        String reason, createTime, managers, plannedStartTime, plannedEndTime, attachments, attachmentsName;
    }

    /** An attachment served at ${RWIP}/files/<name>: seeded ones carry text, uploads their bytes. */
    static class File {
        String name, text;
        transient byte[] bytes;
    }
}
