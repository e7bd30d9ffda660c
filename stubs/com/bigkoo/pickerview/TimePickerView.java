// Stand-in for com.bigkoo.pickerview.TimePickerView of Android-PickerView (not served on Maven
// Central): only the time-selected callback that the code implements.
package com.bigkoo.pickerview;

import android.view.View;

import java.util.Date;

public class TimePickerView {
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }
}
