/*
 * Holds the customer replies. code and msg are strings. data is null or empty for replies that
 * carry no list. Each DataBean is read-only.
 */
package app.outdoor;

import java.util.List;

/**
 * 外勤客户接口的应答：客户列表（getList、searchInfo）或保存结果（loginIn、getSvae、getUpdate）
 */
public class OurDoorbean {
    private String code;
    private String msg;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * 一个客户：distance 为离当前位置的米数，creattime 为今天的签到状态（1 已签到，2 已签退）
     */
    public static class DataBean {
        private String customid;
        private String address;
        private String companynmae;
        private String customname;
        private String creatby;
        private String latitude;
        private String longitude;
        private String customphone;
        private String customarea;
        /**
         * distance is the only numeric field. Coordinates, phone numbers and status all stay
         * strings and must be parsed by callers.
         */
        private int distance;
        private String creattime;

        public String getCustomid() {
            return customid;
        }

        public String getAddress() {
            return address;
        }

        public String getCompanynmae() {
            return companynmae;
        }

        public String getCustomname() {
            return customname;
        }

        public String getCreatby() {
            return creatby;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getCustomphone() {
            return customphone;
        }

        public String getCustomarea() {
            return customarea;
        }

        public int getDistance() {
            return distance;
        }

        public String getCreattime() {
            return creattime;
        }
    }
}
