package com.torlanex.jlongg.account.widget.monthlyWorkProInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The record-work home's place for the month's project information (nothing fills it yet). */
public class MonthlyWorkProInfoView extends FrameLayout {
    public MonthlyWorkProInfoView(Context context) {
        super(context);
    }

    public MonthlyWorkProInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
