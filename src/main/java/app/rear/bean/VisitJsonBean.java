/*
 * Holds read-only service ratings for a visit. It has a status code, then a data object whose list
 * holds entries of three integer scores for timeliness, attitude and result, plus an integer
 * finish flag.
 */
package app.rear.bean;

import java.util.List;

/**
 * 回访单的服务评价（getElalvuateInfo）：及时性、态度、结果（星数），isFinish 0 已完成、1 未完成。
 */
public class VisitJsonBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private int timeliness;
            private int attitude;
            private int result;
            /**
             * This flag is an int, so an unset field reads as 0, which here means finished; a
             * missing value therefore looks complete.
             */
            private int isFinish;

            public int getTimeliness() {
                return timeliness;
            }

            public int getAttitude() {
                return attitude;
            }

            public int getResult() {
                return result;
            }

            public int getIsFinish() {
                return isFinish;
            }
        }
    }
}
