/*
 * Holds a news list reply: the base reply fields plus a list of news items. Each item has a title,
 * send time, detail URL and an unread flag. The items can only be read, except that the flag can
 * be set locally.
 */
package app.tortetro;

import com.ralvevan.comm.bean.BaseJsonBean;

import java.util.List;

/**
 * 科技新闻/公告的列表返回：code、msg 和 data[]。
 */
public class KjWrapNewsInfo extends BaseJsonBean {
    /**
     * There is a getter but no setter, so this list is filled only by whatever builds the object.
     */
    private List<NewsInfo> data;

    public List<NewsInfo> getData() {
        return data;
    }

    /**
     * 一条新闻：newflag 为 true 表示当前用户未读。
     */
    public static class NewsInfo {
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
         * This is the only setter on the item. It lets a caller clear the unread flag locally, and
         * nothing here sends the change back.
         */
        public void setNewflag(boolean newflag) {
            this.newflag = newflag;
        }
    }
}
