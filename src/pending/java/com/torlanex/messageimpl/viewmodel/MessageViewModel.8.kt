package com.torlanex.messageimpl.viewmodel

import androidx.collection.ArrayMap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.repo.DBShieldWordsRepository
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.jz.basic.tools.date.DateUtils
import com.jz.scaffold.extension.logE
import com.jz.scaffold.extension.toArrayList
import com.jz.scaffold.keel.consumer.SystemErrorConsumer
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.jz.worki.iservice.IUserInfoRepositoryService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MessageViewModel : EasyAndroidViewModelKt() {
    private val mHttpMessageRepository = HttpMessageRepository()
    private val _mAutoSendMessage = MutableLiveData<String>()
    private val _mCompanyExistPicLiveData = MutableLiveData<Boolean>()

    //敏感词列表
    private val _shieldWordsList = MutableLiveData<ArrayList<String>>()


    //底部遮罩相关，getAiWorkReply 中作为回复次数使用
    private val _bottomMaskVisible = MutableLiveData<Int>()


    /**
     * 初始化相关的业务
     * @param bean
     * @param pid
     */
    fun getBossCompanyImages(bean: GroupInfoBean?, pid: Long?) {
        if (bean == null) return
        // Setup only runs for a nonzero beUid and a nonzero isNew(). A null in either stops it
        // here.
        val beUid = bean.beUid ?: 0;
        if (beUid == 0L) return
        var new = bean.isNew() ?: 0;
        if (new == 0) return
        val accountService =
            ServiceHelper.getServiceProvider(IUserInfoRepositoryService::class.java)
        accountService?.industryImages?.subscribe { hasImage ->

            if (hasImage == true) {
                _mCompanyExistPicLiveData.value = true
                // The guide flag is stored under today's date formatted as yyyyMMdd.
                val todayDate = DateUtils.getTodayDate("yyyyMMdd")
                ServiceHelper.getServiceProvider(IUserInfoRepositoryService::class.java)
                    ?.putCompanyGuideMessageValue(todayDate)
            }
            logE("------getBossCompanyImages----${hasImage}")
            // The greeting switch is checked whether or not the company has images.
            getMessageGreetingSwitch(bean, pid)
        }
    }

    fun getMessageGreetingSwitch(bean: GroupInfoBean?, pid: Long?) {
        if (bean == null) return
        var beUid = bean.beUid ?: 0;
        if (beUid == 0L) return
        var new = bean.isNew() ?: 0;
        if (new == 0) return
        val accountService =
            ServiceHelper.getServiceProvider(IUserInfoRepositoryService::class.java)
        var subscribe = accountService?.getMessageGreetingSwitch(false)
            ?.subscribe {
                //开关打开
                if (it == true) {
                    //触发去获取欢迎语
                    getCommonPhrase(pid ?: 0)
                }
            }
        subscribe?.let { add(it) }
    }

    /**
     * 获取欢迎语内容
     */
    private fun getCommonPhrase(pid: Long) {
        val subscribe = mHttpMessageRepository.configMessageTerms(4, pid, null, 1)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .subscribe(
                { resp ->
                    if (resp.success()) {
                        val greetingConfig = resp.data.greetingConfig
                        val words = greetingConfig?.words
                            ?.lastOrNull { it.defaultFlag == 1 }?.word
                        // A null or empty greeting never triggers an auto-send.
                        if (!words.isNullOrEmpty()) {
                            _mAutoSendMessage.postValue(words)
                        }
                    }
                }, SystemErrorConsumer.justNetError(this)
            )

        add(subscribe)
    }

    /**
     * 查询消息发送状态
     */
    fun getMsgSendStatus(msgIds: List<Long>) {
        // The result and any error are both discarded. Only business error tips are shown.
        val subscribe = mHttpMessageRepository.getMsgSendStatus(msgIds)
            .observeOn(Schedulers.io())
            .compose(BusinessErrTipsProcessTransformer(this))
            .subscribe(
                { },
                { })

        add(subscribe)
    }

    fun queryShieldWordsInfoList() {
        viewModelScope.launch(Dispatchers.IO) {
            var queryShieldWordsInfoList = DBShieldWordsRepository.getInstance().queryShieldWordsInfoList()
            logE("getShieldWords:本地风险词数量："+queryShieldWordsInfoList?.size)
            // A null list from the database posts nothing. Entries with null text are dropped.
            queryShieldWordsInfoList?.let { list ->
                this@MessageViewModel._shieldWordsList.postValue(list.mapNotNull { it.text }.toArrayList())
            }
        }
    }

    /**
     * 获取AI消息回复，回复次数未达到上限时才通知ai去回复
     */
    fun getAiWorkReply(groupInfo: GroupInfoBean?, maxReplyCount: Int) {
        logE("getAiWorkReply ：" + groupInfo?.extendInfo?.scene + ",,,count:" + bottomMaskVisible.value)
        // Only the "autoApply" and "autoInvite" scenes go on; a null groupInfo or scene also
        // returns here.
        if (!setOf("autoApply", "autoInvite").contains(groupInfo?.extendInfo?.scene)) {
            return
        }
        // Only isPay() == 0 goes on; a null groupInfo or extendInfo compares null to 0 and
        // returns.
        if (groupInfo?.extendInfo?.isPay() != 0) return
        // _bottomMaskVisible holds the reply count, with null taken as 0. With maxReplyCount 3,
        // requests go out at counts 0, 1 and 2 and stop at 3.
        if ((bottomMaskVisible.value ?: 0) >= maxReplyCount) return

        val paramsMap = ArrayMap<String, Long?>()
        paramsMap["group_id"] = groupInfoBean.value?.groupId
        // reply_uid falls back to 0 when beUid is null.
        paramsMap["reply_uid"] = groupInfoBean.value?.beUid ?: 0
        //roleType 为 1 时 role 传 2，否则传 1
        paramsMap["role"] = (if (groupInfoBean.value?.roleType ?: 1 == 1) 2 else 1).toLong()
        val subscribe = mHttpMessageRepository.getAiWorkReply(paramsMap)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .subscribe(
                { resp ->
                    var count = bottomMaskVisible.value ?: 0
                    // Each successful reply raises the count by one, which is what the check above
                    // compares against.
                    count++
                    _bottomMaskVisible.postValue(count)
                }, SystemErrorConsumer.justNetError(this)
            )
        add(subscribe)
    }

    /**
     * 查询群内AI回复消息的数量
     */

    fun queryAiReplyMessageCountInGroup(groupInfo: GroupInfoBean?) {
        viewModelScope.launch(Dispatchers.IO) {

            queryAiReplyMessageCount(groupInfo,this@MessageViewModel)
        }
    }

    companion object
}
