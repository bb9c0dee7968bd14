/*
 * Shows a month as a seven-column grid of date cells, with the sign-in records of the chosen day
 * listed beneath it and a year-month-day picker. setDate fills the grid with date strings, padding
 * the first and last weeks with days from the neighbouring months. It also asks the server for the
 * month's records through getWebData, which files them by day in alldata and redraws the grid when
 * they arrive. Binding a cell marks days that have records, and for the selected day it calls
 * pitchOn, which loads that day's records into the list and moves the highlight. Becoming visible,
 * or tapping the today label, resets everything to the current date.
 */
package app.in;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.fn.FNApplication;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.jcodecraeer.xrecyclerview.BaseRecyclerAdapter;
import com.jcodecraeer.xrecyclerview.BaseRecyclerHolder;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.yr.R;

import constant.Global;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MCalendar extends LinearLayout implements View.OnClickListener{
    /**
     * The shown year and month (1-based) and the selected day of that month. Day is 0 after a tap
     * on a neighbouring month's cell, so no cell is highlighted on rebind.
     */
    int Year, month, Day;
    /**
     * Records grouped by day, keyed by unpadded strings like "2024-5-3", the same form as the grid
     * cells, so a cell's tag looks up its records directly. Entries from earlier fetched months
     * stay in the map.
     */
    LinkedTreeMap<String, List<LinkedTreeMap<String, Object>>> alldata;
    /**
     * One date string per grid cell, in row order; after setDate its size is a multiple of seven.
     */
    List<String> data;
    BaseRecyclerAdapter adapter, List_adapter;
    private TimePickerView pvCustomTime;
    TextView this_day,selector_month,cont;
    /**
     * Records of the selected day. The list adapter holds this list, so it is cleared and refilled
     * in place rather than replaced.
     */
    List<LinkedTreeMap<String, Object>> listData;
    public MCalendar(Context context) {
        super(context);
        initContentView(context);
    }

    public MCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentView(context);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            // Jumps back to today each time the view is shown, which rebuilds the grid and
            // refetches the month.
            this_day.callOnClick();
        }
    }

    public void initContentView(Context context) {

        View.inflate(context, R.layout.calendar_view, this);
        alldata=new LinkedTreeMap<>();
        listData=new ArrayList<>();
        data = new ArrayList<>();
        cont= (TextView) findViewById(R.id.cont);
        this_day = (TextView) findViewById(R.id.this_day);
        selector_month = (TextView) findViewById(R.id.selector_month);
        this_day.setOnClickListener(this);
        selector_month.setOnClickListener(this);
        XRecyclerView calendar = (XRecyclerView) findViewById(R.id.calendar);

        // Seven columns, one per weekday; setDate pads the cell list so that the first column is
        // Sunday.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(7, StaggeredGridLayoutManager.VERTICAL);
        calendar.setLayoutManager(layoutManager);
        calendar.setLoadingMoreEnabled(false);
        calendar.setPullRefreshEnabled(false);
        adapter = new BaseRecyclerAdapter<String>(data, R.layout.calendar_item, new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView  textView = (TextView) v.findViewById(R.id.day);
                // Tapping the cell that is already highlighted does nothing, so the list is not
                // reloaded.
                if (textView != flagView) {
                    // Remember the tapped day so a later rebind keeps it selected; a cell from a
                    // neighbouring month leaves no day of the shown month to select.
                    String[] date = ((String) textView.getTag()).split("-");
                    Day = month == Integer.valueOf(date[1]) ? Integer.valueOf(date[2]) : 0;
                    pitchOn(textView);
                }
            }
        }, null) {
            @Override
            public void convert(BaseRecyclerHolder holder, String item) {
                String[] date = item.split("-");
                TextView day = (TextView) holder.getView(R.id.day);
                // The cell shows the day number and keeps the full date string as its tag, which
                // the click handler, pitchOn and the alldata lookups all read.
                day.setText(date[2]);
                day.setTag(item);
                // The marker shows only when some record has been fetched for that exact date
                // string.
                holder.getView(R.id.is_null).setVisibility(alldata.containsKey(item)?VISIBLE:INVISIBLE);
                // Cells of the shown month are black, except the selected day, which pitchOn
                // highlights; cells from neighbouring months are grey.
                if (month == Integer.valueOf(date[1])) {
                    if (Day == Integer.valueOf(date[2])) {
                        pitchOn(day);
                    } else {
                        day.setBackgroundColor(Color.WHITE);
                        day.setTextColor(Color.BLACK);
                    }
                } else {
                    day.setTextColor(Color.GRAY);
                    day.setBackgroundColor(Color.WHITE);
                }
            }
        };
        calendar.setAdapter(adapter);
        XRecyclerView data_list = (XRecyclerView) findViewById(R.id.data_list);
        LinearLayoutManager Linear = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        data_list.setHasFixedSize(true);
        data_list.setLayoutManager(Linear);
        data_list.setLoadingMoreEnabled(false);

        data_list.setPullRefreshEnabled(false);
        List_adapter=new BaseRecyclerAdapter<LinkedTreeMap<String, Object>>(listData, R.layout.sign_in_item, null,null) {
            @Override
            public void convert(BaseRecyclerHolder holder, LinkedTreeMap<String, Object> item) {
                TextView time = (TextView) holder.getView(R.id.time);
                TextView address= (TextView) holder.getView(R.id.address);
                // Fields are joined with an empty string, so a missing key shows as the text
                // "null" rather than failing.
                address.setText(item.get("address")+"");
                TextView hint= (TextView) holder.getView(R.id.hint);
                hint.setText(item.get("errormsg")+"");
                // Takes the whitespace and the five characters after it from the creation time,
                // e.g. " 09:12" from "2024-05-03 09:12:00". Without a match the row's time text is
                // not set.
                Matcher mat=Pattern.compile("\\s.{5}").matcher(item.get("creat_on")+"");
                if (mat.find())
                    time.setText(mat.group());
            }
        };
        data_list.setAdapter(List_adapter);
        // The picker is built once here and is only shown later, from onClick.
        initCustomTimePicker();
    }

    /**
     * 时间选择器初始化，自定义布局
     */
    private void initCustomTimePicker() {

        pvCustomTime = new TimePickerView.Builder(getContext(),
                new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        // A picked date becomes the shown month and selected day, exactly as the
                        // today label does with the current date.
                        setDate(date);
                    }
                })
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {

                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        final ImageView ivCancel = (ImageView) v.findViewById(R.id.iv_cancel);
                        tvSubmit.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData reports the wheel's date through the select listener
                                // above. Cancel only dismisses, leaving the calendar unchanged.
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                            }
                        });

                        ivCancel.setOnClickListener(new OnClickListener() {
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
     * The cell currently drawn as selected; pitchOn repaints it back to normal before moving the
     * highlight.
     */
    TextView flagView;

    /**
     * Loads the records stored under the cell's date tag into the list, shows their count and
     * moves the orange highlight from the previous cell to this one. A date with no records gives
     * an empty list and a count of 0.
     */
    public void pitchOn(TextView textView) {
        List<LinkedTreeMap<String, Object>>x=  alldata.get(textView.getTag());
        listData.clear();
        if (x!=null){
            listData.addAll(x);
        }
        List_adapter.notifyDataSetChanged();
        cont.setText(listData.size()+"次");
        textView.setBackgroundResource(R.drawable.bg_circle_orange);
        textView.setTextColor(Color.WHITE);
        // The old cell's text colour depends on whether its date falls in the shown month,
        // matching what convert draws.
        if (flagView != null && flagView != textView) {
            flagView.setBackgroundColor(Color.WHITE);
            String item= (String) flagView.getTag();
            if (month == Integer.valueOf(item.split("-")[1])) {
                flagView.setTextColor(Color.BLACK);
            } else {
                flagView.setTextColor(Color.GRAY);
            }
        }
        flagView = textView;
    }

    /**
     * Rebuilds the grid for the month of date and makes its day the selection. The server fetch
     * starts first, and the grid redraws again when the records arrive.
     */
    public void setDate(Date date) {
        Year = date.getYear() + 1900;
        month = date.getMonth() + 1;
        Day = date.getDate();
        // The month is sent zero-padded as yyyy-MM, e.g. 2024-05, while grid cells use unpadded
        // numbers.
        getWebData(new SimpleDateFormat("yyyy-MM").format(date));
        selector_month.setText(Year + "年 " + month + "月");
        data.clear();

        // Works from the year modulo 400, since the Gregorian calendar repeats every 400 years.
        // sumDay counts days so that sumDay % 7 is the weekday of the month's first day, with
        // Sunday as 0. For 2024, year 24 gives 23*365 + 5 - 0 + 1 = 8401, and 8401 % 7 = 1: 1
        // January 2024 is a Monday.
        int year = Year % 400;
        // Year 0 of the cycle (e.g. 2000) starts on a Saturday, weekday 6.
        int sumDay = 6;
        int monthDay = 31;
        int lastMonth=31;
        if (year > 0) {
            sumDay = (year - 1) * 365
                    + (year - 1) / 4 - (year - 1) / 100 + 1;
        }
        // Adds the lengths of the months before the shown one to sumDay, then lays out the grid on
        // the last pass.
        for (int i = 1; i <= month; i++) {
            // monthDay still holds the previous month's length here
            if (i==month){
                lastMonth=monthDay;
            }
            if (i == 2) {
                // Within the cycle, leap years are those divisible by 4 but not by 100, plus year
                // 0, which stands for years divisible by 400.
                if (year % 4 == 0 && year % 100 != 0 || year == 0) {
                    monthDay = 29;
                } else {
                    monthDay = 28;
                }
            } else if (i == 4 || i == 6 || i == 9 || i == 11) {
                monthDay = 30;
            } else {
                monthDay = 31;
            }
            if (i < month) {
                sumDay += monthDay;
            } else {
                // Worked example for May 2024: sumDay reaches 8522, so kara = 3 leading cells, and
                // 3 + 31 = 34 is rounded up to 35, five full weeks.
                int kara = sumDay % 7;
                int cont = kara + monthDay;
                if (cont % 7 > 0) {
                    cont = (cont / 7 + 1) * 7;
                }
                // bridge is the day number within the shown month. Values up to 0 fall in the
                // previous month, counted back from lastMonth, and values above monthDay spill
                // into the next. For May 2024 this gives 2024-4-28 to 2024-4-30, then 2024-5-1 to
                // 2024-5-31, then 2024-6-1.
                for (int j = 1; j <= cont; j++) {
                    int bridge = j - kara;
                    if (bridge > 0) {
                        if (bridge > monthDay) {
                            // December rolls over to January of the next year; below, January
                            // borrows its leading days from December of the previous year.
                            if (month + 1 > 12) {
                                data.add(((Year + 1) + "-1-" + (bridge - monthDay)));
                            } else {
                                data.add((Year + "-" + (month + 1) + "-" + (bridge - monthDay)));
                            }
                        } else {
                            data.add(Year + "-" + month + "-" + bridge);
                        }
                    } else {
                        if (month - 1 < 1) {
                            data.add(((Year - 1) + "-12-" + (lastMonth + bridge)));
                        } else {
                            data.add(Year + "-" + (month - 1) + "-" + (lastMonth + bridge));
                        }
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches all records of month n (yyyy-MM) and merges them into alldata. The request template
     * gets an empty first argument and the month as the second. Any failure, including a reply
     * without a data list, is only logged.
     */
    public  void getWebData(String n){
        FNApplication.getContext().NetRequest2(String.format(Global.mapUrl.get("getSignIn.do"),"",n), 0, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    Gson gson=new Gson();
                   List<LinkedTreeMap<String, Object>> list_data=(List<LinkedTreeMap<String, Object>>) gson.fromJson(msg.obj + "", LinkedTreeMap.class).get("data");
                    for (LinkedTreeMap<String, Object>map:list_data
                            ) {
                        // Turns the creation time into the grid's key: each 0 right after a hyphen
                        // is dropped, then everything from the first whitespace on, so "2024-05-03
                        // 09:12:00" becomes "2024-5-3".
                        String key=(map.get("creat_on") + "").replaceAll("(?<=-)0","").replaceAll("\\s.*","");
                        List<LinkedTreeMap<String, Object>> child= alldata.get(key);
                        if (child==null){
                            child=new ArrayList<>();
                            alldata.put(key,child);
                        }
                        // Skips records equal to one already filed, so fetching the same month
                        // again does not double the list.
                        if (!child.contains(map)){
                            child.add(map);
                        }
                    }

                    // Only the grid is redrawn, which shows the new markers. Rebinding the
                    // selected cell also calls pitchOn, which refreshes the day's list.
                    FNApplication.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });

                } catch (Exception e) {
                    Log.e("Z","获取整月数据异常",e);

                }
            }
        },"String" );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selector_month:
                pvCustomTime.show();
                break;
            case R.id.this_day:
                setDate(new Date());
                break;
        }
    }
}
