package app.backlog;

import com.ralvevan.comm.bean.BaseJsonBean;

/**
 * flowAction.do 的返回：code 与 msg。
 */
public class WrapResultBean extends BaseJsonBean {
}
