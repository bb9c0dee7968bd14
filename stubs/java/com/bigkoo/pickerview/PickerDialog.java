package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Part of the Android-PickerView stand-in (com.bigkoo.pickerview): the bottom dialog both
 * pickers show, a top bar above a row of wheels. Each wheel is a NumberPicker tagged with the
 * library's wheel id name (options1, year, month, day).
 */
class PickerDialog {
    final Dialog dialog;
    final LinearLayout wheels;

    PickerDialog(Context context, View topBar) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.addView(topBar);
        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        root.addView(wheels);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    NumberPicker addWheel(String tag) {
        NumberPicker wheel = new NumberPicker(dialog.getContext());
        wheel.setTag(tag);
        wheel.setWrapSelectorWheel(false);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    static String[] labels(int from, int to, String label) {
        String[] values = new String[to - from + 1];
        for (int i = from; i <= to; i++) {
            values[i - from] = i + label;
        }
        return values;
    }
}
