/*
 * Every field, including code, statues and distance, is a String with a getter only, so callers
 * compare or parse these values as text.
 */
package app.outdoor;

/**
 * 客户签到状态（getStatues）和签到、签退的应答：statues 0 未签到，1 已签到，2 已签退；
 * distance 为签到范围（米）
 */
public class OurDoorSignBean {
    private String code;
    private String msg;
    private String statues;
    private String signId;
    private String distance;
    private String result;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getStatues() {
        return statues;
    }

    public String getSignId() {
        return signId;
    }

    public String getDistance() {
        return distance;
    }

    public String getResult() {
        return result;
    }
}
