package com.torlanex.library.signin.client.util;

import android.app.Activity;

import com.bigkoo.pickerview.TimePickerView;
import com.jz.common.dialog.datepicker.CommonDatePickerDialog;

import org.joda.time.DateTime;

import java.util.Calendar;
import java.util.Date;

/** The sign-in pages' day picker: year, month and day from [startDate] to today, opened on the shown day. */
public class TimeSelectUtil {
    public static void showSignTimeYearMonthDayPickView(Activity activity, DateTime dateTime, DateTime startDate, TimePickerView.OnTimeSelectListener listener) {
        CommonDatePickerDialog dialog = new CommonDatePickerDialog(activity);
        dialog.setPickerRangDate(startDate == null ? null : startDate.toCalendar(null), Calendar.getInstance());
        dialog.addOnCompleteListener(millis -> {
            listener.onTimeSelect(new Date(millis), null);
            return kotlin.Unit.INSTANCE;
        });
        dialog.onShowNow(dateTime.getMillis());
    }
}
