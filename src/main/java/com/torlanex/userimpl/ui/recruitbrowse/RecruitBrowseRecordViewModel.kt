/*
 * Holds the list data, the page cursor and the WeChat binding flag for the browse-record screen,
 * and fills them from network calls whose results are delivered on the main thread. Each
 * subscription is handed to the base view model through add.
 */
package com.torlanex.userimpl.ui.recruitbrowse

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.torlanex.userimpl.net.MApiOfUser
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.network.ApiManager
import com.jz.common.keel.repo.CommonRepository
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * <pre>
 *     desc   : 招工信息 浏览记录 viewModel
 * </pre>
 */
class RecruitBrowseRecordViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    // 微信绑定
    val wechatStatus = MutableLiveData(false)
    // list数据
    val listData = MutableLiveData<List<MyPublishRecruitBean.ProjectListBean>>()
    // 页数
    var page = 0

    /**
     * 获取微信绑定状态
     */
    fun getWechatStatus_2() {
        // Once a bind has been seen the flag stays true, so later onResume calls make no request.
        if (wechatStatus.value == true) return
        val disposable = CommonRepository.getWxBindStatus()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.success()){
                    // The bind state is also saved in the data store, not only exposed to
                    // observers.
                    DataStoreProxy.instance().putValue("common_wechat_bind_official", it.data.is_bind_official_account())
                    wechatStatus.value = it.data.is_bind_official_account()
                }
            }
        add(disposable)
    }

    /**
     * 招工信息-查看浏览记录信息
     */
    fun getRecruitBrowseRecord() {
        val disposable =
            ApiManager.getAnnotationApiService(MApiOfUser::class.java)
                .getRecruitBrowseRecord(page, 20, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only a successful response posts a page to listData.
                    if (it.success()) {
                        listData.postValue(it.data.project_list)
                    }
                }, {
                })
        add(disposable)
    }
}
