/*
 * Runs a centered, full-width dialog in which a TaskJaAuditActivity.TaskSysType.Item is chosen
 * from a drop-down and a remark is typed. Building it inflates dialog_layout2, selects the first
 * item of the given list and sets up both buttons, and the selector's tap handler creates a new
 * popup over that list each time. The dialog_cancel view sends the selection and trimmed remark to
 * LeftOnClick, dialog_sure fires RightOnClick without data, and each closes the dialog afterward.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import app.task.TaskJaAuditActivity;

import com.yr.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own view clicks; initListener registers it on the selector view.
 */
public class DaibanDialog3 extends Dialog implements View.OnClickListener {
    private TextView btn_cancel_high_opion;   // 取消按钮
    private TextView btn_agree_high_opion;    // 确定按钮
    private Spinner diaolog_spinner;
    private String[] s;
    private List data_list;
    private EditText tv_dialog;               // 其本备注信息
    private Context mContext;
    private SpinnerOnClick mSpOnClick;        // 自定义接口

    // 点击了下拉菜单
    public DaibanDialog3 setSpOnClick(SpinnerOnClick spOnClick) {
        mSpOnClick = spOnClick;
        return this;
    }

    public DaibanDialog3 setLeftOnClick(LeftOnClick leftOnClick) {
        mLeftOnClick = leftOnClick;
        return this;
    }

    public DaibanDialog3 setRightOnClick(RightOnClick rightOnClick) {
        mRightOnClick = rightOnClick;
        return this;
    }


    public interface SpinnerOnClick {
        void call();
    }

    /**
     * item is the current selection, defaulting to the first list entry; text is the remark
     * trimmed of outer whitespace.
     */
    public interface LeftOnClick {
        void onClick(TaskJaAuditActivity.TaskSysType.Item item, String text);
    }

    public interface RightOnClick {
        void onClick();
    }

    private LeftOnClick mLeftOnClick;
    private RightOnClick mRightOnClick;

    /**
     * Public factory in front of the private constructors; pass a non-empty list.
     */
    public static DaibanDialog3 newInstance(Context context, List<TaskJaAuditActivity.TaskSysType.Item> data) {
        return new DaibanDialog3(context, data);
    }


    private List<TaskJaAuditActivity.TaskSysType.Item> mData = new ArrayList<TaskJaAuditActivity.TaskSysType.Item>();
    private TextView mSelectTv;
    /**
     * Holds the first list item after construction and the latest drop-down pick after that.
     */
    private TaskJaAuditActivity.TaskSysType.Item mSelectItem;

    private DaibanDialog3(@NonNull Context context, int themeResId, List<TaskJaAuditActivity.TaskSysType.Item> data) {
        super(context, themeResId);
        mContext = context;
        mData = data;
        // Order matters: initListener reads mSelectTv, which is assigned inside init.
        init();
        initListener();

    }

    private DaibanDialog3(@NonNull Context context, List<TaskJaAuditActivity.TaskSysType.Item> data) {
        this(context, R.style.CustomDialog, data);
    }

    private void init() {
        setContentView(R.layout.dialog_layout2);             // 引入弹框的布局

        //获取控件
        tv_dialog = (EditText) findViewById(R.id.tv_dialog);
        mSelectTv = (TextView) findViewById(R.id.tv_select_input);

        // With zero items this throws IndexOutOfBoundsException, so the caller must supply at
        // least one.
        mSelectItem = mData.get(0);
        // Shows the trimmed label: a text of 'A1  ' becomes 'A1'.
        mSelectTv.setText(mSelectItem.getText().trim());
        btn_cancel_high_opion = (TextView) findViewById(R.id.dialog_cancel);
        btn_agree_high_opion = (TextView) findViewById(R.id.dialog_sure);

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);

        // Outside taps and the back key close the dialog without calling LeftOnClick or
        // RightOnClick.
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);  //设置可取消
        //点击取消
        btn_cancel_high_opion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remark is read at tap time, before dismiss runs.
                if (mLeftOnClick != null)
                    mLeftOnClick.onClick(mSelectItem, tv_dialog.getText().toString().trim());
                dismiss();
            }
        });
        //点击确定
        btn_agree_high_opion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightOnClick != null)
                    mRightOnClick.onClick();
                dismiss();
            }
        });

    }

    private void initListener() {
        mSelectTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Only tv_select_input has a case; other ids fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.tv_select_input:
                initSelectPopup();
                if (typeSelectPopup != null && !typeSelectPopup.isShowing()) {
                    // Places the list under the selector, 10 pixels down and not shifted sideways.
                    typeSelectPopup.showAsDropDown(mSelectTv, 0, 10);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Stays null until the selector is first tapped; each tap assigns a new instance.
     */
    private PopupWindow typeSelectPopup;
    private ListView mTypeLv;
    private DaibanAdapter3 arr_adapter;//进行系统类型下拉框

    private void initSelectPopup() {
        mTypeLv = new ListView(getContext());
        arr_adapter = new DaibanAdapter3(mContext, mData);
        arr_adapter.setItemClick(new DaibanAdapter3.ItemClick() {
            @Override
            public void call(TaskJaAuditActivity.TaskSysType.Item item) {
                // Storing the pick here changes what the dialog_cancel handler passes to
                // LeftOnClick.
                mSelectItem = item;
                mSelectTv.setText(mSelectItem.getText().trim());
                typeSelectPopup.dismiss();
            }
        });
        mTypeLv.setAdapter(arr_adapter);
        // Width follows mSelectTv as measured at tap time; the list wraps its height and takes
        // focus.
        typeSelectPopup = new PopupWindow(mTypeLv, mSelectTv.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_filter_down);
        typeSelectPopup.setBackgroundDrawable(drawable);
        typeSelectPopup.setFocusable(true);
        // Combined with the background drawable, a touch outside the list closes the popup with
        // the selection unchanged.
        typeSelectPopup.setOutsideTouchable(true);
        typeSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                typeSelectPopup.dismiss();
            }
        });
    }

}
