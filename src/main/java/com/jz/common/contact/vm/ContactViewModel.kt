/*
 * Runs the contact flow for recruitment and resume items: a ContactInterceptorChainBean is turned
 * into a request map, sent to the single or batch preparation and contact endpoints, and the
 * outcome is published through read-only LiveData backed by private mutable holders. Every network
 * chain switches to the main thread, passes through LoadingCountProcessTransformer, and hands its
 * subscription to add(). A successful contact response goes to the boss stream for recruitment or
 * the worker stream for resumes, while unsuccessful codes share one error stream. Observers then
 * pass the response to handleContactBossRespData or handleContactWorkerRespData, which dial,
 * notify the listener, and may fetch evaluation words or send an automatic chat card.
 */
package com.jz.common.contact.vm

import android.app.Application
import androidx.collection.ArrayMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jz.basic.json.JsonProxy
import com.jz.basic.keel.processor.LoadingCountProcessor
import com.jz.basic.keel.processor.TipsProcessor
import com.jz.common.bean.EnterpriseEquityBean
import com.jz.common.bean.UserRightsInfoBean
import com.jz.common.compat.service.IWorkDetailService
import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.contact.bean.ContactPreparationRespBean
import com.jz.common.contact.bean.ContactRespBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.contact.bean.ContactedEvaluationResultBean
import com.jz.common.contact.bean.EvaluationConfigBean
import com.jz.common.contact.bean.SubmitEvaluationParamsBean
import com.jz.common.contact.interf.IContactOperationListener
import com.jz.common.contact.interf.IContactResultListener
import com.jz.common.contact.repo.ContactRepository
import com.jz.common.contact.util.ContactResultMarkEventUtil
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.utils.CallPhoneUtils
import com.jz.scaffold.keel.consumer.SystemErrorConsumer
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.jz.scaffold.popup.toast.JgjCommonToast
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Also serves as the IContactOperationListener, so the overridden operations below can be
 * triggered by the contact chain as well as by screens observing this model.
 */
class ContactViewModel(application: Application) : EasyAndroidViewModelKt(application), IContactOperationListener {
    private val _mUserRightsInfoLiveData = MutableLiveData<UserRightsInfoBean>()
    private val _mEnterpriseEquityLiveData = MutableLiveData<EnterpriseEquityBean>()

    private val _mEvaluationWordsLiveData = MutableLiveData<EvaluationConfigBean>()//评价词
    private val _mEvaluateResultLiveData =
        MutableLiveData<Pair<ContactedEvaluationResultBean, SubmitEvaluationParamsBean>>()//评价结果

    /**
     * Shared by preparation and contact requests: holds the response code and message whenever
     * success() is false, so one observer handles business rejections from both steps.
     */
    private val _mContactErrorCodeLivaData = MutableLiveData<Pair<Int, String?>>()//联系前置接口异常拦截
    private val _mContactPreparationLivaData = MutableLiveData<ContactPreparationRespBean>()//联系前置数据
    private val _mContactBossLivaData = MutableLiveData<ContactRespBean>()//联系招工
    private val _mContactWorkerLivaData = MutableLiveData<ContactRespBean>()//联系 求职
    /**
     * Only ever set to true; a failed removal leaves the previous value in place.
     */
    private val _mRemoveBlacklistLivaData = MutableLiveData<Boolean>()

    val mUserRightsInfoLiveData: LiveData<UserRightsInfoBean>
        get() = _mUserRightsInfoLiveData

    val mEnterpriseEquityLiveData: LiveData<EnterpriseEquityBean>
        get() = _mEnterpriseEquityLiveData

    val mEvaluationWordsLiveData: LiveData<EvaluationConfigBean>
        get() = _mEvaluationWordsLiveData

    val mEvaluateResultLiveData: LiveData<Pair<ContactedEvaluationResultBean, SubmitEvaluationParamsBean>>
        get() = _mEvaluateResultLiveData

    val mContactErrorCodeLivaData: LiveData<Pair<Int, String?>>
        get() = _mContactErrorCodeLivaData

    val mContactPreparationLivaData: LiveData<ContactPreparationRespBean>
        get() = _mContactPreparationLivaData

    val mContactBossLivaData: LiveData<ContactRespBean>
        get() = _mContactBossLivaData

    val mContactWorkerLivaData: LiveData<ContactRespBean>
        get() = _mContactWorkerLivaData

    val mRemoveBlacklistLivaData: LiveData<Boolean>
        get() = _mRemoveBlacklistLivaData

    /**
     * Builds the request map shared by preparation and contact calls. For example, RESUME + CHAT
     * with uid 5, workTypeIds [3, 7] and isPrivacyPhone true gives category 2, mode 2, second_mode
     * 1, object_id 5, dialog_type 2 and work_type_id "3,7".
     */
    private fun getContactParams(contactData: ContactInterceptorChainBean): Map<String, Any?> {
        val contactCategory = contactData.contactCategory
        val contactType = contactData.contactType
        val contactConfigParamsBean = contactData.contactConfigParamsBean

        //category 联系类型分类:1招聘 2简历
        val category = if (contactCategory == ContactCategoryEnum.RECRUITMENT) 1 else 2
        //mode 联系类型 1打电话 2其他
        val mode = if (contactType == ContactTypeEnum.CALL) 1 else 2
        //second_mode 二级联系类型
        var secondMode: Int? = null
        // Calls never carry second_mode; among other types only CHAT, APPLY, EXCHANGE_PHONE and
        // EXCHANGE_WECHAT set it, and any other type leaves it null so the key is omitted.
        if (mode != 1) {
            when (contactType) {
                ContactTypeEnum.CHAT -> secondMode = 1
                ContactTypeEnum.APPLY -> secondMode = 2
                ContactTypeEnum.EXCHANGE_PHONE -> secondMode = 3
                ContactTypeEnum.EXCHANGE_WECHAT -> secondMode = 4
                else -> {}
            }
        }
        var pid: Long? = null
        // The target id depends on category: recruitment targets the post's pid, resume targets
        // the person's uid.
        if (contactCategory == ContactCategoryEnum.RECRUITMENT) {//招聘
            pid = contactConfigParamsBean?.pid
        } else {
            pid = contactConfigParamsBean?.uid
        }
        val pids = contactConfigParamsBean?.pids //支持批量联系的时使用
        //scene 联系场景
        val scene = contactConfigParamsBean?.scene
        val privacyPhone = contactData.isPrivacyPhone

        //仅简历分类传工种id
        var wordTypeIds: String? = null

        if (contactCategory == ContactCategoryEnum.RESUME) {
            // An empty list becomes null rather than an empty string, so work_type_id is then sent
            // as a null value.
            wordTypeIds = contactConfigParamsBean?.workTypeIds?.takeIf { it.isNotEmpty() }?.joinToString(",")
        }

        return ArrayMap<String, Any?>().apply {
            put("category", category)
            put("mode", mode)
            if (secondMode != null) put("second_mode", secondMode)
            //单个联系传object_id 批量联系传object_ids
            if (pids.isNullOrEmpty()) {
                put("object_id", pid)
            } else {
                put("object_ids", pids)
            }
            // scene and work_type_id are put even when null, unlike second_mode and dialog_type
            // which are left out.
            put("scene", scene)
            // dialog_type is omitted when the privacy flag is unknown; true maps to 2, false to 1.
            if (privacyPhone != null) put("dialog_type", if (privacyPhone) 2 else 1)
            put("work_type_id", wordTypeIds)

            // From here contactConfigParamsBean must be non-null: the !! throws otherwise, even
            // though the earlier reads tolerate null. group_id is only sent for non-call modes
            // with a non-zero group.
            if (mode == 2 && contactData.contactConfigParamsBean!!.groupId != 0L) {
                put("group_id", contactData.contactConfigParamsBean!!.groupId)
            }
            put("source", contactData.contactConfigParamsBean!!.source)
        }


    }

    /**
     * Requests the pre-contact data. Unlike most chains in this class, it has no
     * BusinessErrTipsProcessTransformer; instead the subscriber sends unsuccessful responses to
     * the error-code stream itself.
     */
    fun getContactPreparationData(data: ContactInterceptorChainBean) {
        val params= getContactParams(data)
        val pids = data.contactConfigParamsBean?.pids
        (pids.takeIf { !it.isNullOrEmpty() }?.let {
            ContactRepository.contactPreBatch(params)
        } ?: ContactRepository.contactPre(params))
                .observeOn(AndroidSchedulers.mainThread())//切到主线程
                .compose(LoadingCountProcessTransformer(this as LoadingCountProcessor))
                .subscribe({
                    if (it.success()) {
                        _mContactPreparationLivaData.value = it.data
                    } else {
                        _mContactErrorCodeLivaData.value = it.code to it.msg
                    }
                }, SystemErrorConsumer(this as TipsProcessor, "", false)).let {
                    add(it)
                }
    }

    /**
     * Publishes it.data for every value reaching the subscriber, without checking success().
     */
    override fun getUserRightsInfo() {
        CommonRepository
                .getUserRightsInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this as LoadingCountProcessor))
                .compose(BusinessErrTipsProcessTransformer(this as TipsProcessor))
                .subscribe({
                    _mUserRightsInfoLiveData.value = it.data
                }, SystemErrorConsumer.justNetError(this as TipsProcessor)).let {
                    add(it)
                }
    }

    override fun getEnterpriseEquity() {
        CommonRepository
            .getEnterpriseEquity()
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this as LoadingCountProcessor))
            .compose(BusinessErrTipsProcessTransformer(this as TipsProcessor))
            .subscribe({
                _mEnterpriseEquityLiveData.value = it.data
            }, SystemErrorConsumer.justNetError(this as TipsProcessor)).let {
                add(it)
            }
    }

    /**
     * Both contactWorker and contactBoss run the same request; which LiveData receives the result
     * is decided by the category inside data, not by which method was called.
     */
    override fun contactWorker(data: ContactInterceptorChainBean) {
        contact(data)
    }

    override fun contactBoss(data: ContactInterceptorChainBean) {
        contact(data)
    }

    /**
     * Sends the contact request, choosing the batch endpoint when pids is non-empty, in the same
     * way as getContactPreparationData.
     */
    private fun contact(contactData: ContactInterceptorChainBean) {
        val params= getContactParams(contactData)
        val pids = contactData.contactConfigParamsBean?.pids
        (pids.takeIf { !it.isNullOrEmpty() }?.let {
            ContactRepository.contactBatch(params)
        } ?: ContactRepository.contact(params))
                .observeOn(AndroidSchedulers.mainThread())//切到主线程
                .compose(LoadingCountProcessTransformer(this as LoadingCountProcessor))
                .subscribe({
                    if (it.success()) {
                        if (contactData.contactCategory == ContactCategoryEnum.RECRUITMENT) {
                            // The privacy flag from the request is copied onto the response so
                            // handleContactBossRespData can later decide whether to ask for an
                            // evaluation; worker responses are not given this flag.
                            _mContactBossLivaData.value = it.data.apply {
                                isPrivacyPhone=contactData.isPrivacyPhone
                            }
                        } else {
                            _mContactWorkerLivaData.value = it.data
                        }
                    } else {
                        _mContactErrorCodeLivaData.value = it.code to it.msg
                    }
                    //联系成功失败记录定位
                    ContactResultMarkEventUtil.contactResultMarkEvent(contactData, it.success())
                }, SystemErrorConsumer.justNetError(this as TipsProcessor)).let {
                    add(it)
                }
    }

    /**
     * 移除黑名单
     */
    override fun removeBlacklist(uid: Long) {
        // Publishes true only when success() holds; a failed removal does not publish false.
        CommonRepository
            .removeBlacklist(uid)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(this as LoadingCountProcessor))
            .compose(BusinessErrTipsProcessTransformer(this as TipsProcessor))
            .subscribe({
                if (it.success()) {
                    _mRemoveBlacklistLivaData.value = true
                }
            }, SystemErrorConsumer.justNetError(this as TipsProcessor)).let {
                add(it)
            }
    }

    /**
     * Also called from handleContactBossRespData after a non-privacy call, so its result can
     * arrive without a direct request from the screen.
     */
    override fun getEvaluationWords() {
        CommonRepository
                .getEvaluationWords()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LoadingCountProcessTransformer(this as LoadingCountProcessor))
                .compose(BusinessErrTipsProcessTransformer(this as TipsProcessor))
                .subscribe({
                    _mEvaluationWordsLiveData.value = it.data
                }, SystemErrorConsumer.justNetError(this as TipsProcessor)).let {
                    add(it)
                }
    }

    /**
     * Submits the feedback given after contacting a post; the sentinel -1 marks an unset value for
     * both the contact result and the word id.
     */
    override fun submitContactedEvaluate(evaluationParamsBean: SubmitEvaluationParamsBean) {
        val pid: Long = evaluationParamsBean.pid // 招聘pid
        val contactResultMark: Int = evaluationParamsBean.intentionStatus //联系值 -1不提交
        val ecId: Int = evaluationParamsBean.evaluationWordId // 评论ID
        val content: String = evaluationParamsBean.evaluationContent //其他内容
        // && binds tighter than ||, so this returns when no contact result was chosen, or when
        // neither a word nor free text was given. With mark 2, ecId -1 and content "ok" the
        // request is still sent, carrying ec_id "-1".
        if (contactResultMark == -1 || ecId == -1 && content.isEmpty()) return


        ArrayMap<String, Any?>().apply {
            put("pid", pid)
            put("contact_res", contactResultMark)
            // ec_id is sent as a string while pid and contact_res stay numeric; content is added
            // only when non-empty.
            put("ec_id", ecId.toString())
            if (content.isNotEmpty()) {
                put("content", content)
            }
        }.let {
            CommonRepository
                    .submitContactedEvaluate(it)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(LoadingCountProcessTransformer(this as LoadingCountProcessor))
                    .compose(BusinessErrTipsProcessTransformer(this as TipsProcessor))
                    .subscribe({
                        // The response is paired with the submitted params so the observer knows
                        // which item and choice the result belongs to.
                        _mEvaluateResultLiveData.value = it.data to evaluationParamsBean
                    }, SystemErrorConsumer.justNetError(this as TipsProcessor)).let {
                        // The !! makes this fail fast if subscribe returned null.
                        add(it!!)
                    }
        }


    }

    /**
     * Looks up the work-detail service and stops silently if there is no provider or it returns no
     * observable. On a successful detail response the data is serialized to JSON and passed to
     * sendToNewMsg with the contacted and paid flags.
     */
    override fun sendWorkDetailChatMsg(pid: Long, contacted: Boolean, paid: Boolean) {
        val serviceHelper =
                ServiceHelper.getServiceProvider(IWorkDetailService::class.java as Class<IWorkDetailService>)
                        ?: return
        val workDetail = serviceHelper.getWorkDetail(pid) ?: return
        workDetail
                .observeOn(AndroidSchedulers.mainThread())
                ?.compose(LoadingCountProcessTransformer(this as LoadingCountProcessor))
                ?.compose(BusinessErrTipsProcessTransformer(this as TipsProcessor))
                ?.subscribe({
                    if (it.success()) {
                        val jsonCard = JsonProxy.instance().toJson(it.data)
                        serviceHelper.sendToNewMsg(jsonCard, contacted, paid)
                    }
                }, SystemErrorConsumer.justNetError(this as TipsProcessor))?.let {
                    add(it)
                }
    }

    /**
     * Worker counterpart of sendWorkDetailChatMsg: fetches worker details using the source job's
     * pid and work type, then sends the chat card with autoGreetingPid, or 0 when it is null.
     */
    private fun sendWorkerDetailChatMsg(uid: Long, sourceJobPid: Long?, sourceJobWorkType: String?, autoGreetingPid: Long?, contacted: Boolean, isPaid: Boolean) {
        val serviceHelper =
                ServiceHelper.getServiceProvider(IWorkDetailService::class.java as Class<IWorkDetailService>)
                        ?: return
        val workerDetail = serviceHelper.getWorkerDetail(
                uid, sourceJobWorkType, sourceJobPid
        )
        if (workerDetail == null) return
        workerDetail
                .observeOn(AndroidSchedulers.mainThread())
                ?.compose(LoadingCountProcessTransformer(this as LoadingCountProcessor))
                ?.compose(BusinessErrTipsProcessTransformer(this as TipsProcessor))
                ?.subscribe({
                    if (it.success()) {
                        serviceHelper.sendWorkerDetailChat(
                                it.data, contacted, isPaid, autoGreetingPid ?: 0L
                        )
                    }
                }, SystemErrorConsumer.justNetError(this as TipsProcessor))?.let {
                    add(it)
                }

    }

    /**
     * Handles only recruitment data; for any other category, or a null contactData (category
     * becomes null), nothing happens. A missing contact type is treated as CALL.
     */
    fun handleContactBossRespData(contactRespBean: ContactRespBean, contactData: ContactInterceptorChainBean?, contactResultListener: IContactResultListener?) {
        val contactCategory = contactData?.contactCategory
        val mContactType: ContactTypeEnum = contactData?.contactType ?: ContactTypeEnum.CALL

        //招聘
        if (contactCategory == ContactCategoryEnum.RECRUITMENT) {
            if (mContactType == ContactTypeEnum.CALL) {//call phone
                contactRespBean.callPhones.takeIf { !it.isNullOrEmpty() }?.let {
                    // Only the first number is dialled, and the listener is told of success right
                    // after the dial request.
                    CallPhoneUtils.callPhone(getApplication<Application>(), it[0])
                    contactResultListener?.onContactResult(true, contactCategory, mContactType, contactRespBean)
                    //非隐私号码打电话给评分
                    if (contactRespBean.isPrivacyPhone == false && (contactData?.contactConfigParamsBean?.evaluationParams?.evaluated != true)) {
                        getEvaluationWords()
                    }

                } ?: let {
                    // A null or empty phone list shows a toast and the listener is never called.
                    JgjCommonToast.instance().showShortToast(getApplication<Application>(), "该条信息暂时无法联系，请联系其他信息", -1)
                }
            } else if (mContactType == ContactTypeEnum.CHAT) {
                contactResultListener?.onContactResult(true, contactCategory, mContactType, contactRespBean)
                //打开了聊天页面 自动生成消息
                val contactConfigParamsBean = contactData?.contactConfigParamsBean
                if (contactConfigParamsBean?.autoCreateChat == true) {
                    // Missing values fall back to pid 0 and contacted true; paid is true only when
                    // the preparation data's payType is 1.
                    sendWorkDetailChatMsg(contactData?.contactConfigParamsBean?.pid ?: 0L, contactData?.contactConfigParamsBean?.contacted ?: true, contactData?.contactPreparationDataBean?.payType == 1)
                }
            } else {//其他类型暂时返回结果就行
                contactResultListener?.onContactResult(true, contactCategory, mContactType, contactRespBean)
            }
        }
    }

    /**
     * Resume counterpart of handleContactBossRespData: acts only for RESUME data and has no
     * evaluation step after a call.
     */
    fun handleContactWorkerRespData(contactRespBean: ContactRespBean, contactData: ContactInterceptorChainBean?, contactResultListener: IContactResultListener?) {
        val contactCategory = contactData?.contactCategory
        val mContactType: ContactTypeEnum = contactData?.contactType ?: ContactTypeEnum.CALL
        val contactConfigParamsBean = contactData?.contactConfigParamsBean
        //简历
        if (contactCategory == ContactCategoryEnum.RESUME) {
            if (mContactType == ContactTypeEnum.CALL) { //call phone
                // As in the recruitment branch, only the first phone is used; an empty list falls
                // through to the toast below.
                contactRespBean.callPhones.takeIf { !it.isNullOrEmpty() }?.also {
                    CallPhoneUtils.callPhone(getApplication<Application>(), it[0])
                    contactResultListener?.onContactResult(true, contactCategory, mContactType, contactRespBean)
                } ?: let {
                    JgjCommonToast.instance().showShortToast(getApplication<Application>(), "该条信息暂时无法联系，请联系其他信息", -1)
                }
            } else if (mContactType == ContactTypeEnum.CHAT) {
                contactResultListener?.onContactResult(true, contactCategory, mContactType, contactRespBean)
                //打开了聊天页面 自动生成消息
                if (contactConfigParamsBean?.autoCreateChat == true) {
                    contactConfigParamsBean?.let {
                        sendWorkerDetailChatMsg(
                                it.uid, it.sourceJobPid, it.sourceJobWorkType, it.autoGreetingPid,  contactData?.contactConfigParamsBean?.contacted ?: true, contactData?.contactPreparationDataBean?.payType == 1
                        )
                    }
                }
            } else {//其他类型暂时返回结果就行
                // Types other than CALL and CHAT only report success; no request is made.
                contactResultListener?.onContactResult(true, contactCategory, mContactType, contactRespBean)
            }
        }
    }

    /**
     * Reports a failed contact with a ContactRespBean built from the response code; nothing is
     * reported when contactData is null.
     */
    fun performRespErrorCallback(respCode: Int, contactData: ContactInterceptorChainBean?, contactResultListener: IContactResultListener?) {
        contactData?.let {
            it.contactType.let { type ->
                it.contactCategory.let { category ->
                    contactResultListener?.onContactResult(false, category, type, ContactRespBean(respCode))
                }

            }

        }
    }
}
