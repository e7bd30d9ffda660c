package com.torlanex.workimpl.ui.myrecruit

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.jz.common.bean.MyRecruitBean
import com.jz.common.keel.repo.CommonRepository
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

/**
 * The group bomb page's list: the user's recruitments still recruiting (status 1 of "my recruitments"), by page
 * ([PAGE_SIZE] a page); a full page means there may be more.
 */
class MyRecruitGroupBombViewModel(app: Application) : EasyAndroidViewModelKt(app) {

    /** The page asked for and its answer (null on failure). */
    val mMyRecruitList = MutableLiveData<Pair<Int, MyRecruitBean?>>()

    val mHasMoreLive = MutableLiveData<Boolean>()

    fun getMyAccuracyPublishRecruit(page: Int, jobType: Int, showLoading: Boolean) {
        CommonRepository.getMyRecruit(page, PAGE_SIZE, null, STATUS_RECRUITING, jobType)
            .let { if (showLoading) it.compose(LoadingCountProcessTransformer(this)) else it }
            .exceptionSystemOrBusiness().subscribeIo()
            .subscribe({
                val data = if (it.success()) it.data else null
                mHasMoreLive.postValue((data?.project_list?.size ?: 0) >= PAGE_SIZE)
                mMyRecruitList.postValue(page to data)
            }, {
                mMyRecruitList.postValue(page to null)
            }).add()
    }

    private companion object {
        const val PAGE_SIZE = 20
        const val STATUS_RECRUITING = "1"
    }
}
