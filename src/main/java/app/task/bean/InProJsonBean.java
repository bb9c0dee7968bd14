/*
 * Mirrors a task list reply: data carries a totalCount and a list of task rows. Each row holds
 * task fields, a list of manager objects, status and finishRate as ints, and a list of child tasks
 * whose own managers field is a single string. totalCount is stored apart from the list, so the
 * list size and the count can differ, and nothing here reconciles them.
 */
package app.task.bean;

import java.util.List;

/** 任务列表（参与的、按状态负责的、已结案）。 */
public class InProJsonBean {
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
         * The reported total, independent of list.size(); 0 when absent.
         */
        private int totalCount;
        /**
         * Null until setList runs, so an absent list and an empty one differ: null versus size 0.
         */
        private List<ListBean> list;

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * One task row; createTime and updateTime are strings kept without parsing.
         */
        public static class ListBean {
            private int id;
            private String code;
            private String subject;
            private String corpName;
            /**
             * A list of objects with id and realname, whereas managersName is one string; the two
             * are not checked against each other.
             */
            private List<ManagersBean> managers;
            private String managersName;
            /**
             * An int here, unlike the String createUser in JieAnBean.
             */
            private int createUser;
            private String createTime;
            private String updateTime;
            private String settle;
            private int finishRate;
            /**
             * A bare int with no constants or allowed values defined here; an unset status reads
             * as 0.
             */
            private int status;
            /**
             * Children nest one level only, because ChildrenBean has no children list of its own.
             * Null until set.
             */
            private List<ChildrenBean> children;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getSubject() {
                return subject;
            }

            public void setSubject(String subject) {
                this.subject = subject;
            }

            public String getCorpName() {
                return corpName;
            }

            public void setCorpName(String corpName) {
                this.corpName = corpName;
            }

            public List<ManagersBean> getManagers() {
                return managers;
            }

            public void setManagers(List<ManagersBean> managers) {
                this.managers = managers;
            }

            public String getManagersName() {
                return managersName;
            }

            public void setManagersName(String managersName) {
                this.managersName = managersName;
            }

            public int getCreateUser() {
                return createUser;
            }

            public void setCreateUser(int createUser) {
                this.createUser = createUser;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getUpdateTime() {
                return updateTime;
            }

            public void setUpdateTime(String updateTime) {
                this.updateTime = updateTime;
            }

            public String getSettle() {
                return settle;
            }

            public void setSettle(String settle) {
                this.settle = settle;
            }

            public int getFinishRate() {
                return finishRate;
            }

            public void setFinishRate(int finishRate) {
                this.finishRate = finishRate;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public List<ChildrenBean> getChildren() {
                return children;
            }

            public void setChildren(List<ChildrenBean> children) {
                this.children = children;
            }

            /**
             * A manager entry whose field is realname in lower case, unlike realName in the reply
             * beans and REALNAME in GetConfigReq, so each accessor follows its own class's
             * spelling.
             */
            public static class ManagersBean {
                private int id;
                private String realname;

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public String getRealname() {
                    return realname;
                }

                public void setRealname(String realname) {
                    this.realname = realname;
                }
            }

            /**
             * Child task with the same fields as InChildrenBean except corpName, yet a separate
             * type, so the two are not assignable and values move between them only field by
             * field.
             */
            public static class ChildrenBean {
                private int id;
                /**
                 * Stored as given; nothing checks that it equals the enclosing row's id.
                 */
                private int parentTaskId;
                private String subject;
                private String code;
                /**
                 * A String here, not the List<ManagersBean> that the enclosing row uses.
                 */
                private String managers;
                private String settle;

                public int getId() {
                    return id;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public int getParentTaskId() {
                    return parentTaskId;
                }

                public void setParentTaskId(int parentTaskId) {
                    this.parentTaskId = parentTaskId;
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

                public String getManagers() {
                    return managers;
                }

                public void setManagers(String managers) {
                    this.managers = managers;
                }

                public String getSettle() {
                    return settle;
                }

                public void setSettle(String settle) {
                    this.settle = settle;
                }
            }
        }
    }
}
