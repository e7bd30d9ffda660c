package com.torlanex.workimpl.ui.groupbomb

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.jz.common.bean.MyRecruitBean
import com.jz.common.keel.repo.CommonRepository
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

/** The user's own recruitments to pick one for a mass message, a page at a time. */
class SelectWorkPositionViewModel(app: Application) : EasyAndroidViewModelKt(app) {

    /** (page asked, cursor sent, the page's recruitments or null on a failure) */
    val mMyRecruitList = MutableLiveData<Triple<Int, String?, MyRecruitBean?>>()

    /**
     * One page of the recruitments in [status] (20 a page): status 0 pages by the server's cursor
     * [nextState], any other status by [page].
     */
    fun getPublishRecruit(page: Int, nextState: String?, status: Int, jobType: Int) {
        val map = mutableMapOf<String, Any>("pagesize" to 20, "status" to status.toString(), "job_type" to jobType)
        if (status == 0) {
            if (!nextState.isNullOrEmpty()) map["next_state"] = nextState
        } else {
            map["pg"] = page
        }
        CommonRepository.getMyRecruit(map)
            .exceptionSystemOrBusiness().subscribeIo()
            .subscribe({
                mMyRecruitList.postValue(Triple(page, nextState, if (it.success()) it.data else null))
            }, {
                mMyRecruitList.postValue(Triple(page, nextState, null))
            }).add()
    }
}
