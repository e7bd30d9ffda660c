package com.torlanex.jlongg.main.fragment.chat

/** The old chat's way to the customer service: the common layer's [com.jz.common.utils.CustomerServiceUtil]. */
object CustomerServiceUtil {
    fun getParameterData(page: String?): String? = com.jz.common.utils.CustomerServiceUtil.getParameterData(page)

    fun startCustomerService(params: String?) = com.jz.common.utils.CustomerServiceUtil.startCustomerService(params)
}
