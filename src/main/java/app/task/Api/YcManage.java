/*
 * Collects YcOnDestroy objects and, when its own onDestroy runs, calls each one in the order they
 * were added.
 */
package app.task.Api;

import java.util.ArrayList;
import java.util.List;

/**
 * 收集页面上需要随页面销毁的对象（如 RefreshUtil），onDestroy 时逐个通知。
 */
public class YcManage implements YcOnDestroy {
    private final List<YcOnDestroy> children = new ArrayList<>();

    public void add(YcOnDestroy child) {
        children.add(child);
    }

    @Override
    public void onDestroy() {
        for (YcOnDestroy child : children) {
            child.onDestroy();
        }
        // Clearing means a second onDestroy notifies no one.
        children.clear();
    }
}
