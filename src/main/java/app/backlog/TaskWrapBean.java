/*
 * Adds a list of TaskBean items, returned as stored, to the fields inherited from BaseJsonBean.
 */
package app.backlog;

import com.ralvevan.comm.bean.BaseJsonBean;

import java.util.List;

/**
 * getTaskList.do 的返回：待办列表。
 */
public class TaskWrapBean extends BaseJsonBean {
    private List<TaskBean> data;

    public List<TaskBean> getData() {
        return data;
    }
}
