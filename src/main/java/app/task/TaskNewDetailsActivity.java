/*
 * Screen for adding a new project. It loads corp entries from the server into a drop-down, lets
 * the user pick start and end dates from two date pickers, caps a memo field at 50 characters and
 * highlights one of three option tabs. onCreate reads the intent extras, binds the views, builds
 * both pickers, and passes mHandler with code 1 to the request call. The handler's case 1 parses
 * msg.obj as JSON and appends entries to strs, which SortAadapter reads directly. Each picked date
 * is shown in its text field, stored in Year, month and Day, and rebuilds data as a full-week
 * calendar grid of "year-month-day" strings that the recycler adapter renders using those same
 * fields.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.task.bean.CorpBean;
import app.task.bean.CorpBeanJson;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.fn.BarterActivity;
import com.fn.FNApplication;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.jcodecraeer.xrecyclerview.BaseRecyclerAdapter;
import com.jcodecraeer.xrecyclerview.BaseRecyclerHolder;
import com.yr.R;

import constant.Global;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own click listener, so onClick handles every view registered with this by
 * switching on the view id.
 */
public class TaskNewDetailsActivity extends BarterActivity implements View.OnClickListener {

    private ListPopupWindow listPopupWindow = null;
    private LinearLayout linearLayout;
    private ImageView arrowImageView;
    private TextView chooseText;
    private EditText new_name,new_leve,edt_mome;
    private TextView tv_no;
    /**
     * Corp entries appended by mHandler. SortAadapter takes its names and count straight from this
     * list, so it is the popup's only data source.
     */
    private List<CorpBean> strs = new ArrayList<>();
    private SortAadapter adapters = null;
    private TextView tv_a,tv_b,tv_c;
    private TextView new_cbr,new_dbr,new_gzr,new_start,new_end,new_bq;
    /**
     * Id, formId and member come from the extras "Id", "formId" and "memberId", defaulting to 0, 1
     * and 2 when absent.
     */
    private int Id;
    private int formId;
    private int member;
    /**
     * Token from the "token" extra, formatted into the getCorp URL in onCreate; null if the extra
     * is missing.
     */
    private String tok;
    /**
     * month (1-12) and Day (day of month) are set by whichever of setDate or setDate2 ran last.
     * The calendar adapter's convert reads month to gray out neighbouring-month cells and Day to
     * skip restyling the picked day.
     */
    int month,Day;

    BaseRecyclerAdapter adapter;
    /**
     * Keyed by the same "year-month-day" strings as data; convert shows a cell's is_null marker
     * only when that cell's date is a key here.
     */
    LinkedTreeMap<String, List<LinkedTreeMap<String, Object>>> alldata;

    int Year;

    /**
     * 处理获取选项返回信息
     */
    public Handler mHandler = new Handler() {
        // Every message first closes the shared progress dialog if it is showing. Only what == 1,
        // the corp list reply requested in onCreate, is handled; msg.obj must be the reply text as
        // a String.
        @Override
        public void handleMessage(Message msg) {
            if(app.mDialog!=null&&app.mDialog.isShowing()){
                app.mDialog.cancel();
            }

            switch (msg.what) {
                case 1:
                    if(app.mDialog!=null&&app.mDialog.isShowing()){
                        app.mDialog.cancel();
                    }
                    try {
                        Gson gson = new Gson() ;
                        CorpBeanJson wni =  gson.fromJson((String)msg.obj, CorpBeanJson.class);
                        // The code is compared as text, so the check works whether getCode yields
                        // a number or a string. Any other code leaves strs unchanged and shows
                        // nothing.
                        if("0".equals("" + wni.getCode())) {
                            try {
                                // Entries are appended after any already in strs. Each CorpBean
                                // keeps NAME, which the popup shows, and MDM_CODE.
                                for (int i = 0; i < wni.getData().size(); i++) {
                                    CorpBean corpBean = new CorpBean();
                                    corpBean.setName(wni.getData().get(i).getNAME());
                                    corpBean.setCodde(wni.getData().get(i).getMDM_CODE());
                                    strs.add(corpBean);
                                }

                            }catch (Exception es){
                                // A failure while copying is only logged. Entries added before it
                                // stay in strs, and no toast is shown.
                                Log.e("Z", "加载异常：" + msg.obj);
                            }
                        }
                    }catch (Exception es){
                        // Reached when parsing throws, for example on a reply that is not valid
                        // JSON or an obj that is not a String; the user gets a short load-failed
                        // toast.
                        Log.e("Z", "加载异常：" + msg.obj, es);
                        Toast.makeText(TaskNewDetailsActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_new_activity);
        // FLAG_SECURE blocks screenshots of this window and its display on non-secure screens.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        Id = getIntent().getIntExtra("Id",0);
        formId = getIntent().getIntExtra("formId",1);
        member = getIntent().getIntExtra("memberId",2);
        tok = getIntent().getStringExtra("token");
        TextView medi = (TextView)findViewById(R.id.medi);
        // data must exist before the calendar adapter below is built on it and before either
        // picker can call setDate.
        data=new ArrayList<>();
        linearLayout=findViewById(R.id.linearLayout);
        arrowImageView=findViewById(R.id.arrow);
        chooseText=(TextView)findViewById(R.id.chooseText);

        new_name = (EditText)findViewById(R.id.new_name);
        new_leve = (EditText)findViewById(R.id.new_leve);
        edt_mome = (EditText)findViewById(R.id.edt_mome);
        new_cbr = (TextView)findViewById(R.id.new_cbr);
        new_dbr = (TextView)findViewById(R.id.new_dbr);
        new_gzr = (TextView)findViewById(R.id.new_gzr);
        new_start = (TextView)findViewById(R.id.new_start);
        new_end = (TextView)findViewById(R.id.new_end);
        new_bq = (TextView)findViewById(R.id.new_bq);
        tv_no = (TextView)findViewById(R.id.tv_no);
        tv_a = (TextView)findViewById(R.id.details_a_tv);
        tv_b = (TextView)findViewById(R.id.details_b_tv);
        tv_c = (TextView)findViewById(R.id.details_c_tv);
        tv_a.setOnClickListener(this);
        tv_b.setOnClickListener(this);
        tv_c.setOnClickListener(this);
        tv_no.setOnClickListener(this);
        new_cbr.setOnClickListener(this);
        new_dbr.setOnClickListener(this);
        new_gzr.setOnClickListener(this);
        new_start.setOnClickListener(this);
        new_end.setOnClickListener(this);
        new_bq.setOnClickListener(this);

        linearLayout.setOnClickListener(this);

        medi.setText("新增项目");//中间的文字

        Button left = (Button) findViewById(R.id.left);
        Button pass = (Button)findViewById(R.id.pass);
        pass.setOnClickListener(this);

        Drawable img = getResources().getDrawable(R.drawable.selector_back);
        // setCompoundDrawables draws with the drawable's existing bounds, so they must be set
        // first, here 48x20 dp.
        img.setBounds(0, 0, app.dip2px(48), app.dip2px(20));
        left.setCompoundDrawables(img, null, null, null);

        // Calendar grid adapter over data. Each item is a "year-month-day" string produced by
        // setDate or setDate2.
        adapter = new BaseRecyclerAdapter<String>(data, R.layout.calendar_item, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final TextView view = (TextView) v.findViewById(R.id.day);

            }
        }, null) {
            @Override
            public void convert(BaseRecyclerHolder holder, String info) {
                // Strings are unpadded, e.g. "2024-3-9", so time[1] is the month and time[2] the
                // day as plain numbers.
                final String time[]=info.split("-");

                TextView day= (TextView) holder.getView(R.id.day);
                day.setText(time[2]);
                // The full date string is kept as the tag so a click handler can recover which
                // date a cell stands for.
                day.setTag(info);
                holder.getView(R.id.is_null).setVisibility(alldata.containsKey(info)?View.VISIBLE:View.INVISIBLE);
                //判断是否是当前月份的日期
                if(month == Integer.valueOf(time[1])){
                    if(Day !=  Integer.valueOf(time[2])){
                            day.setBackgroundColor(Color.WHITE);
                            day.setTextColor(Color.BLACK);

                    }
                }else{
                        day.setTextColor(Color.GRAY);
                        day.setBackgroundColor(Color.WHITE);
                }
            }
        };

        edt_mome.addTextChangedListener(mTextWatcher);
        initCustomTimePicker();
        initCustomTimePicker2();
        // The URL template is looked up by the key "getCorp" and the token is inserted with
        // String.format. Passing mHandler and 1 routes the reply to case 1 above.
        app.getString(String.format(Global.mapUrl.get("getCorp"), tok), mHandler, 1);
    }

    //监听输入字符长度
    TextWatcher mTextWatcher = new TextWatcher() {
        // temp holds the latest text from onTextChanged; afterTextChanged reads its length for the
        // count shown in tv_no.
        private CharSequence temp;
        private int editStart ;
        private int editEnd ;
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = edt_mome.getSelectionStart();
            editEnd = edt_mome.getSelectionEnd();
            tv_no.setText("您输入了" + temp.length() + "个字符");
            // Above 50 characters, the characters over the limit before the cursor are removed and
            // the cursor is put where they began. setText fires this watcher again.
            if (temp.length() > 50) {
                Toast.makeText(TaskNewDetailsActivity.this,
                        "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT)
                        .show();
                // With 53 characters and the cursor at 53: excess 3, from 50, characters 50-52 are
                // removed and the cursor moves to 50. With the cursor at 2, from is clamped to 0
                // and the first three characters are removed instead.
                int excess = s.length() - 50;
                int from = Math.max(0, editStart - excess);
                s.delete(from, from + excess);
                edt_mome.setText(s);
                edt_mome.setSelection(from);
            }
        }
    };

    /**
     * 显示toas
     * @param img
     */
    public void showToas(final String img) {
        // Posting through FNApplication.handler lets callers request a toast without calling Toast
        // from their own code path; the message shows when that handler runs the Runnable.
        FNApplication.handler.post(new Runnable() {
            public void run() {
                Toast.makeText(TaskNewDetailsActivity.this, img, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private TimePickerView pvCustomTime,pvCustomTime2;
    /**
     * 自定义布局事件
     */
    private void initCustomTimePicker() {

        //时间选择器
        pvCustomTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            // Receives the picked date; setDate writes it to new_start and rebuilds the calendar
            // grid.
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                setDate(date);

            }
        })
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        ImageView ivCancel = (ImageView) v.findViewById(R.id.iv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData hands the wheel's current date to onTimeSelect before
                                // dismiss closes the picker. The cancel icon only dismisses, so
                                // the start date stays as it was. pvCustomTime is already assigned
                                // by the time these clicks can happen.
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomTime.dismiss();
                            }
                        });
                    }
                })
                .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .isCenterLabel(false)
                .setDividerColor(Color.RED)
                .build();
    }

    /**
     * Same picker setup as initCustomTimePicker, but the selection goes to setDate2 and so to the
     * end-date field.
     */
    private void initCustomTimePicker2() {

        //时间选择器
        pvCustomTime2 = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                setDate2(date);

            }
        })
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        ImageView ivCancel = (ImageView) v.findViewById(R.id.iv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same order as the start picker: deliver the date first, then
                                // close.
                                pvCustomTime2.returnData();
                                pvCustomTime2.dismiss();
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomTime2.dismiss();
                            }
                        });
                    }
                })
                .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .isCenterLabel(false)
                .setDividerColor(Color.RED)
                .build();
    }


    /**
     * Calendar cells as "year-month-day" strings. After setDate or setDate2 its size is always a
     * multiple of seven; each pick clears and refills it.
     */
    List<String> data;

    /**
     * 显示时间
     */
    public void setDate(Date date){
        int n;
        //Date 获得的年份 是1900年至今的 所以要加1900
        Year =date.getYear()+1900;
        // getMonth is zero-based, so month ends up in 1-12, the same range convert compares
        // against.
        month=date.getMonth()+1;
        Day=date.getDate();
        new_start.setText(Year+"年 "+month+"月"+Day+"日");
        // The grid for the picked month is rebuilt from scratch: leading days of the previous
        // month, every day of this month, then days of the next month to fill the last week.
        data.clear();
        int total=0,before = 0;
        // n is the year's position in a 400-year cycle. total is a day count whose remainder mod 7
        // gives the empty leading cells before January 1. For 2024: n=24, total = 23*365 + 5 - 0 +
        // 1 = 8401, and 8401 % 7 = 1.
        n = Year%400;
        if(n>0)
        {
            total = (n-1)*365+(n-1)/4-(n-1)/100+1;
        }else{
            total = 6;
        }

        //上个月默认按31天(十二月)
        n=31;
        //求总天数
        for(int i=1;i<=month;i++)
        {

            // before captures n before it is overwritten, that is, the previous month's length, or
            // the preset 31 for December when month is 1.
            if(i==month){
                before = n;
            }
            if(i==2)
            {
                // Gregorian leap rule: 2024 and 2000 give 29, while 1900 and 2023 give 28.
                if((Year%4 == 0 && Year%100 !=0)||Year%400==0)
                {
                    n=29;
                }
                else
                {
                    n=28;
                }
            }
            else if(i==4||i==6||i==9||i==11)
            {
                n=30;
            }
            else
            {
                n=31;
            }

            // Months before the picked one only add their length to total, so at the picked month
            // total % 7 is the offset of its day 1.
            if(i<month)
            {
                total=total + n; // 加之前所有天数
            }
            else
            {
                // March 2024: total reaches 8401+31+29 = 8461, so kara = 8461 % 7 = 5. cont = 5+31
                // = 36, which is rounded up to 42 cells, six weeks.
                int kara = total%7;
                int cont = kara+n;
                if(cont%7 > 0){
                    cont = (cont/7 + 1) * 7;
                }
                int mi=0;
                // mi is the day number within the picked month. mi <= 0 gives previous-month day
                // before+mi, and mi > n gives next-month day mi-n. March 2024 yields
                // 2024-2-25..2024-2-29, 2024-3-1..2024-3-31, then 2024-4-1..2024-4-6.
                for(int mt=1;mt<=cont;mt++){
                    mi= mt-kara;
                    if(mi > 0) {
                        if(mi>n){
                            // Past December the trailing cells move to January of the next year;
                            // before January the leading cells move to December of the previous
                            // year.
                            if((month+1)>12){
                                data.add((Year+1) + "-" + 1 + "-" + (mi-n));
                            }else{
                                data.add(Year + "-" + (month+1) + "-" + (mi-n));
                            }
                        }else{
                            data.add(Year + "-" + month + "-" + mi);
                        }

                    }else{
                        if((month-1)<1){
                            data.add((Year-1) + "-" + 12 + "-" + (before+mi));
                        }else{
                            data.add(Year + "-" + (month-1) + "-" + (before+mi));
                        }

                    }
                }
            }
        }
    }

    /**
     * Same grid computation as setDate, but the date appears in new_end. Both write Year, month,
     * Day and data, so the grid and convert's styling follow whichever date was picked last.
     */
    public void setDate2(Date date){
        int n;
        //Date 获得的年份 是1900年至今的 所以要加1900
        Year =date.getYear()+1900;
        month=date.getMonth()+1;
        Day=date.getDate();
        new_end.setText(Year+"年 "+month+"月"+Day+"日");
        data.clear();
        int total=0,before = 0;
        n = Year%400;
        if(n>0)
        {
            total = (n-1)*365+(n-1)/4-(n-1)/100+1;
        }else{
            total = 6;
        }

        //上个月默认按31天(十二月)
        n=31;
        //求总天数
        for(int i=1;i<=month;i++)
        {

            if(i==month){
                before = n;
            }
            if(i==2)
            {
                if((Year%4 == 0 && Year%100 !=0)||Year%400==0)
                {
                    n=29;
                }
                else
                {
                    n=28;
                }
            }
            else if(i==4||i==6||i==9||i==11)
            {
                n=30;
            }
            else
            {
                n=31;
            }

            if(i<month)
            {
                total=total + n; // 加之前所有天数
            }
            else
            {
                int kara = total%7;
                int cont = kara+n;
                if(cont%7 > 0){
                    cont = (cont/7 + 1) * 7;
                }
                int mi=0;
                for(int mt=1;mt<=cont;mt++){
                    mi= mt-kara;
                    if(mi > 0) {
                        if(mi>n){
                            if((month+1)>12){
                                data.add((Year+1) + "-" + 1 + "-" + (mi-n));
                            }else{
                                data.add(Year + "-" + (month+1) + "-" + (mi-n));
                            }
                        }else{
                            data.add(Year + "-" + month + "-" + mi);
                        }

                    }else{
                        if((month-1)<1){
                            data.add((Year-1) + "-" + 12 + "-" + (before+mi));
                        }else{
                            data.add(Year + "-" + (month-1) + "-" + (before+mi));
                        }

                    }
                }
            }
        }
    }

    /**
     * Highlights exactly one of the three tabs and grays the other two. 1 selects tv_a, 2 selects
     * tv_b, and any other value selects tv_c.
     */
    private void select(int sel){
        if(sel==1){
            tv_a.setBackgroundResource(R.drawable.bt_shape21);
            tv_b.setBackgroundResource(R.drawable.bt_shape_gray);
            tv_c.setBackgroundResource(R.drawable.bt_shape_gray);
            tv_a.setTextColor(getResources().getColor(R.color.white));
            tv_b.setTextColor(getResources().getColor(R.color.visitor_text));
            tv_c.setTextColor(getResources().getColor(R.color.visitor_text));
        }else if(sel==2){
            tv_b.setBackgroundResource(R.drawable.bt_shape21);
            tv_a.setBackgroundResource(R.drawable.bt_shape_gray);
            tv_c.setBackgroundResource(R.drawable.bt_shape_gray);
            tv_b.setTextColor(getResources().getColor(R.color.white));
            tv_a.setTextColor(getResources().getColor(R.color.visitor_text));
            tv_c.setTextColor(getResources().getColor(R.color.visitor_text));
        }else{
            tv_c.setBackgroundResource(R.drawable.bt_shape21);
            tv_b.setBackgroundResource(R.drawable.bt_shape_gray);
            tv_a.setBackgroundResource(R.drawable.bt_shape_gray);
            tv_c.setTextColor(getResources().getColor(R.color.white));
            tv_b.setTextColor(getResources().getColor(R.color.visitor_text));
            tv_a.setTextColor(getResources().getColor(R.color.visitor_text));
        }
    }

    @Override
    public void onClick(View v) {
        // Only views passed to setOnClickListener(this) reach this switch; an id with no case does
        // nothing.
        switch (v.getId()) {
            case R.id.left:
                finish();
                break;
            case R.id.linearLayout:
                showListPopupWindow(linearLayout);
                break;
            case R.id.details_a_tv:
                select(1);
                break;
            case R.id.details_b_tv:
                select(2);
                break;
            case R.id.details_c_tv:
                select(3);
                break;
            case R.id.new_cbr:
                // Opens SelectActivity with no extras via startActivity, not for a result.
                Intent intent=new Intent(this, SelectActivity.class);
                startActivity(intent);
                break;
            case R.id.new_dbr:
                // Tapping new_dbr, new_gzr or new_bq closes the screen.
                finish();
                break;
            case R.id.new_gzr:
                finish();
                break;
            case R.id.new_start:
                pvCustomTime.show();
                break;
            case R.id.new_end:
                pvCustomTime2.show();
                break;
            case R.id.new_bq:
                finish();
                break;
        }
    }

    /**
     * The popup is created once and reused. It stays tied to the arrow image, which turns to 180
     * degrees while the list is open and back to 0 when it closes.
     */
    public void showListPopupWindow(View view) {
        if (listPopupWindow == null) {
            listPopupWindow = new ListPopupWindow(this);
        }
        // Adapter and listeners are attached only on the first call. Because getCount and getItem
        // read strs directly, the list reflects strs whenever the list view queries the adapter.
        if (adapters == null) {
            adapters = new SortAadapter(this, R.layout.foot_item);
            listPopupWindow.setAdapter(adapters);
            listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // The picked corp name is shown in a toast and in chooseText. Dismissing then
                    // triggers the arrow reset below.
                    Toast.makeText(getApplicationContext(), adapters.getItem(pos), Toast.LENGTH_SHORT).show();
                    chooseText.setText(adapters.getItem(pos));
                    listPopupWindow.dismiss();
                }
            });

            listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Runs on every dismissal, including taps outside the modal popup, so the
                    // arrow never stays turned.
                    arrowImageView.animate().setDuration(500).rotation(0).start();
                }
            });
        }

        // Anchor, offset and width are set on every call so the popup matches the anchor's current
        // width and sits 5 dp below it.
        listPopupWindow.setAnchorView(view);
        listPopupWindow.setVerticalOffset(dip2px(this, 5));
        listPopupWindow.setWidth(view.getWidth());
        listPopupWindow.setModal(true); //设置是否是模式
        listPopupWindow.show();
        arrowImageView.animate().setDuration(500).rotation(180).start();
    }

    /**
     * An ArrayAdapter whose own storage is bypassed: getItem and getCount read strs, so the popup
     * lists strs' names in order.
     */
    private class SortAadapter extends ArrayAdapter {

        private LayoutInflater inflater;

        private int res;


        public SortAadapter(Context context, int resource) {

            super(context, resource);

            inflater = LayoutInflater.from(context);

            res = resource;
        }


        @Override

        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused; a new row is inflated from res only when none is passed
            // in.
            if (convertView == null)
                convertView = inflater.inflate(res, null);

            TextView text = (TextView) convertView.findViewById(R.id.textViewForItem);

            text.setText(getItem(position));
            return convertView;
        }


        @Override
        public String getItem(int position) {
            return strs.get(position).getName();
        }


        @Override

        public int getCount() {

            return strs.size();
        }

    }

    /**
     * Rounds dp to the nearest pixel: with density 1.5, 5 dp gives 7.5+0.5 = 8 px; with density
     * 2.0 it gives 10.5, truncated to 10 px.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;

        return (int) (dipValue * scale + 0.5f);
    }
}
