package root_menu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 主页底部的标签按钮。
 */
public class DrawableRadioButtonView extends RadioButton {

    public DrawableRadioButtonView(Context context) {
        super(context);
    }

    public DrawableRadioButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
