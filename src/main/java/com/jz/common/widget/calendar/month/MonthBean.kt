package com.jz.common.widget.calendar.month

/** A month of the month picker: months from this one, and whether it is over a year ahead. */
class MonthBean(val year: Int, val month: Int, val toMonthLimit: Int, val moreThanOneYear: Boolean)
