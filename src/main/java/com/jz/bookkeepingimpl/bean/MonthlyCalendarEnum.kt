package com.jz.bookkeepingimpl.bean

/** Where a day of the month calendar stands. */
enum class MonthlyCalendarEnum { TODAY, CURRENT_MONTH_DAYS, LAST_MONTH_DAYS, NEXT_MONTH_DAYS, FUTURE_DAYS, CLICK_DATE }
