package app.zxing.activity;

import android.os.Bundle;
import android.view.View;

import com.fn.BarterActivity;
import com.yr.R;

/**
 * 扫一扫页面的替身：代替用相机扫二维码的扫描器（相机是设备，这里没有），只显示标题、
 * 一块代替预览的区域和返回按钮，让调用它的代码能够运行。
 */
public class CActivity extends BarterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.c_activity);
        super.onCreate(savedInstanceState);
        findViewById(R.id.scan_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
