/*
 * Holds a pending progress-report and change list reply: code, message and data, whose list holds
 * one ListBean per item. Each item carries ids, sequence, process code, tags, company, finish
 * rate, creator, code, time, sender and subject. Its fields match MyLiveList except for the names
 * tagsName and finishRate and the lack of a select flag.
 */
package app.task.bean;

import java.util.List;

/** 待审核事项（进度汇报、变更）列表。 */
public class DSHbean {
    private int code;
    private String message;
    /**
     * A single data object whose list holds the items.
     */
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
         * Null if never set, so iterating getList needs a null check.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {
            private int id;
            private int formId;
            private int memberId;
            private int seq;
            private String processCode;
            private String tags;
            /**
             * Spelled tagsName here but tagsname in MyLiveList.
             */
            private String tagsName;
            private String corpName;
            /**
             * finishRate here; MyLiveList names it finishRat and shows it as a percentage.
             */
            private int finishRate;
            /**
             * A String, as in AppJsonBean, but an int in AlterationBean.
             */
            private String createUser;
            private String code;
            /**
             * Kept as the given string, not parsed.
             */
            private String createTime;
            private String senderName;
            private String subject;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getFormId() {
                return formId;
            }

            public void setFormId(int formId) {
                this.formId = formId;
            }

            public int getMemberId() {
                return memberId;
            }

            public void setMemberId(int memberId) {
                this.memberId = memberId;
            }

            public int getSeq() {
                return seq;
            }

            public void setSeq(int seq) {
                this.seq = seq;
            }

            public String getProcessCode() {
                return processCode;
            }

            public void setProcessCode(String processCode) {
                this.processCode = processCode;
            }

            public String getTags() {
                return tags;
            }

            public void setTags(String tags) {
                this.tags = tags;
            }

            public String getTagsName() {
                return tagsName;
            }

            public void setTagsName(String tagsName) {
                this.tagsName = tagsName;
            }

            public String getCorpName() {
                return corpName;
            }

            public void setCorpName(String corpName) {
                this.corpName = corpName;
            }

            public int getFinishRate() {
                return finishRate;
            }

            public void setFinishRate(int finishRate) {
                this.finishRate = finishRate;
            }

            public String getCreateUser() {
                return createUser;
            }

            public void setCreateUser(String createUser) {
                this.createUser = createUser;
            }

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getSenderName() {
                return senderName;
            }

            public void setSenderName(String senderName) {
                this.senderName = senderName;
            }

            public String getSubject() {
                return subject;
            }

            public void setSubject(String subject) {
                this.subject = subject;
            }
        }
    }
}
