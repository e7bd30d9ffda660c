package com.jz.basic.tools.view

/** Phone numbers in text. */
object StringTools {
    private val MOBILE = Regex("^1[3-9]\\d{9}$")
    private val MOBILE_IN_TEXT = Regex("(?<!\\d)1[3-9]\\d{9}(?!\\d)")

    /** A mainland mobile number: 11 digits starting 13..19. */
    @JvmStatic
    fun checkTelephoneValidity(telephone: String?): Boolean = telephone != null && MOBILE.matches(telephone.trim())

    /** Every mobile number written in [text], in order, without repeats. */
    @JvmStatic
    fun findTelephone(text: CharSequence?): List<String> =
        if (text == null) emptyList() else MOBILE_IN_TEXT.findAll(text).map { it.value }.distinct().toList()
}
