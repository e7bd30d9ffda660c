/*
 * Reports caught exceptions to the Umeng crash service as custom logs after masking phone and
 * ID-card numbers in the message. The entry point is report. It runs the message through
 * maskedIDCard and then maskedPhone. If either step changed the text, it reports a new
 * RuntimeException that carries only the masked message, in place of the original exception.
 */
package com.daltato.statistics

import android.content.Context
import com.umeng.umcrash.UMCrash

@Suppress("UNUSED")
class CrashHelper {

    companion object {

        fun init(context: Context) {
        }

        /**
         * 请使用[report]方法
         */
        @Deprecated(
            "请使用report方法",
            ReplaceWith("CrashHelper.report(exp, label)", "com.daltato.statistics.CrashHelper"),
        )
        /**
         * Unlike report, this passes the exception and label straight through with no masking.
         */
        fun log(e: Exception, label: String = "") {
            UMCrash.generateCustomLog(e, label)
        }

        fun report(exp: Throwable?, label: String? = null) {
            if (exp == null) {
                return
            }
            val orgMsg = exp.message
            try {
                // ID numbers are masked first, so their 18 digits are starred before the 11-digit
                // phone pattern runs and cannot be partly matched by it. A null message stays
                // null, so the original exception is reported.
                val maskedMsg = orgMsg?.maskedIDCard()?.maskedPhone()
                // 消息被脱敏后改用新的异常上报
                val throwable = if (maskedMsg != orgMsg) {
                    RuntimeException(maskedMsg)
                } else {
                    exp
                }
                // A null label becomes "common". Any failure while masking or reporting is only
                // printed and never reaches the caller.
                UMCrash.generateCustomLog(throwable, label ?: "common")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        private fun String?.maskedPhone(): String {
            val orgText = this ?: return ""
            // Text shorter than 11 characters cannot hold a match. For example, 13812345678
            // becomes 138****5678.
            if (orgText.length < 11) return orgText
            val pattern = Regex("1[3456789]\\d{9}")
            return pattern.replace(orgText) { matchResult ->
                val phoneNumber = matchResult.value
                phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(phoneNumber.length - 4)
            }
        }

        private fun String?.maskedIDCard(): String {
            val orgText = this ?: return ""
            // A matched 18-character ID keeps only its first and last characters, with 16 stars
            // between them.
            if (orgText.length < 18) return orgText
            val pattern = Regex("[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]")
            return pattern.replace(orgText) { matchResult ->
                val idNumber = matchResult.value
                "${idNumber.first()}****************${idNumber.last()}"
            }
        }
    }
}
