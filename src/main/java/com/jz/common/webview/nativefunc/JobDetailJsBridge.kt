/*
 * Opens the native job detail screen from a web page's JSON request and reports the outcome back
 * to the page. Request fields are copied into a Bundle under the keys the detail route reads, and
 * optional keys are added only when set. The route is started through the navigation extension
 * with a result lambda. Only an OK result produces a callback, carrying a success code together
 * with the returned pid, contact flag and full flag serialized to JSON.
 */
package com.jz.common.webview.nativefunc

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.jz.basic.json.JsonProxy
import com.jz.common.webview.nativefunc.bean.WorkDetailCallBackBean
import com.jz.jsbridge.interf.IJsFuncCallback
import com.jz.scaffold.extension.navigation
import org.json.JSONObject

/**
 * 打开作业详情页面的JsBridge
 */
class JobDetailJsBridge : AbstractJsBridge() {

    private var jsFuncCallback: IJsFuncCallback? = null

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        // Empty data or a host that is not a FragmentActivity ends the call with no navigation and
        // no callback.
        if (data.isNullOrEmpty() || activity !is FragmentActivity) return
        this.jsFuncCallback = jsFuncCallback
        // Any exception in this block, such as malformed JSON, is swallowed, so the page gets no
        // callback.
        try {
            val jsonObject = JSONObject(data)
            val pid = jsonObject.optString("pid")
            val proAddress = jsonObject.optString("pro_address")
            // The "pro_city_code" value is stored under the "city_code" key.
            val proCityName = jsonObject.optString("pro_city_code")
            val isCall = jsonObject.optInt("is_call")
            val pageType = jsonObject.optInt("pageType")
            val subjectId = jsonObject.optString("subject_id")
            val progress = jsonObject.optInt("seat")

            val bundle = Bundle()
            bundle.putString("pid",pid)
            bundle.putString("city_name",proAddress)
            bundle.putString("city_code",proCityName)
            // pageType and subject_id are added only when positive or non-empty, so the detail
            // screen sees them absent otherwise.
            if (pageType > 0) {
                bundle.putInt("pageType",pageType)
            }
            if (!subjectId.isNullOrEmpty()) {
                bundle.putString("subject_id",subjectId)
            }

            // 设置拨打电话参数
            when(isCall){
                1 ->{
                    bundle.putBoolean("detail_call_phone", true)
                    bundle.putInt("from", 6)
                    if (progress > 0){
                        bundle.putInt("from", progress)
                    }
                }
            }

            ARouter.getInstance().build("/work_impl/ui/work_detail/work_detail_activity")
                .with(bundle)
                .navigation(activity as FragmentActivity) { result ->
                    if (result.resultCode != Activity.RESULT_OK) return@navigation
                    val resultPid = result.data?.getStringExtra("pid")
                    // Missing extras or missing result data both read as 0.
                    val isContact = result.data?.getIntExtra("isContact", 0) ?: 0
                    val isFull = result.data?.getIntExtra("isFull", 0) ?: 0
                    val workDetailBean = WorkDetailCallBackBean(0, "成功")
                    workDetailBean.result = WorkDetailCallBackBean.CallBackResult(resultPid,isContact,isFull)
                    jsFuncCallback?.onCallback(JsonProxy.instance().toJson(workDetailBean))
                }

        } catch (e: Exception) {
        }
    }
}
