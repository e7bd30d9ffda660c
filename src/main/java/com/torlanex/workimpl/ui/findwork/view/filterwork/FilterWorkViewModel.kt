/*
 * Fetches the user's subscription detail and opens one of two screens depending on the result. The
 * request is observed on the Android main thread, so navigation runs there. It then passes through
 * loading-count, business-error and system-exception transformers bound to this view model, and
 * `add()` registers the subscription with it.
 */
package com.torlanex.workimpl.ui.findwork.view.filterwork

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.workimpl.bean.subscribe.SubscribeWorkTypeBean
import com.torlanex.workimpl.repo.SubscribeRepository
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.jz.worki.aroute.WorkARouteNavigationUtil

import io.reactivex.android.schedulers.AndroidSchedulers

class FilterWorkViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    private val _mSubscribeDetailLiveData = MutableLiveData<SubscribeWorkTypeBean>()
    val mSubscribeDetailLiveData: LiveData<SubscribeWorkTypeBean>
        get() = _mSubscribeDetailLiveData

    fun getSubscribeDetail() {
        SubscribeRepository.getSubscribeDetail().observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this))
            .subscribe { rr ->
                if (rr.success()) {
                    // Both a null `data` and an id of zero or less lead to the type-selection
                    // screen with an empty argument. When `success()` is false, this callback does
                    // nothing.
                    if (rr.data != null && rr.data.id > 0) {
                        WorkARouteNavigationUtil.navigationSubscribeWorkList()
                    } else {
                        WorkARouteNavigationUtil.navigationSubscribeWorkType("")
                    }
                }
            }.add()
    }
}
