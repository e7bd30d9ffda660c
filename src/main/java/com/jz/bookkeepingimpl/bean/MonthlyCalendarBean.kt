package com.jz.bookkeepingimpl.bean

/** One day of the month calendar: its date (yyyy-MM-dd) and where it stands. */
class MonthlyCalendarBean(val dateTime: String, val monthlyCalendarEnum: MonthlyCalendarEnum)
