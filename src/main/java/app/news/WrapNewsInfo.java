/*
 * Adds the list of NewsInfo items to the fields from BaseJsonBean. Each NewsInfo field is
 * read-only except newflag.
 */
package app.news;

import com.ralvevan.comm.bean.BaseJsonBean;

import java.util.List;

/**
 * 新闻/栏目列表的返回：code、msg 和 data[]（每条新闻）。
 */
public class WrapNewsInfo extends BaseJsonBean {
    private List<NewsInfo> data;

    public List<NewsInfo> getData() {
        return data;
    }

    /**
     * 一条新闻：newflag 为 true 表示当前用户未读。
     */
    public static class NewsInfo {
        private String id;
        private String title;
        private String sendtime;
        private String picurl;
        private String urllj;
        private String detailUrl;
        private boolean newflag;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSendtime() {
            return sendtime;
        }

        public String getPicurl() {
            return picurl;
        }

        public String getUrllj() {
            return urllj;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public boolean isNewflag() {
            return newflag;
        }

        /**
         * newflag is the only field with a setter, so the unread mark can be changed locally while
         * every other field stays as received.
         */
        public void setNewflag(boolean newflag) {
            this.newflag = newflag;
        }
    }
}
