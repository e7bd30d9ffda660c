package com.torlanex.messageimpl.viewmodel

import androidx.collection.ArrayMap
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.torlanex.messagei.i.IMessageInWorkService
import com.torlanex.messageimpl.bean.MessageUninterestedReasonBean
import com.torlanex.messageimpl.bean.dto.BusinessInfo
import com.torlanex.messageimpl.bean.dto.UninterestedWorkerBean
import com.torlanex.messageimpl.repo.DBMsgConversationRepository
import com.torlanex.messageimpl.repo.HttpMessageRepository
import com.jz.basic.json.JsonProxy
import com.jz.common.bean.dto.InfoCompleteGuideResp
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.JsonUtil
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.observeMain
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.BusinessParamUnpackTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.worki.i.bean.IRecruitmentDetail
import com.jz.worki.i.bean.IResumeDetail
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.Triple

class MessageViewModel : EasyAndroidViewModelKt() {
    companion object


    private val mHttpMessageRepository = HttpMessageRepository()

    private val _mUninterestedReasonLiveData = MutableLiveData<List<MessageUninterestedReasonBean>>()

    private val _blockInfo = MutableLiveData<Triple<Boolean, Boolean, Boolean>?>()

    private val _mCollectResultLiveData = MutableLiveData<Boolean>()

    fun getGroupInfo(groupId: Long) {
        // A groupId of 0 is ignored and sends no request.
        if (groupId == 0L) {
            return
        }
        val params = mutableMapOf<String, Any>()
        // Only the first page of up to 20 entries is requested for this one group id.
        params["pg"] = 1
        params["pagesize"] = 20
        params["group_ids"] = arrayListOf(groupId)
        val gropInfoList = mHttpMessageRepository.getChatList(params)
        val mapper = gropInfoList?.observeOn(Schedulers.io())

            ?.doOnNext { }

        val result = mapper?.subscribe({ consolelog("getGroupInfo:$groupId," + Gson().toJson(it.data)) }
        , { it.printStackTrace() })
        result?.let { add(it) }

    }

    fun updateMessageStatus(
        applyMessageId: List<Long>,
        status: Int
    ) {
        val params = ArrayMap<String, Any>()
        params["msg_ids"] = applyMessageId
        // The status is sent as a Long.
        params["status"] = status.toLong()
        val result = mHttpMessageRepository.updateMessageStatus(params)
            .observeOn(Schedulers.io())
            ?.compose(BusinessErrTipsProcessTransformer(this))
            ?.subscribe({root ->
                if (root.success()) {
                    consolelog("批量更新接收拒绝消息状态:"+Gson().toJson(root.data) +",,")
                }
            }, { it.printStackTrace() })
        result?.let { add(it) }
    }



    fun getLastReadMsgId(groupId: Long, uid: Long) {
        val oMap = ArrayMap<String, Any>()

        val result = mHttpMessageRepository.getLastReadMsgId(groupId,uid)
            .observeOn(Schedulers.io())
            ?.compose(BusinessErrTipsProcessTransformer(this))
            ?.subscribe({root ->
                if (root.success()) {
                    consolelog("批量更新接收拒绝消息状态:"+Gson().toJson(root.data) +",,")
                }
            },{ it.printStackTrace() })
        result?.let { add(it) }
    }


    /**
     * 收藏或取消收藏工人
     */
    fun collectWorker(uid: Long?, collected: Int, groupExtendDataInfo: BusinessInfo?) {
        if (uid == null) {
            JgjCommonToast.instance().showShortToast(getApplication(), "收藏失败", -2)
            return
        }

        // collected is the current state, so 1 means the worker is already collected and this call
        // removes it. For example, collected=1 gives iCollect=0, tracking label "取消收藏" and code
        // 30.
        AppMarKEventUtil.initialize().clickButtonMessage("/chat", if ( collected == 1) "取消收藏" else "收藏",
            if (collected == 1) 30 else 16)

        //1收藏 0取消
        val iCollect = if(collected == 1) 0 else 1;
                // Without the service provider the chain is null and nothing is sent, toasted or
                // stored.
                ServiceHelper.getServiceProvider(IMessageInWorkService::class.java)?.collectWorker(uid.toString(), iCollect)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.compose(BusinessErrTipsProcessTransformer(this))
            ?.compose(LoadingCountProcessTransformer(this))
                ?.subscribe{ root ->
                    if (root.success()) {
                        JgjCommonToast.instance().showShortToast(getApplication(), if(iCollect == 1) "收藏成功" else "已取消收藏", if(iCollect == 1) 1 else 0)
                        // Set directly rather than posted, because results are observed on the
                        // main thread.
                        _mCollectResultLiveData.value = iCollect == 1
                        // The caller's object is updated first so that updateGroupExtendDataInfo
                        // saves it as it is, without reading the database again.
                        groupExtendDataInfo?.collectedWorker = iCollect
                        updateGroupExtendDataInfo(uid, iCollect, groupExtendDataInfo)
                    } else {
                        JgjCommonToast.instance().showShortToast(getApplication(), "收藏失败", -2)
                    }
                }?.add()

    }

    fun updateGroupExtendDataInfo(uid: Long?, collectedState: Int, groupExtendDataInfo: BusinessInfo?, modifyType: Int = 0) {
        if (uid == null) {
            return
        }
        consolelog("更新组扩展字段->更新前1:" + JsonProxy.instance().toJson(groupExtendDataInfo))
        // A non-null groupExtendDataInfo is saved unchanged. collectedState and modifyType only
        // apply when the record has to be loaded from the database.
        if (groupExtendDataInfo != null) {
            DBMsgConversationRepository.getInstance().updateGroupExtendInfo(uid,JsonProxy.instance().toJson(groupExtendDataInfo))
        } else {
            //groupExtendDataInfo为空再次查询一下
            val result = DBMsgConversationRepository.getInstance().queryGroupInfoForBeUid(uid, 2)
            consolelog("更新组扩展字段->查询本地$result")
            if (result != null) {
                val businessInfo = result.businessInfo
                if (businessInfo != null) {
                    JsonUtil.fromJson(businessInfo, BusinessInfo::class.java)?.let {
                        // modifyType 0 sets the collected state. Any other value clears
                        // uninterestedWorker, whatever collectedState is.
                        if(modifyType == 0) {
                            it.collectedWorker = collectedState
                        }else {
                            it.uninterestedWorker = null
                        }
                        DBMsgConversationRepository.getInstance().updateGroupExtendInfo(uid,JsonProxy.instance().toJson(it))
                        consolelog("更新组扩展字段->查询成功" + JsonProxy.instance().toJson(it))
                    }
                }
            }
        }


    }

    private fun createRecommendWorkerByResume(resume: IResumeDetail): IRecruitmentDetail {
        return object : IRecruitmentDetail {}
    }
    /**
     * 查询屏蔽状态，结果通过 _blockInfo 发布
     */
    fun checkBlockInfo() {
        // fromCallable builds the parameters only on subscribe, so each subscription sends a fresh
        // request.
        val source = io.reactivex.Observable.fromCallable {
            mutableMapOf<String, Any>(
                "job_type" to 0,
                "nextState" to "",
                "pagesize" to 50,
                "pg" to 1,
                "status" to "1"
            )
        }.flatMap { HttpMessageRepository().getBlockInfo(it) }
            .compose(BusinessParamUnpackTransformer())
        val result = source
            .map { data ->
                val blockedInfo = data?.list?.firstOrNull { it?.status == 1 }
                val isBlocked = blockedInfo != null
                val canBlockWorker = data?.canBlockWorker == 1
                // This reads the same field as canBlockWorker, so both flags are always equal.
                // Null data gives (false, false, false).
                val isResourceUsable = (data?.canBlockWorker ?: 0) == 1
                Triple(isBlocked, canBlockWorker, isResourceUsable)
            }
            .subscribeOn(Schedulers.io())
            .compose(LoadingCountProcessTransformer(this))
            .subscribe(
                {
                    // postValue is used because the map runs on the io scheduler, not the main
                    // thread.
                    _blockInfo.postValue(it)
                },
                {
                    // On failure, null is published so observers can tell it apart from a result
                    // where every flag is false.
                    _blockInfo.postValue(null)
                }
            )
        add(result)
    }

    fun getInfoCompletionGuideForBack(beUid:Long?,groupId:Long?):InfoCompleteGuideResp? {
        return try{
            // blockingFirst blocks the calling thread until the first item arrives. Any error,
            // including a business error unpacked by the transformer, returns null.
            CommonRepository.needsInfoCompletionGuide(3, beUid, groupId)
                .compose(LoadingCountProcessTransformer(this))
                .compose(BusinessParamUnpackTransformer())
                .blockingFirst()
        }catch (e:Exception) {
            null
        }
    }

    fun getWorkerUnInterReason() {
        HttpMessageRepository().getWorkerUnInterReason()
            .compose(LoadingCountProcessTransformer(this))
            .subscribeOn((Schedulers.io()))
            .exceptionSystemOrBusiness()
            .toastException(this)
            .observeMain()
            .subscribe({root ->
                if (root.success() && root.data != null) {
                    // An unsuccessful response or a null list leaves the previous reasons in
                    // place.
                    root.data?.list?.let {
                        _mUninterestedReasonLiveData.value = it
                    }
                }
            })
            .add()
    }

    fun uninterestOfMessage(
        uid: Long?,
        status: Int,
        reasonInfo: UninterestedWorkerBean,
        groupExtendDataInfo: BusinessInfo?,
        isCancel: Int = 0
    ) {
        if (uid == null) {
            JgjCommonToast.instance().showShortToast(getApplication(), "标记失败", -2)
            return
        }

        AppMarKEventUtil.initialize().clickButtonMessage("/chat", if (status == 1) "不适合" else "取消不适合",
            if (status == 1) 14 else 15)
        // A reason without an id is sent as 0.
        ServiceHelper.getServiceProvider(IMessageInWorkService::class.java)?.uninterestOfMessage(uid.toString(), reasonInfo.id
            ?: 0L, isCancel)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.compose(BusinessErrTipsProcessTransformer(this))
            ?.compose(LoadingCountProcessTransformer(this))
            ?.subscribe({ root ->
                if (root.success()) {
                    // status 1 stores the chosen reason on the caller's object, and any other
                    // status clears it.
                    groupExtendDataInfo?.uninterestedWorker = if (status == 1) reasonInfo else null
                    // modifyType 1 makes the database fallback clear uninterestedWorker instead of
                    // changing the collected state.
                    updateGroupExtendDataInfo(uid, status, groupExtendDataInfo, 1)
                }
            }, { it.printStackTrace() })
            ?.add()
    }


}
