package com.torlanex.jlongg.main.bean;

import com.jz.bookkeepingimpl.bean.MainRecordBean;
import com.torlanex.jlongg.enumclass.CalendarState;

/** A day of the record-work calendar: its date (yyyy-MM-dd), state, column i and row j, and the day's record (null when none). */
public class Cell {
    public String date;
    public CalendarState state;
    public int i;
    public int j;
    public MainRecordBean recordAccount;

    public Cell(String date, CalendarState state, int i, int j) {
        this.date = date;
        this.state = state;
        this.i = i;
        this.j = j;
    }
}
