package com.jz.pickerview.listener

/** Told the time (milliseconds) each time the wheels settle on another date. */
fun interface OnTimeSelectChangeListener {
    fun onTimeSelectChanged(time: Long)
}
