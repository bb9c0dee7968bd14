/*
 * A single-method hook, which RefreshUtil implements to close its layout's spinners.
 */
package app.task.Api;

/**
 * 注册到YcManage后接收销毁回调
 */
public interface YcOnDestroy {
    void onDestroy();
}
