/*
 * Loads and updates the user's "convenient to contact" settings through MineRepository, exposing
 * them as LiveData. queryUserInfo fills userInfoExtraDtoMutableLiveData.
 * updateUserEasyContactPeriod sends the new state and then patches a copy of that cached DTO
 * locally instead of reloading it. That makes its local update depend on queryUserInfo having
 * delivered first. getUserTelContentReason loads the list of reply reasons, and a successful
 * update publishes the chosen reason id. Every subscription is handed to add().
 */
package com.torlanex.userimpl.viewmodel

import android.app.Application
import androidx.collection.ArrayMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlanex.userimpl.bean.ContactReasonDataBean
import com.torlanex.userimpl.bean.dto.UserInfoExtraDto
import com.torlanex.userimpl.repo.MineRepository
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.keel.consumer.SystemErrorConsumer
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 设置方便联系手机
 */

class UserSetPhoneNumberViewModel(application: Application) :
    EasyAndroidViewModelKt(application) {

    companion object {
        const val STATE_INCONVENIENT: Int = 0
        const val STATE_ALL_DAY: Int = 1
        const val STATE_PERIOD: Int = 2
    }

    /**
     * Mutable and public, so callers may write it directly; it is the cache the update method
     * patches.
     */
    val userInfoExtraDtoMutableLiveData = MutableLiveData<UserInfoExtraDto>()

    private val _contactReasonDataBeans = MutableLiveData<List<ContactReasonDataBean>>()
    val contactReasonDataBeans: LiveData<List<ContactReasonDataBean>> = _contactReasonDataBeans

    /**
     * 回复内容Id
     */
    private val _contactReasonId = MutableLiveData<Int>()
    val contactReasonId: LiveData<Int> = _contactReasonId

    /**
     * Runs on the IO scheduler with no observeOn, so the result arrives off the main thread and
     * postValue is required. A failed response or an error leaves the cached value untouched.
     */
    fun queryUserInfo() {
        val disposable = MineRepository()
            .queryUserInfoExtraObservable(false)
            .subscribeOn(Schedulers.io())
            .subscribe({
                if (it.success()) {
                    userInfoExtraDtoMutableLiveData.postValue(it.data)
                }
            }, { })
        disposable.add()
    }

    /**
     * @param easyContact 方便联系状态
     * @param easyContactPeriod 方便联系时间段
     * @param replyContentId 回复内容Id
     */
    fun updateUserEasyContactPeriod(
        easyContact: Int,
        easyContactPeriod: String?,
        replyContentId: Int
    ) {

        // A null easyContactPeriod is still sent as an explicit null entry. The role comes from
        // UserManager.getUserRole(1).
        val body = ArrayMap<String, Any?>()
        body["easy_contact"] = easyContact
        body["easy_contact_period"] = easyContactPeriod
        body["reply_content_id"] = replyContentId
        body["role"] = UserManager.getUserRole(1)

        val disposable = MineRepository()
            .updateUserInfo(body)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .subscribe({
                if (it.success()) {
                    // The local copy is patched with the arguments just sent, not with fields from
                    // the response. If queryUserInfo has not delivered yet, obtainValue is null,
                    // and null is written back.
                    val obtainValue = userInfoExtraDtoMutableLiveData.value
                    val userInfoExtraDto = obtainValue?.copy()
                    userInfoExtraDto?.userProfile?.easyContact = easyContact
                    userInfoExtraDto?.userProfile?.easyContactPeriod = easyContactPeriod
                    userInfoExtraDtoMutableLiveData.value = userInfoExtraDto

                    // Published only after a successful update, so observers see a reason id the
                    // server accepted.
                    _contactReasonId.postValue(replyContentId)
                }
            }, SystemErrorConsumer.justNetError(this))
        disposable.add()
    }

    /**
     * 查询电话提示消息
     */
    fun getUserTelContentReason() {
        val disposable = MineRepository()
            .getUserTelContentReason()
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .subscribe({
                if (it.success()) {
                    _contactReasonDataBeans.postValue(it.data)
                }
            }, SystemErrorConsumer.justNetError(this))
        disposable.add()
    }
}
