package com.torlanex.messageimpl.uitls

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The time a chat shows over its messages. */
object MessageTimeUtils {

    /** [time] in ms: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm". */
    fun simpleMessageForDate(time: Long): String {
        val now = Calendar.getInstance()
        val then = Calendar.getInstance().apply { timeInMillis = time }
        val days = MessageDateUtils.daysBetween(now.timeInMillis, time)
        val pattern = when {
            days == 0 -> "HH:mm"
            days == 1 -> "昨天 HH:mm"
            now.get(Calendar.YEAR) == then.get(Calendar.YEAR) -> "MM-dd HH:mm"
            else -> "yyyy-MM-dd HH:mm"
        }
        return SimpleDateFormat(pattern, Locale.CHINA).format(then.time)
    }
}
