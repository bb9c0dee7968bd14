package root_menu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

/**
 * 放在另一个滚动视图里的列表：按内容全部展开，不拦截触摸事件，滚动交给外层。
 */
public class NoEventList extends XRecyclerView {

    public NoEventList(Context context) {
        super(context);
    }

    public NoEventList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return false;
    }
}
