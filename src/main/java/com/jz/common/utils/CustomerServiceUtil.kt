package com.jz.common.utils

import com.jz.common.compat.service.IAppFuncCompatService
import com.jz.scaffold.keel.service.ServiceHelper

/**
 * 客服: opens the customer service for the page the user is on; the app shell does it
 * (IAppFuncCompatService.startCustomerService), so without it nothing opens.
 */
object CustomerServiceUtil {

    /** What the customer service is opened with, for [page] (the page's event path, e.g. "/user/index"). */
    @JvmStatic
    fun getCustomerServiceParams(page: String?): String? = page

    /** The same as [getCustomerServiceParams], under the name older callers use. */
    @JvmStatic
    fun getParameterData(page: String?): String? = getCustomerServiceParams(page)

    @JvmStatic
    fun startCustomerService(params: String?) {
        ServiceHelper.getServiceProvider(IAppFuncCompatService::class.java)?.startCustomerService(params)
    }
}
