package com.daltato.utils.system

import com.daltato.utils.system.asm.AndroidSystemUtil

/**
 * A "vest" is one of the app's packagings under another package name. The request headers carry
 * the business name of the packaging that is running.
 */
object VestPackageUtils {

    /**
     * The last part of the running package's name: com.torlanex.jlongg gives "jlongg".
     */
    @JvmStatic
    fun getVestBusinessName(): String =
        AndroidSystemUtil.getContext().packageName.substringAfterLast('.')
}
