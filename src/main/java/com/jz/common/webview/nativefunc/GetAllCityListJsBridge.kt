/*
 * Returns the full city tree to an H5 caller: the data is read and serialised to JSON on a
 * background single-thread executor, and the JS callback fires on the UI thread.
 */
package com.jz.common.webview.nativefunc

import com.jz.basic.json.JsonProxy
import com.jz.basic.tools.thread.JgjExecutorFactory
import com.jz.basic.tools.thread.JgjThreadFactory
import com.jz.common.city.repo.CityDataRepo
import com.jz.jsbridge.interf.IJsFuncCallback

/**
 * 获取所有城市列表
 */
class GetAllCityListJsBridge : AbstractJsBridge() {

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        if (jsFuncCallback == null) {
            return
        }

        JgjExecutorFactory.newSingleThreadExecutor(JgjThreadFactory("h5_city_data"))
            .execute {

                // Stays empty when the repository returns null, so JS receives an empty string.
                var cityListJson = ""
                val nodeCityData = CityDataRepo.getNodesCityData()
                nodeCityData?.let {
                    cityListJson = JsonProxy.instance().toJson(it)
                }


                activity?.runOnUiThread {
                    jsFuncCallback.onCallback(cityListJson)
                }
            }
    }
}
