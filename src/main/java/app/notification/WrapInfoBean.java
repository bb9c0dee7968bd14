/*
 * Adds the list of InfoBean notices to the fields from BaseJsonBean.
 */
package app.notification;

import com.ralvevan.comm.bean.BaseJsonBean;

import java.util.List;

/**
 * 通知公告的列表返回：code、msg 和 data[]。
 */
public class WrapInfoBean extends BaseJsonBean {
    private List<InfoBean> data;

    public List<InfoBean> getData() {
        return data;
    }

    /**
     * 一条通知：newflag 为 true 表示当前用户未读。
     */
    public static class InfoBean {
        private String title;
        private String sendtime;
        private String detailUrl;
        private boolean newflag;

        public String getTitle() {
            return title;
        }

        public String getSendtime() {
            return sendtime;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public boolean isNewflag() {
            return newflag;
        }

        /**
         * The only setter in InfoBean, letting the unread mark be changed on the client while the
         * other fields stay as received.
         */
        public void setNewflag(boolean newflag) {
            this.newflag = newflag;
        }
    }
}
