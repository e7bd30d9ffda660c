package com.torlanex.messageimpl.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.torlanex.messageimpl.bean.ExChangeWeChatBean
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.MessageCallButtonContact
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.bean.PersonWorkInfoResumeBean
import com.torlanex.messageimpl.repo.DBMessageRepository
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.jz.common.bean.ActivityCustomConfigsBean
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.logE
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.BusinessParamUnpackTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

class MessageViewModel : EasyAndroidViewModelKt() {
    //c端请求后台服务器的仓库
    private val mHttpMessageRepository = HttpMessageRepository()

    //删除消息的Flag
    private val _mDeleteMessageLiveData: MutableLiveData<String> = MutableLiveData()


    /**
     * 更新微信号成功后通知的LiveData
     */
    private val _exChangeWechatBean: MutableLiveData<ExChangeWeChatBean> = MutableLiveData()


    /**
     * 删除消息
     */
    fun deleteMessage(messageInfoBean: MessageInfoBean) {
        val clientMsgId = messageInfoBean.clientMsgId
        val groupId = messageInfoBean.groupId
        // Nothing happens without a non-empty clientMsgId and a groupId.
        if (!clientMsgId.isNullOrEmpty() && groupId != null) {
            // Observers get the id before the database row is removed. Using value instead of
            // postValue means this must run on the main thread.
            _mDeleteMessageLiveData.value = clientMsgId
            DBMessageRepository.getInstance().deleteMessageByClientMsgId(clientMsgId, groupId)
        }
    }

    /**
     * 更新微信号码
     */
    @SuppressLint("CheckResult")
    fun updateWeChatNumber(exChangeWechatBean: ExChangeWeChatBean) {
        // A null wechat is sent as an empty string. On success, the same bean is posted back.
        CommonRepository.updateWorkerInfo(exChangeWechatBean.wechat?:"")
            .loading(this)
            .exceptionSystemOrBusiness()
            .subscribe { httpRespRoot ->
            if (httpRespRoot.success()) {
                _exChangeWechatBean.postValue(exChangeWechatBean)
            }
        }.add()
    }


    //呼叫按钮和联系方式的liveData
    private val _mMessageCallButtonContact: MutableLiveData<MessageCallButtonContact> = MutableLiveData()

    //请求后台聊天页面呼叫按钮和联系方式
    @SuppressLint("CheckResult")
    fun getMessageCallButtonAndContact(groupId: String, role: Int) {
        // The repository can return null, in which case no request is made. Results arrive on an
        // io thread, which is why postValue is used.
        mHttpMessageRepository.getMessageCallButtonAndContact(groupId, role)
            ?.observeOn(Schedulers.io())
            ?.compose(BusinessErrTipsProcessTransformer(this))
            ?.subscribe { httpResult ->
                if (httpResult.success()){
                    logE("---setChangeCallPhoneText--AAAA---" + httpResult.data)
                    _mMessageCallButtonContact.postValue(httpResult.data)
                }
            }?.add()
    }


    @SuppressLint("CheckResult")
    fun notifyUserImmediatelyContact(groupId: Long, role: Int) {
        CommonRepository.notifyUserImmediatelyContact(groupId.toString(), role)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {}
            .add()
    }

    //立即联系（一键拨号）的liveData
    private val _callNowLive: MutableLiveData<Triple<Boolean, Boolean, ActivityCustomConfigsBean?>?> = MutableLiveData()

    //请求立即联系接口
    @SuppressLint("CheckResult")
    fun callNow() {
        // The call is possible if any of the three rights has calls left today and an expiry time,
        // in epoch seconds, later than now. quickCall only counts when haveBuy is set, and a
        // missing count or expiry counts as 0.
        CommonRepository.getUserRightsInfo()
            .subscribeOn(Schedulers.io())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessParamUnpackTransformer())
            .subscribe { httpRespRoot ->
                val hasValid = mutableListOf(
                    httpRespRoot.quickCall?.takeIf { it.haveBuy }?.run {
                        (surplusCallTimesToday ?: 0) > 0 && (expireTime ?: 0L) > System.currentTimeMillis()/1000
                    },
                    httpRespRoot.pubQuickCall?.run {
                        (surplusCallTimesToday ?: 0) > 0 && (expireTime ?: 0L) > System.currentTimeMillis()/1000
                    },
                    httpRespRoot.enterVipFastPhoneCard?.run {
                        (surplusCallTimesToday ?: 0) > 0 && (expireTime ?: 0L) > System.currentTimeMillis()/1000
                    }
                ).any{ it == true }
                // The second element is quickCall.isNew, which is false when missing. The third
                // element is always null here.
                _callNowLive.postValue(Triple(hasValid, httpRespRoot.quickCall?.isNew?:false, null))
            }.add()
    }

    /**
     * Posting null replaces the last Triple, so an observer that attaches again is not handed the
     * same result twice.
     */
    fun consumeCallNow() {
        _callNowLive.postValue(null)
    }

    /**
     * 检查名片功能获取用户的名片信息.
     */
    @SuppressLint("CheckResult")
    fun getUserExchangeCheckWorkCard(userType: Int, beUid: String, checkType: Int, statuss: Int, messageBean: MessageInfoBean) {
        CommonRepository.getUserExchangeCheckWorkCard(userType, beUid, checkType)
            .loading(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                consolelog("getUserExchangeCheckWorkCard:" + userType + "," + Gson().toJson(result))
            }
            .add()
    }




    private val _minePostCard: MutableLiveData<PersonWorkInfoResumeBean> = MutableLiveData()


    @SuppressLint("CheckResult")
    fun getWorkerResumeInfo() {
        mHttpMessageRepository.getWorkerDetail(UserManager.getUserId())
            ?.observeOn(Schedulers.io())
            ?.compose(BusinessErrTipsProcessTransformer(this))
            ?.subscribe({
                if (it.success()) {
                    _minePostCard.postValue(PersonWorkInfoResumeBean().createFromBean(it.data))
                    consolelog("updateGroupAttribute:" + Gson().toJson(it.data) + ",,")
                }
            }, {
            })
            ?.add()
    }


    /**
     * 交换求职者名片信息记录.
     */
    @SuppressLint("CheckResult")
    fun createUserExchangeRecord(info: GroupInfoBean?, msgId: Long?, sendType: String = "") {
        val map = HashMap<String, Any>()
        // The request is skipped unless beUid, roleType and msgId are all present. Because of
        // this, the fallbacks below are never used.
        if (info?.beUid  == null || info.roleType == null || msgId == null) {
            return
        }
        // The request sends beUid under the group_id key.
        map["group_id"] = info.beUid ?: 0L
        map["user_type"] = info.roleType ?: UserManager.getUserRole()
        map["msg_id"] = msgId
        // send_type and pid are added only for roleType 1 with a non-empty sendType.
        // "showWorkCard" maps to 2, and any other value maps to 1.
        if (info.roleType == 1 && sendType.isNotEmpty()) {
            map["send_type"] = if (sendType == "showWorkCard") 2 else 1
            if (info.extendInfo?.pid != null) {
                map["pid"] = info.extendInfo?.pid ?: 0L
            }
        }

        CommonRepository.createUserExchangeRecord(map)
            .loading(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {}
            .add()
    }

    /**
     * 同意和拒绝用户交换求职者名片信息记录.
     */
    @SuppressLint("CheckResult")
    fun agreeOrRejectUserExchange(info: GroupInfoBean?, msgId: Long?, sendType: String = "", status: Int = 0) {
        val map = HashMap<String, Any>()
        // A null msgId is sent as 0.
        map["msg_id"] = msgId?:0L
        map["status"] = status
        // send_type is added only when status is 1. "resume" maps to 1, and anything else,
        // including the empty default, maps to 2.
        if (status == 1){
            map["send_type"] = if (sendType == "resume") 1 else 2
        }
        if (info?.extendInfo?.pid != null) {
            map["pid"] = info.extendInfo?.pid ?: 0L
        }

        CommonRepository.agreeOrRejectUserExchange(map)
            .loading(this)
            .subscribe({ result ->
                consolelog("agreeOrRejectUserExchange:" + status + "," + info?.beUid + "," + msgId + "," + Gson().toJson(result))
            }, { error ->
                logE("agreeOrRejectUserExchange:" + error.message)
            })
            .add()
    }

}
