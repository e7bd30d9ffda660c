/*
 * Formats dates through cached per-thread SimpleDateFormat instances, parses UTC timestamps to
 * epoch milliseconds, and rounds durations and doubles to fixed decimals. Both public format entry
 * points end in the private formatDate, which resolves the pattern and then fetches its formatter
 * from getDateFormat.
 */
package com.daltato.pointer.utils

import android.text.TextUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

object TimeUtils {

    /**
     * year/month/day
     */
    val YYYY_MM_DD = "yyyy/MM/dd"

    /**
     * year-month-day hour:minute:second.millisecond
     */
    private const val YYYY_MM_DD_HH_MM_SS_SSS = "yyyy-MM-dd HH:mm:ss.SSS"

    /**
     * Maps a key made of pattern, underscore and locale text, such as "yyyy/MM/dd_zh_CN", to a
     * ThreadLocal, so each thread builds its own SimpleDateFormat once per key; reads and writes
     * happen inside the synchronized getDateFormat.
     */
    private val formatMaps = HashMap<String, ThreadLocal<SimpleDateFormat>>()

    fun formatDate(date: Date?, locale: Locale?): String {
        return formatDate(date, YYYY_MM_DD_HH_MM_SS_SSS, locale)
    }

    fun formatSortDate(date: Date?, patten: String = YYYY_MM_DD, locale: Locale = Locale.CHINA): String {
        return formatDate(date, patten, locale)
    }

    private fun formatDate(date: Date?, pattern: String, locale: Locale?): String {
        // An empty pattern falls back to the full millisecond timestamp pattern; an
        // IllegalArgumentException while formatting leaves the result as the empty string.
        val patternFinal = if (TextUtils.isEmpty(pattern)) YYYY_MM_DD_HH_MM_SS_SSS else pattern
        var dateValue = ""
        val dateFormat = getDateFormat(patternFinal, locale) ?: return ""
        try {
            dateValue = dateFormat.format(date)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        return dateValue
    }

    @Synchronized
    private fun getDateFormat(pattern: String, locale: Locale?): SimpleDateFormat? {
        var format = formatMaps[pattern + "_" + locale]
        if (format == null) {
            // 每个线程各自持有一个 SimpleDateFormat
            format = object : ThreadLocal<SimpleDateFormat>() {
                override fun initialValue(): SimpleDateFormat {
                    return SimpleDateFormat(pattern, locale)
                }
            }
            if (format.get() != null) {
                formatMaps[pattern + "_" + locale] = format
            }
        }
        return format.get()
    }

    /**
     * 计算两个时间点之间的秒数
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    fun duration(startTime: Long, endTime: Long): Double {
        val time = endTime - startTime
        // Negative spans and spans over one day (86,400,000 ms) give 0.0; otherwise milliseconds
        // become seconds rounded to three places, e.g. 1234 ms gives 1.234.
        if (time < 0 || time > 1000 * 60 * 60 * 24) {
            return 0.0
        }
        val p = time / 1000f
        var d: Double
        try {
            d = String.format(Locale.CHINA, "%.3f", p).toDouble()
        } catch (e: Exception) {
            e.printStackTrace()
            d = 0.0
        }

        return d
    }

    fun formatDouble3(format: Double) : Double{
        // Locale.CHINA keeps "." as the decimal separator, so the formatted text parses back to a
        // Double, e.g. 2.34567 gives "2.346" and then 2.346.
        return String.format(Locale.CHINA, "%.3f", format).toDouble()
    }

    fun formatDouble2(format: Double) : Double{
        return String.format(Locale.CHINA, "%.2f", format).toDouble()
    }

    /**
     * 格式化utc时间
     */
    fun formatUtcDate(dateStr: String?): Long? {
        return try {
            // A new formatter is built on each call; null input or text that does not match the
            // pattern makes parsing throw, and the method returns null.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            simpleDateFormat.parse(dateStr).time
        } catch (e: Exception) {
            null
        }
    }
}
