/*
 * Holds one task's detail record under the usual code/message wrapper, as a flat set of fields
 * that are almost all strings. Every field is stored exactly as received. Nothing here parses
 * times, checks that dates are ordered, or keeps related fields such as an id list and its name
 * list in step. Callers read the values through the getters and do any conversion themselves.
 */
package app.task.bean;

/** 任务详情（签收、立项审核）。 */
public class QianDepJsonBean {
    /**
     * The outer reply status is an int. It is separate from the String code field inside DataBean,
     * so the two must not be confused.
     */
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * A primitive int, so it defaults to 0 when absent and cannot signal "missing".
         */
        private int id;
        /**
         * managers and managersName are two independent strings. Updating one does not change the
         * other.
         */
        private String managers;
        private String managersName;
        private String importantLevel;
        private String subject;
        /**
         * The task's own String code, distinct from the outer int code of the reply.
         */
        private String code;
        /**
         * The planned start and end times are kept as raw strings, and no check here ensures that
         * the start comes before the end.
         */
        private String plannedStartTime;
        private String plannedEndTime;
        /**
         * The three update-cycle fields are stored unparsed. Any meaning or format in them is left
         * to the code that reads them.
         */
        private String updateCycle;
        private String updateCycleData;
        private String updateCycleTime;
        private String reportTime;
        private String tagsName;
        /**
         * The field keeps the spelling tagRearmk, and its accessors match that spelling.
         */
        private String tagRearmk;
        private String superviceName;
        private String memo;
        private String participatorsName;
        /**
         * attachments and attachmentsName are parallel strings. Nothing here splits them or checks
         * that they pair up one to one.
         */
        private String attachments;
        private String attachmentsName;
        /**
         * An int that defaults to 0 when absent, unlike the String fields, which default to null.
         */
        private int createUser;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getManagers() {
            return managers;
        }

        public void setManagers(String managers) {
            this.managers = managers;
        }

        public String getManagersName() {
            return managersName;
        }

        public void setManagersName(String managersName) {
            this.managersName = managersName;
        }

        public String getImportantLevel() {
            return importantLevel;
        }

        public void setImportantLevel(String importantLevel) {
            this.importantLevel = importantLevel;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getPlannedStartTime() {
            return plannedStartTime;
        }

        public void setPlannedStartTime(String plannedStartTime) {
            this.plannedStartTime = plannedStartTime;
        }

        public String getPlannedEndTime() {
            return plannedEndTime;
        }

        public void setPlannedEndTime(String plannedEndTime) {
            this.plannedEndTime = plannedEndTime;
        }

        public String getUpdateCycle() {
            return updateCycle;
        }

        public void setUpdateCycle(String updateCycle) {
            this.updateCycle = updateCycle;
        }

        public String getUpdateCycleData() {
            return updateCycleData;
        }

        public void setUpdateCycleData(String updateCycleData) {
            this.updateCycleData = updateCycleData;
        }

        public String getUpdateCycleTime() {
            return updateCycleTime;
        }

        public void setUpdateCycleTime(String updateCycleTime) {
            this.updateCycleTime = updateCycleTime;
        }

        public String getReportTime() {
            return reportTime;
        }

        public void setReportTime(String reportTime) {
            this.reportTime = reportTime;
        }

        public String getTagsName() {
            return tagsName;
        }

        public void setTagsName(String tagsName) {
            this.tagsName = tagsName;
        }

        public String getTagRearmk() {
            return tagRearmk;
        }

        public void setTagRearmk(String tagRearmk) {
            this.tagRearmk = tagRearmk;
        }

        public String getSuperviceName() {
            return superviceName;
        }

        public void setSuperviceName(String superviceName) {
            this.superviceName = superviceName;
        }

        public String getMemo() {
            return memo;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }

        public String getParticipatorsName() {
            return participatorsName;
        }

        public void setParticipatorsName(String participatorsName) {
            this.participatorsName = participatorsName;
        }

        public String getAttachments() {
            return attachments;
        }

        public void setAttachments(String attachments) {
            this.attachments = attachments;
        }

        public String getAttachmentsName() {
            return attachmentsName;
        }

        public void setAttachmentsName(String attachmentsName) {
            this.attachmentsName = attachmentsName;
        }

        public int getCreateUser() {
            return createUser;
        }

        public void setCreateUser(int createUser) {
            this.createUser = createUser;
        }
    }
}
