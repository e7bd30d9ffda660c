package com.jz.basic.tools.telphone

import com.jz.basic.tools.view.StringTools

object TelephoneNumberUtil {
    /** The mobile numbers found in [content] (e.g. a job text a user dictated). */
    @JvmStatic
    fun readTelNumByPattern(content: String?): List<String> = StringTools.findTelephone(content)
}
