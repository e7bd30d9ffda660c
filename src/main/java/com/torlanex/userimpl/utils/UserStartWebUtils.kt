/*
 * Opens fixed H5 pages in the in-app web view. Each method fills a new H5ParamsBean with one URL
 * and passes it to H5Helper.openH5Page, with null as the third argument.
 */
package com.torlanex.userimpl.utils

import android.content.Context
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean

/**
 *     原生跳转webview工具类
 */
object UserStartWebUtils {
    /**
     * 省钱包页面
     */
    fun startSavaMoneyPackage(context: Context) {
        val mH5ParamsBean = H5ParamsBean()
        mH5ParamsBean.h5Url = "https://h5.web.example/activity/promoPackage?forward=/user/index"
        H5Helper.openH5Page(context, mH5ParamsBean, null)
    }

    fun startLargeRecharge(context: Context) {
        val mH5ParamsBean = H5ParamsBean()
        mH5ParamsBean.h5Url = "https://h5.web.example/activity/bigpay?forward=/user/index"
        H5Helper.openH5Page(context, mH5ParamsBean, null)
    }

    fun startFileResume(context: Context) {
        val mH5ParamsBean = H5ParamsBean()
        mH5ParamsBean.h5Url = "https://h5.web.example/user/card/attachment?forward=/user/index"
        H5Helper.openH5Page(context, mH5ParamsBean, null)
    }



    fun startPropMall(context: Context,isUserEquity:Boolean) {
        val mH5ParamsBean = H5ParamsBean().apply {
            h5Url = "https://h5.web.example/mall"
            if (isUserEquity){
                // The base URL has no query yet, so "?" starts it: true yields
                // ".../mall?tab=myEquity".
                h5Url += "?tab=myEquity"
            }
        }
        H5Helper.openH5Page(context, mH5ParamsBean, null)
    }

}
