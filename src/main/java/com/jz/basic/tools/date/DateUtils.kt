package com.jz.basic.tools.date

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Dates of the device's time zone. Timestamps are milliseconds unless a name says seconds.
 */
object DateUtils {

    private fun format(pattern: String, millis: Long): String =
        SimpleDateFormat(pattern, Locale.CHINA).format(Date(millis))

    private fun midnight(millis: Long): Long = Calendar.getInstance().apply {
        timeInMillis = millis
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** True when [millis] falls on today's calendar day. */
    @JvmStatic
    fun isToady(millis: Long): Boolean {
        val today = midnight(System.currentTimeMillis())
        return millis >= today && millis < addDays(today, 1)
    }

    private fun addDays(millis: Long, days: Int): Long = Calendar.getInstance().apply {
        timeInMillis = millis
        add(Calendar.DAY_OF_MONTH, days)
    }.timeInMillis

    /** The end of today (the next midnight): a record stored with it expires when the day ends. */
    @JvmStatic
    fun getExpireTimeStamp(): Long = addDays(midnight(System.currentTimeMillis()), 1)

    /** Midnight [days] days from today (1 = the start of tomorrow). */
    @JvmStatic
    fun getAddCurrentTimeStamp(days: Int): Long = addDays(midnight(System.currentTimeMillis()), days)

    /** This moment [days] days from now. */
    @JvmStatic
    fun getAddCurrentNowTimeStamp(days: Int): Long = addDays(System.currentTimeMillis(), days)

    @JvmStatic
    fun long2String(pattern: String, millis: Long): String = format(pattern, millis)

    @JvmStatic
    fun getTodayDate(pattern: String): String = format(pattern, System.currentTimeMillis())

    /** "yyyyMMdd" of a timestamp in seconds. */
    @JvmStatic
    fun getYYYYMMdd(seconds: Long): String = format("yyyyMMdd", seconds * 1000)

    @JvmStatic
    fun getCurrentYYYYMMdd(): String = getTodayDate("yyyyMMdd")

    val currentYYYYMMdd: String
        @JvmName("currentYYYYMMddValue") get() = getCurrentYYYYMMdd()

    @JvmStatic
    fun getCurrentTimeForYYYYMMDD(): String = getTodayDate("yyyy-MM-dd")

    /** Whole calendar days from [startMillis] to [endMillis] (negative when end is earlier). */
    @JvmStatic
    fun getDifferDays(startMillis: Long, endMillis: Long): Int =
        Math.round((midnight(endMillis) - midnight(startMillis)) / TimeUnit.DAYS.toMillis(1).toDouble()).toInt()

    /** A file name made unique by the time: [prefix] + "yyyyMMdd_HHmmssSSS". */
    @JvmStatic
    fun getCreateFileName(prefix: String): String = prefix + format("yyyyMMdd_HHmmssSSS", System.currentTimeMillis())
}
