/*
 * Builds the fixed account-settings menu and sends the logout request. getData returns three
 * entries in a fixed order, each tagged with a companion type constant that the caller matches to
 * decide the action. accountLogout subscribes on Schedulers.io(), observes on the main thread and
 * composes LoadingCountProcessTransformer with this view model. It then sets the raw response on a
 * LiveData.
 */
package com.torlanex.userimpl.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.userimpl.bean.UserSetItemData
import com.torlanex.userimpl.repo.SetModuleRepository
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AccountSettingModel(application: Application) : EasyAndroidViewModelKt(application) {

    /**
     * These values 1 to 3 overlap the type constants in MessageManagementViewModel, so a type is
     * meaningful only within the list that produced it.
     */
    companion object {
        const val ASSOCIATED_WECHAT_TYPE = 1           //关联微信
        const val UPDATE_PHONE_TYPE = 2                 //更换手机号
        const val LOG_OFF_SERVICE_TYPE = 3              //注销服务
    }

    private val mSetModuleRepository = SetModuleRepository()

    /**
     * A new list is built on every call, so callers may modify the result without affecting later
     * calls.
     */
    fun getData(): List<UserSetItemData> {
        val arrayList = mutableListOf<UserSetItemData>()
        arrayList.add(UserSetItemData("关联微信", true, type = ASSOCIATED_WECHAT_TYPE))
        arrayList.add(UserSetItemData("更换手机号", true, type = UPDATE_PHONE_TYPE))
        arrayList.add(UserSetItemData("注销服务", true, type = LOG_OFF_SERVICE_TYPE))
        return arrayList
    }

    private val _mAccountLogoutResult = MutableLiveData<RespRoot<Any>>()
    val mAccountLogoutResult: LiveData<RespRoot<Any>>
        get() = _mAccountLogoutResult


    fun accountLogout() {
        val disposable = mSetModuleRepository.accountLogout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this))
                .subscribe {
                    _mAccountLogoutResult.value = it
                }
        add(disposable)
    }
}
