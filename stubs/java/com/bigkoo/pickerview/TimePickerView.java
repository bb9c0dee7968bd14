package com.bigkoo.pickerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview 3.x): a bottom dialog
 * with the caller's top layout over year, month and day wheels (1900-2100, starting at today).
 * returnData() hands the picked day (at 00:00) to the OnTimeSelectListener.
 */
public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Builder builder;
    private final PickerDialog picker;
    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;

    private TimePickerView(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        View custom = LayoutInflater.from(context).inflate(builder.layoutRes, new LinearLayout(context), false);
        picker = new PickerDialog(context, custom);
        // With centerLabel true this stub drops the units altogether, while the library still
        // draws one unit beside each wheel's selected row.
        String y = builder.centerLabel ? "" : "年";
        String m = builder.centerLabel ? "" : "月";
        String d = builder.centerLabel ? "" : "日";
        year = picker.addWheel("year");
        year.setMinValue(1900);
        year.setMaxValue(2100);
        year.setDisplayedValues(PickerDialog.labels(1900, 2100, y));
        month = picker.addWheel("month");
        month.setMinValue(1);
        month.setMaxValue(12);
        month.setDisplayedValues(PickerDialog.labels(1, 12, m));
        day = picker.addWheel("day");
        day.setMinValue(1);
        day.setDisplayedValues(PickerDialog.labels(1, 31, d));
        View divider = new View(context);
        // The library uses the divider colour for the lines around each wheel's selected row; here
        // it only fills this 2px bar under the top layout.
        divider.setBackgroundColor(builder.dividerColor);
        ((LinearLayout) custom.getParent()).addView(divider, 1, new LinearLayout.LayoutParams(-1, 2));
        Calendar today = Calendar.getInstance();
        year.setValue(today.get(Calendar.YEAR));
        month.setValue(today.get(Calendar.MONTH) + 1);
        fitDays();
        day.setValue(today.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener refit = (p, oldVal, newVal) -> fitDays();
        year.setOnValueChangedListener(refit);
        month.setOnValueChangedListener(refit);
        if (builder.customListener != null) {
            builder.customListener.customLayout(custom);
        }
    }

    /** The day wheel ends at the last day of the picked month. */
    private void fitDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void show() {
        // By default the library adds its view to the activity's decor view with a slide-in
        // animation; this stub shows a plain Dialog instead.
        picker.dialog.show();
    }

    public void dismiss() {
        picker.dialog.dismiss();
    }

    public void returnData() {
        fitDays();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, day.getValue());
        builder.listener.onTimeSelect(c.getTime(), null);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;
        private boolean centerLabel = true;
        private int dividerColor = 0xFFD5D5D5;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLayoutRes(int res, CustomListener customListener) {
            this.layoutRes = res;
            this.customListener = customListener;
            return this;
        }

        /** Only YEAR_MONTH_DAY is used: the wheels are always year, month, day. */
        public Builder setType(Type type) {
            return this;
        }

        /** False puts the unit (年/月/日) after every value, true leaves the values bare. */
        public Builder isCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        /** Colour of the line between the top layout and the wheels. */
        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
