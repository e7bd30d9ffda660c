package com.library.signinretrosign.bean

/** One section of the attendance rules page: its [title] and its lines. */
data class AttendanceRulesBean(val title: String, val list: List<String>)
