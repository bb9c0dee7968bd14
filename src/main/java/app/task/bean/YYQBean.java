/*
 * Holds a reply whose data wraps a list of task rows. Each row carries an int id, company name,
 * subject, code, manager names, content, creation time, a structured managers list and an int
 * finishRate. It is storage only, with no computation of rates or filtering by date.
 */
package app.task.bean;

import java.util.List;

/** 已逾期任务列表。 */
public class YYQBean {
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
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {
            private int id;
            private String corpName;
            private String subject;
            private String code;
            /**
             * managersName is a single string, and managers is a separate list. Nothing keeps the
             * two consistent.
             */
            private String managersName;
            private String content;
            private String createTime;
            /**
             * The managers list reuses the nested managers type from InProJsonBean, so rows from
             * the two beans share that element type.
             */
            private List<InProJsonBean.DataBean.ListBean.ManagersBean> managers;
            /**
             * An int with no range check, so whatever value is set is returned unchanged. It
             * defaults to 0 when absent.
             */
            private int finishRate;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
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

            public String getManagersName() {
                return managersName;
            }

            public void setManagersName(String managersName) {
                this.managersName = managersName;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public List<InProJsonBean.DataBean.ListBean.ManagersBean> getManagers() {
                return managers;
            }

            public void setManagers(List<InProJsonBean.DataBean.ListBean.ManagersBean> managers) {
                this.managers = managers;
            }

            public int getFinishRate() {
                return finishRate;
            }

            public void setFinishRate(int finishRate) {
                this.finishRate = finishRate;
            }
        }
    }
}
