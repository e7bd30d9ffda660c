/*
 * Opens the native city selector, preselected with the city codes H5 sends, and reports the picked
 * cities back as JSON. The payload's cityCode string is turned into a list of codes. The
 * IWebViewService provider then launches the selector. On RESULT_OK, the returned CityDataBean
 * list is mapped to H5SelectedCityBean entries, wrapped in an H5SelectedCityInfo with code 0.
 */
package com.jz.common.webview.nativefunc

import android.app.Activity
import com.jz.basic.json.JsonProxy
import com.jz.common.bean.h5bridge.H5SelectedCityBean
import com.jz.common.bean.h5bridge.H5SelectedCityInfo
import com.jz.common.bean.h5bridge.H5TransformCityCode
import com.jz.common.city.bean.CityDataBean
import com.jz.common.compat.service.IWebViewService
import com.jz.jsbridge.interf.IJsFuncCallback
import com.jz.scaffold.keel.service.ServiceHelper

class BridgeSelectCity : AbstractJsBridge() {
    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        if (null == activity) {
            return
        }
        // 执行跳转的城市码
        val codeList: MutableList<String> = ArrayList()
        val h5TransformCityCodeBean = JsonProxy.instance()
            .fromJson(data, H5TransformCityCode::class.java)
        val h5TransformCityCodeStr = h5TransformCityCodeBean?.cityCode
        if (h5TransformCityCodeStr != null) {
            // For example, "a,b" becomes ["a","b"] and a lone "a" becomes ["a"]. A missing
            // cityCode leaves the list empty, so nothing is preselected.
            if (h5TransformCityCodeStr.contains(",")) {
                // 数组
                val stringList = h5TransformCityCodeStr.split(",")
                codeList.addAll(stringList.toList())
            } else {
                codeList.add(h5TransformCityCodeStr)
            }
        }

        // If no IWebViewService provider is registered, no selector opens and H5 gets no callback.
        ServiceHelper.getServiceProvider(IWebViewService::class.java)?.openCitySelector(
            activity,
            codeList
            ) { result ->
                if (result.resultCode != Activity.RESULT_OK) return@openCitySelector
                val intent = result.data
                val data =
                    intent?.getSerializableExtra("cityDataList") as ArrayList<CityDataBean>?
                val list: MutableList<H5SelectedCityBean> = ArrayList()
                // When the cityDataList extra is missing, the callback still fires, with an empty
                // list.
                data?.let {
                    for (cityDataBean in it) {
                        list.add(
                            H5SelectedCityBean(cityDataBean.code, cityDataBean.name)
                        )
                    }
                }
                val selectedCityInfo = H5SelectedCityInfo(0, list)
                jsFuncCallback?.onCallback(JsonProxy.instance().toJson(selectedCityInfo))
            }

    }

}
