/*
 * Holds a read-only view of who currently holds a repair order. It has a status code plus one data
 * object naming the sender and the receiving member, with the receive and update times as strings
 * and a finish flag.
 */
package app.rear.bean;

/**
 * 维修单当前接单人员（getMaintainAffair）：发送人、接单人及时间，isFinish "1" 为已接单。
 */
public class FlowJsonBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String senderName;
        private String receiveTime;
        private String memberName;
        private String updateTime;
        /**
         * This is a string flag, so compare it with the text "1" rather than with an integer.
         */
        private String isFinish;

        public String getSenderName() {
            return senderName;
        }

        public String getReceiveTime() {
            return receiveTime;
        }

        public String getMemberName() {
            return memberName;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public String getIsFinish() {
            return isFinish;
        }
    }
}
