package com.torlanex.jlongg.enumclass

/** Where a cell of the record-work calendar stands. */
enum class CalendarState { TODAY, CURRENT_MONTH_DAY, PAST_MONTH_DAY, NEXT_MONTH_DAY, UNREACH_DAY, CLICK_DATE }
