package com.jz.common.widget.calendar.week

/** A week of the week picker: its Monday and Sunday, and how many weeks after this one it is. */
class WeekBean(val startTime: Long, val endTime: Long, val toWeek: Int)
