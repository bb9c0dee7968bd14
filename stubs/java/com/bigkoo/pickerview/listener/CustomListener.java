package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Stand-in for Android-PickerView's CustomListener (com.bigkoo.pickerview): given the picker's
 * custom top layout once it is inflated, so the caller can wire its own buttons.
 */
public interface CustomListener {
    void customLayout(View v);
}
