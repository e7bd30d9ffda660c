/*
 * Supplies the message-settings menu and loads the WeChat notification status. getData returns a
 * single entry tagged MESSAGE_NOTIFY_TYPE, while the other companion constants are defined
 * alongside it. getOpenWechatStatus subscribes on Schedulers.io() and observes on the main thread.
 * It sets the LiveData directly, but only when the response passes its checks.
 */
package com.torlanex.userimpl.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.userimpl.bean.UserSetItemData
import com.torlanex.userimpl.bean.UserWechatBean
import com.torlanex.userimpl.repo.SetModuleRepository
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MessageManagementViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    /**
     * Values 1 to 5 are distinct here but reuse numbers from AccountSettingModel, so the type must
     * be read together with the list it came from.
     */
    companion object
    {
        const val SOUND_SETTING_TYPE = 1            //声音设置
        const val WECHAT_NOTIFY_TYPE = 2            //微信提醒
        const val POP_FRAME_SETTING_TYPE = 3        //弹框提醒
        const val MESSAGE_NOTIFY_TYPE = 4           //消息通知
        const val ACCOUNT_SETTING_TYPE = 5          //账号设置
    }

    private val mSetModuleRepository = SetModuleRepository()

    fun getData(): List<UserSetItemData> {
        val data = mutableListOf<UserSetItemData>()
        data.add(UserSetItemData("消息通知", true, type = MESSAGE_NOTIFY_TYPE))
        return data
    }

    private val _mOpenWechatLive = MutableLiveData<UserWechatBean>()
    val mOpenWechatLive: LiveData<UserWechatBean>
        get() = _mOpenWechatLive

    fun getOpenWechatStatus() {
        val disposable = mSetModuleRepository.getOpenWechatStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A response that fails success() or carries null data is dropped, leaving
                    // observers with the previous value and no notification.
                    if (it.success() && it.data != null) {
                        _mOpenWechatLive.value = it.data
                    }
                }, {
                    // Request errors are ignored; the LiveData keeps its previous value.
                })
        add(disposable)
    }
}
