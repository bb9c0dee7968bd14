/*
 * Holds a reply whose data wraps a list of pending items. Each item carries int ids (the item, a
 * form and a member) plus a company name, subject, code, member name and creation time as strings.
 * The class does no filtering or sorting, so the list keeps whatever order it was filled in.
 */
package app.task.bean;

import java.util.List;

/** 待签收事项列表。 */
public class QianZJsonBean {
    private int code;
    private String message;
    /**
     * The list sits one level down, at data.list, so a caller must guard against both data and
     * list being null.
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
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {
            private int id;
            /**
             * formId and memberId are primitive ints that read as 0 when unset, alongside the
             * item's own id.
             */
            private int formId;
            private int memberId;
            private String corpName;
            private String subject;
            private String code;
            /**
             * The field keeps the spelling membeName, with accessors to match.
             */
            private String membeName;
            /**
             * The creation time stays a raw string with no parsing.
             */
            private String createTime;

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

            public String getCorpName() {
                return corpName;
            }

            public void setCorpName(String corpName) {
                this.corpName = corpName;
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

            public String getMembeName() {
                return membeName;
            }

            public void setMembeName(String membeName) {
                this.membeName = membeName;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }
        }
    }
}
