/*
 * Fetches a status value, a MiniProgramBean and an unbind result and publishes each through
 * LiveData. Every method runs one Rx request on the io scheduler, handles the response on the main
 * thread and registers the subscription with add(). A LiveData value changes only when the
 * response reports success, so failures leave earlier values in place.
 */
package com.torlanex.userimpl.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.userimpl.repo.SetModuleRepository
import com.jz.basic.network.ApiManager
import com.jz.common.bean.MiniProgramBean
import com.jz.common.keel.net.MApiOfCommon
import com.jz.scaffold.extension.showBusinessError
import com.jz.scaffold.extension.showLoading
import com.jz.scaffold.extension.showSystemError
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class OpenWechatServiceViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    private var mSetModuleRepository = SetModuleRepository()

    val mOpenWechatLive: MutableLiveData<MiniProgramBean> = MutableLiveData()

    val mOpenWechatStatus: MutableLiveData<Int> = MutableLiveData()

    private var _mUnbindWxLive: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Read-only view of _mUnbindWxLive; only unBindWx writes the backing field, and only ever with
     * true.
     */
    val mUnBindWxLive: LiveData<Boolean> get() = _mUnbindWxLive

    fun getOpenWechatStatus() {
        // The empty error callback swallows request failures, leaving mOpenWechatStatus as it was.
        mSetModuleRepository.getOpenWechatStatus().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Both checks are needed: a successful response without data publishes
                    // nothing.
                    if (it.success() && it.data != null) {
                        mOpenWechatStatus.value = it.data?.status
                    }

                }, { }).add()
    }

    fun getWxMiniProgram() {
        // Only this request attaches loading and error display to the view model.
        ApiManager.getAnnotationApiService(MApiOfCommon::class.java).getMiniProgram().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .showBusinessError(this)
                .showLoading(this)
                .showSystemError(this)
                .subscribe {
                    if (it.success()) {
                        mOpenWechatLive.postValue(it.data)
                    }
                }.add()
    }

    fun unBindWx() {
        mSetModuleRepository.unBindWx("1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.success()) {
                        _mUnbindWxLive.value = true
                    }
                }, { }).add()
    }
}
