package com.torlanex.workimpl.ui.workdetail

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.jz.common.bean.JobTrickBean
import com.jz.common.bean.MiniProgramBean
import com.jz.common.compat.service.IWorkDetailService
import com.jz.common.contact.interf.IContactResultListener
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.meerkat.Meerkat
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicUiFragment

class WorkDetailFragment : BasicUiFragment(), IContactResultListener {

    /**
     * 作业工具点击
     * */
    private fun onKitsClickListener(jobTrickBean: JobTrickBean) {
        //解析jump_config，按3种方式跳转
        if (!jobTrickBean.jump_config?.android_url.isNullOrEmpty()) {
            //arouter路由跳转
            if ("/subscribe/job/list" == jobTrickBean.jump_config?.android_url) {
                //订阅服务
                mViewModel.getSubscribeDetail()
            } else {
                // A bad route throws here; the exception is only printed, so the click fails
                // without crashing.
                try {
                    ARouter.getInstance().build(jobTrickBean.jump_config?.android_url).navigation()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        } else if (!jobTrickBean.jump_config?.android_path.isNullOrEmpty()) {
            // Reached only when android_url is empty. android_path outranks h5_url, and with all
            // three empty the click does nothing. If no service provider is registered, the
            // mini-program jump is silently dropped.
            val serviceProvider = ServiceHelper.getServiceProvider(IWorkDetailService::class.java)
            //小程序路由跳转
            if (serviceProvider != null) {
                // The !! holds because android_path was checked non-empty above; android_appid may
                // still be null.
                val jsonData = Gson().toJson(
                    MiniProgramBean(
                        jobTrickBean.jump_config?.android_appid,
                        jobTrickBean.jump_config?.android_path!!
                    )
                )
                serviceProvider.startMiniProgram(jsonData)
            }

        } else if (!(jobTrickBean.jump_config?.h5_url.isNullOrEmpty())) {
            //H5路由跳转
            jobTrickBean.jump_config?.h5_url?.let { jumpH5Page(it) }

        }
    }

    /**
     * 自定义的作业工具跳转H5
     * @param url 跳转【作业工具】的地址
     *
     * */
    private fun jumpH5Page(url: String) {
        var h5Url = url
        h5Url = if (h5Url.contains("http") || h5Url.contains("https")) {
            h5Url
        } else {
            //不包含才拼接使用
            "https://h5.app-host.example/$h5Url"

        }
        val h5ParamsBean = H5ParamsBean(h5Url)
        H5Helper.openH5Page(activity, h5ParamsBean)
    }


    /**
     * 点击对应按钮 埋点
     * @param blockEnName 代码块英文名称
     * @param blockSeat 代码块列表 索引值
     *
     * */
    private fun markRealTime(blockEnName: String, blockSeat: Int) {
        // Each call sends one realtime "click_button" event for this page, with the block fixed to
        // "main".
        val meerkatMap = MeerkatMap()
        meerkatMap.append("page", "/recruit/info/detail")
        meerkatMap.append("title", blockEnName)
        meerkatMap.append("seat", blockSeat)
        meerkatMap.append("block", "main")
        meerkatMap.append(
            "user_id",
            AppMarKEventUtil.stringToInteger(Meerkat.getAppInfo().userId)
        )
        Meerkat.onEventRealtime("click_button", meerkatMap)
    }

}
