/*
 * Builds a centred, full-width dialog from a layout that holds a text input and two text buttons.
 * Callers get an instance from newInstance and attach callbacks with setters that chain. The left
 * button passes the trimmed input text to its callback. The right button calls its callback with
 * no arguments. Both buttons then dismiss the dialog, whether or not a callback is set. A tap
 * outside or the back key also closes it, and neither callback is called then.
 */
package widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import app.task.bean.CorpBeanJson;

import com.yr.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义弹出框
 *
 */

public class DaibanDialog6 extends Dialog  implements View.OnClickListener {

    private String[] s;
    private DaibanAdapter4 arr_adapter;
    private TextView btn_cancel_high_opion,btn_agree_high_opion;
    private Spinner dialog_spinner;
    private EditText tv_dialog;
    private List data_list;

    private LeftOnClick mLeftOnClick;
    private RightOnClick mRightOnClick;
    private SpinnerOnClick mSpOnClick;

    private Context mContext;

    private PopupWindow typeSelectPopup;
    private ListView mTypeLv;
    private List<CorpBeanJson.DataBean> mData = new ArrayList<>();
    private CorpBeanJson.DataBean mSelectItem;
    private TextView mSelectTv;

    /**
     * Receives the contents of tv_dialog, with surrounding whitespace trimmed, at the moment the
     * left button is tapped.
     */
    public interface LeftOnClick {
        void onClick(String string);
    }

    public interface RightOnClick{
        void onClick();
    }

    public interface SpinnerOnClick{
        void call();
    }

    /**
     * Both constructors are private, so this is the only way to create the dialog, and it always
     * applies the R.style.CustomDialog theme.
     */
    public static DaibanDialog6 newInstance(Context mContext){
        return new DaibanDialog6(mContext);
    }

    private DaibanDialog6(@NonNull Context context) {
        this(context, R.style.CustomDialog);
    }

    private DaibanDialog6(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        mContext = context;
        // init runs inside the constructor, so the views and button handlers exist before any
        // setter is called. Callbacks can therefore be attached before or after show.
        init();
        initListener();

    }


    private void init() {
        setContentView(R.layout.dialog_layout6);

        tv_dialog=findViewById(R.id.tv_dialog);

        btn_cancel_high_opion = (TextView) findViewById(R.id.dialog_cancel);
        btn_agree_high_opion = (TextView) findViewById(R.id.dialog_sure);

        Window dialogWindow = this.getWindow();

        dialogWindow.setGravity(Gravity.CENTER);

        //为窗口设置布局参数
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // Widens the window to the full screen width and lets its height follow the content; the
        // gravity set above keeps it vertically centred.
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialogWindow.setAttributes(lp);
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        btn_cancel_high_opion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the dialog work with no callback attached; dismiss below
                // still runs in that case.
                if (mLeftOnClick != null){
                    mLeftOnClick.onClick(tv_dialog.getText().toString().trim());
                }
                dismiss();
            }
        });

        btn_agree_high_opion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightOnClick != null){
                  mRightOnClick.onClick();
                }

                dismiss();
            }
        });


    }

    /**
     * Each setter stores its callback and returns this, so calls chain, e.g.
     * newInstance(ctx).setLeftOnClick(a).setRightOnClick(b).show().
     */
    public DaibanDialog6 setSpOnClick(SpinnerOnClick spOnClick) {
        mSpOnClick = spOnClick;
        return this;
    }

    //左侧按钮弹框回调
    public DaibanDialog6 setLeftOnClick(LeftOnClick leftOnClick){
        mLeftOnClick = leftOnClick;
        return this;
    }

    public DaibanDialog6 setRightOnClick(RightOnClick rightOnClick){
        mRightOnClick = rightOnClick;
        return this;
    }

    private void initListener(){
    }


    @Override
    public void onClick(View v) {
        // Only the R.id.tv_select_input id is handled; any other view id falls through the switch
        // and does nothing.
        switch (v.getId()){
            case R.id.tv_select_input:
                initSelectPopup();
                if((typeSelectPopup!=null)&&(!typeSelectPopup.isShowing())){
                }
                break;
        }
    }


    private void initSelectPopup(){
        Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.bg_filter_down);
        typeSelectPopup.setBackgroundDrawable(d);

        // A focusable popup that accepts outside touches closes when the user taps outside it.
        typeSelectPopup.setFocusable(true);
        typeSelectPopup.setOutsideTouchable(true);
        typeSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                typeSelectPopup.dismiss();
            }
        });
    }

}
