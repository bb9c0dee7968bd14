/*
 * Records a new gesture pattern: the lock grid runs in init mode with at least 4 points, so the
 * user draws a pattern and then repeats it. When the second drawing matches, the pattern is saved
 * under "GestureLockView" and the preference keyed by the stored account is blanked. If the screen
 * was opened with className "Welcome", it then opens Login with flag "cleanPassword"; otherwise it
 * returns result 22. A mismatch shakes a hint and clears the grid 500 ms later. Back navigation
 * takes the same Welcome split.
 */
package root_menu.gesture;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fn.BarterActivity;
import com.yr.R;

import java.util.Arrays;

import ui.Login;

public class SetGestureActivity extends BarterActivity {
    private GestureLockViewGroup mGestureLockViewGroup;
    private TextView mTextView;
    private TextView hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.set_gesture_activity);
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.medi)).setText("绘制手势密码");
        Button left = (Button) findViewById(R.id.left);
        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);
        hint = (TextView) findViewById(R.id.hint);
        mGestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.id_gestureLockViewGroup);
        mTextView = (TextView) findViewById(R.id.id_textView);
        // Init mode is the draw-and-confirm flow reported through the listener below;
        // onLimitSelect receives the minimum of 4 and shows it in a toast.
        mGestureLockViewGroup.setInitMode(true);
        mGestureLockViewGroup.setLimitSelect(4);

        mGestureLockViewGroup.setOnGestureLockViewInitModeListener(new GestureLockViewGroup.OnGestureLockViewInitModeListener() {
            @Override
            public void onLimitSelect(int limitSelect, int select) {
                Toast.makeText(SetGestureActivity.this, "最少连接" + limitSelect + "个", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onInitModeGestureEvent(boolean matched) {
                // Only a mismatched second drawing triggers the error hint; a match goes through
                // onSecondGestureSuccess.
                if (!matched) {
                    startErrorAnim(true);
                }
            }

            // Nothing is stored after the first drawing; only the confirmed second answer is
            // saved.
            @Override
            public void onFirstGestureSuccess(int[] firstAnswer) {

            }

            @Override
            public void onSecondGestureSuccess(int[] secondAnswer) {
                // Reads the stored account only to blank its preference entry. Without the -1
                // limit trailing empty fields are dropped, but only id[0] is used.
                String iD = config.getString("ID", "OK");
                String[] id=null;
                if (!"OK".equals(iD)){
                    id=iD.split(",");}
                if ("Welcome".equals(getIntent().getStringExtra("className"))){
                    // Leaves init mode before saving and closing.
                    mGestureLockViewGroup.setInitMode(false);
                    SharedPreferences.Editor editor = config.edit();
                    // Saved in Arrays.toString form, for example {0,1,2,5} becomes "[0, 1, 2, 5]",
                    // so any reader of "GestureLockView" must parse that text.
                    editor.putString("GestureLockView", Arrays.toString(secondAnswer));
                    editor.commit();
                    if (id != null)
                        config.edit().putString(id[0], "").commit();
                    Intent intent=new Intent(SetGestureActivity.this,Login.class);
                    intent.putExtra("flag","cleanPassword");
                    startActivity(intent);
                    finish();
                }else {
                    mGestureLockViewGroup.setInitMode(false);
                    SharedPreferences.Editor editor = config.edit();
                    editor.putString("GestureLockView", Arrays.toString(secondAnswer));
                    editor.commit();
                    if (id != null)
                        config.edit().putString(id[0], "").commit();
                    // Result code 22 tells the calling activity that a new pattern was saved.
                    setResult(22);
                    finish();
                }
            }
        });
    }

    /**
     * Back button: from the Welcome flow it goes on to Login with "cleanPassword"; otherwise it
     * just closes.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                if ("Welcome".equals(getIntent().getStringExtra("className"))){
                    Intent intent=new Intent(SetGestureActivity.this,Login.class);
                    intent.putExtra("flag","cleanPassword");
                    startActivity(intent);
                    finish();
                }else {
                finish(); };
                break;
            case R.id.id_button:
                // Resets the grid for a fresh attempt, clears the hint and sets the label text to
                // opaque grey.
                mGestureLockViewGroup.reDraw();
                hint.setText("");
                mTextView.setTextColor(0xff999999);
                startErrorAnim(false);
                break;
        }
    }

    /**
     * Does something only when called with true; the reset button's call with false leaves the
     * grid and hint as they are.
     */
    private void startErrorAnim(boolean isVisible) {
        if (isVisible) {
            postClearRunnable();
            hint.setText("与第一次绘制的图案不符");
            CommonUtils.startShakeAnim(this, hint);
        }
    }
    public void postClearRunnable() {
        // Clears the drawn pattern half a second after the mismatch, once the hint has been set.
        mGestureLockViewGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGestureLockViewGroup.clearGestureLockView();
            }
        }, 500);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if ("Welcome".equals(getIntent().getStringExtra("className"))){
                    Intent intent=new Intent(SetGestureActivity.this,Login.class);
                    intent.putExtra("flag","cleanPassword");
                    startActivity(intent);
                    finish();
                }else {
                    finish(); };
                break;
        }
        return true;
    }
}
