/*
 * Handles a refresh-job response by writing this page's pid into its data and posting the response
 * to the model's refreshed-job LiveData.
 */
package com.torlanex.workimpl.ui.workdetail

import com.torlanex.workimpl.bean.dto.resp.WorkerFlashResp
import com.jz.basic.tools.StringUtils
import com.jz.scaffold.keel.bean.RespRoot

internal class RefreshJobHandler(private val pid: String, private val model: WorkDetailInfoModel) : Function1<RespRoot<WorkerFlashResp>, Unit> {
    // Warn 刷新岗位结果
    override fun invoke(refreshResult: RespRoot<WorkerFlashResp>) {
        // pid is a String here and goes through StringUtils.stringToInt before being stored.
        if (refreshResult.data != null) refreshResult.data?.pid = StringUtils.stringToInt(pid)
        model._mRefreshedJobLiveData.postValue(refreshResult)
    }

}
