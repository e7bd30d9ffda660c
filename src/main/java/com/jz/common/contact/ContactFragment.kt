/*
 * Runs a contact flow with no visible UI. process() builds a ContactInterceptorChainBean, picks a
 * handler from ContactHandlerFactory and starts by requesting user rights or evaluation words. The
 * handler calls back through the IContactOperationListener methods, which forward to
 * ContactViewModel. The view model's LiveData results are observed here, written into the shared
 * chain bean and handed back to the handler, so control loops handler → fragment → view model →
 * observer → handler. Results reach the host through IContactResultListener, and the evaluation
 * card view receives words and sends submissions.
 */
package com.jz.common.contact

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactConfigParamsBean
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.contact.bean.SubmitEvaluationParamsBean
import com.jz.common.contact.chain.interf.IContactInterceptorChainHandler
import com.jz.common.contact.dialog.ApplyJobSucceedDialog
import com.jz.common.contact.factory.ContactHandlerFactory
import com.jz.common.contact.interf.IContactOperationListener
import com.jz.common.contact.interf.IContactResultListener
import com.jz.common.contact.interf.IEvaluationCardViewListener
import com.jz.common.contact.util.ContactedEvaluationUtil
import com.jz.common.contact.vm.ContactViewModel
import com.jz.scaffold.keel.ui.BasicFragment

class ContactFragment : BasicFragment<ContactViewModel>(), IContactOperationListener {
    /**
     * Chain state for the current request. Each process call replaces it, so a late response from
     * an earlier request is written into the newest bean.
     */
    private var mContactInterceptorChainBean: ContactInterceptorChainBean? = null
    /**
     * Created on each use, so the activity attached at that moment is captured.
     */
    private val mContactHandlerFactory: ContactHandlerFactory
        get() = ContactHandlerFactory(
            activity,
            this
        )
    /**
     * Null until process runs, so processInner and the enterprise-equity observer do nothing
     * before the first request; it is cleared in onDestroy.
     */
    private var mContactHandler: IContactInterceptorChainHandler? = null
    private var mContactResultListener: IContactResultListener? = null
    private var mEvaluationCardViewListener: IEvaluationCardViewListener? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the commit callback, whose lambda captures this fragment, so the card view stops
        // submitting through a fragment whose view is gone.
        mEvaluationCardViewListener?.setCommitCallbackListener(null)
        mEvaluationCardViewListener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        mContactResultListener = null
        mContactHandler = null
    }

    override fun createViewModel(): ContactViewModel {
        // The AndroidViewModelFactory is built from the activity's application, and this fragment
        // is the store owner, so the view model lives as long as the fragment.
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(requireActivity().application)).get(ContactViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // With a retained instance the fragment, and with it the chain bean and handler, survives
        // activity recreation.
        retainInstance = true
        super.onCreate(savedInstanceState)
    }

    /** Headless: an empty view, so the base class subscribes the view model once the fragment is added. */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        View(inflater.context)

    override fun subscribeData() {
        super.subscribeData()

        mViewModel.apply {
            // 观察匹配权益
            mUserRightsInfoLiveData.observe(this@ContactFragment, Observer {
                // 获取匹配权益后，再获取匹配联系前的准备数据
                mContactInterceptorChainBean?.userRightsInfoBean = it
                // Rights are stored on the current bean, if any, before preparation data is
                // requested; with no bean the request is skipped.
                getContactPreparationData()
            })

            // 观察企业等级权益
            mEnterpriseEquityLiveData.observe(this@ContactFragment, Observer {
                // Guards the `!!` below; equity that arrives before any process call is dropped.
                if (mContactInterceptorChainBean == null) return@Observer
                mContactInterceptorChainBean?.enterpriseEquity = it
                mContactHandler?.process(mContactInterceptorChainBean!!)
            })

            // 观察评价词
            mEvaluationWordsLiveData.observe(this@ContactFragment, Observer {
                // Words always go to the card view, but the chain only advances when the request's
                // evaluation params ask for the dialog.
                if (it == null) return@Observer
                mEvaluationCardViewListener?.setEvaluationData(it.wordsWithStars)
                if (mContactInterceptorChainBean?.contactConfigParamsBean?.evaluationParams?.requireShowDialog == true) {
                    // Sets the bean to interceptor 20 so the handler resumes at that step,
                    // whatever step it was on.
                    if (mContactInterceptorChainBean?.currentInterceptorId != 20) {
                        mContactInterceptorChainBean?.currentInterceptorId = 20
                    }
                    mContactInterceptorChainBean?.contactConfigParamsBean?.evaluationParams?.evaluationConfigBean = it
                    this@ContactFragment.processInner(mContactInterceptorChainBean)
                }
            })

            // 观察评价联系结果
            mEvaluateResultLiveData.observe(this@ContactFragment, Observer {
                // The result can arrive after the fragment detaches, when requireActivity would
                // throw.
                if (activity == null) return@Observer
                val resultBean = it.first
                val evaluationParamsBean = it.second
                val fragmentActivity = requireActivity()
                ContactedEvaluationUtil.performEvaluateSucceedAction(
                    fragmentActivity,
                    mContactInterceptorChainBean,
                    evaluationParamsBean,
                    resultBean
                )
                mContactResultListener?.let {
                    it.onEvaluateSucceed()
                }
            })

            // 观察移出黑名单结果
            mRemoveBlacklistLivaData.observe(this@ContactFragment, Observer {
                getContactPreparationData()
            })

            // 观察匹配联系错误码
            mContactErrorCodeLivaData.observe(this@ContactFragment, Observer {
                val code = it.first
                val message = it.second
                // The error callback runs first. The chain then gets a fresh bean carrying only
                // the config and the exception, so progress fields on the current bean are not
                // seen; the current bean is not replaced.
                mViewModel.performRespErrorCallback(code, mContactInterceptorChainBean, mContactResultListener)
                val data = ContactInterceptorChainBean()
                data.contactConfigParamsBean = mContactInterceptorChainBean?.contactConfigParamsBean
                data.exceptionResp = ContactInterceptorChainBean.ExceptionResp(code, message)
                this@ContactFragment.processInner(data)
            })

            // 观察匹配联系方式预处理数据
            mContactPreparationLivaData.observe(this@ContactFragment, Observer {
                // Preparation data with no current bean is ignored; otherwise the chain resumes at
                // interceptor 22.
                mContactInterceptorChainBean?.let { chainData ->
                    chainData.contactPreparationDataBean = it
                    chainData.currentInterceptorId = 22
                    this@ContactFragment.processInner(chainData)
                }
            })

            // 观察老板匹配联系结果
            mContactBossLivaData.observe(this@ContactFragment, Observer {
                val type = mContactInterceptorChainBean?.contactType
                // The success dialog appears only for APPLY contacts whose scene is not 6, and
                // before the response goes to the view model.
                if (type == ContactTypeEnum.APPLY
                    && mContactInterceptorChainBean?.contactConfigParamsBean?.scene != 6) {
                    show()
                }
                mViewModel.handleContactBossRespData(it, mContactInterceptorChainBean, mContactResultListener)
            })

            // 观察工人匹配结果
            mContactWorkerLivaData.observe(this@ContactFragment, Observer {
                mViewModel.handleContactWorkerRespData(it, mContactInterceptorChainBean, mContactResultListener)
            })
        }
    }

    /**
     * 申请岗位成功弹框
     */
    private fun show() {
        // requireContext throws if the fragment is detached when a boss response arrives.
        ApplyJobSucceedDialog.Builder{
            ApplyJobSucceedDialog(requireContext())
        }.build().show()
    }

    /**
     * 联系评价视图监听
     */
    fun addEvaluationCardViewListener(evaluationCardViewListener: IEvaluationCardViewListener?) {
        // Unhooks the previous card view before replacing it, so only the latest one can submit.
        mEvaluationCardViewListener?.setCommitCallbackListener(null)
        mEvaluationCardViewListener = evaluationCardViewListener
        mEvaluationCardViewListener?.setCommitCallbackListener { checkRefreshPosition, evaluationStar ->
            val pid = mContactInterceptorChainBean?.contactConfigParamsBean?.evaluationParams?.pid ?: -1L
            val params =
                SubmitEvaluationParamsBean(pid, evaluationStar, checkRefreshPosition)
            submitContactedEvaluate(params)
        }
    }

    /**
     * 联系结果监听
     */
    fun addContactResultListener(contactResultListener: IContactResultListener?) {
        mContactResultListener = contactResultListener
    }

    /**
     * 匹配联系方式
     * @param contactCategory 匹配联系的业务类型
     * @param contactType 联系类型
     * @param contactConfigParamsBean 匹配联系配置参数
     */
    fun process(
        contactCategory: ContactCategoryEnum?,
        contactType: ContactTypeEnum?,
        contactConfigParamsBean: ContactConfigParamsBean?
    ) {
        val data = ContactInterceptorChainBean()
        data.contactType = contactType
        data.contactCategory = contactCategory
        // A null config becomes a default instance, so later `?.` chains on the config always
        // reach a bean; the start id is 0 when the caller gave no config.
        data.contactConfigParamsBean = contactConfigParamsBean ?: ContactConfigParamsBean()
        data.currentInterceptorId = contactConfigParamsBean?.currentInterceptorId ?: 0
        mContactInterceptorChainBean = data
        // Each access of mContactHandlerFactory builds a new factory bound to the activity
        // attached at that moment.
        mContactHandler = mContactHandlerFactory.createHandler(contactCategory, contactType)
        // Start ids other than 0 and 20 send no request, so the handler waits until some observer
        // fires.
        if (data.currentInterceptorId == 0) {
            // 获取匹配权益
            getUserRightsInfo()
        } else if (mContactInterceptorChainBean?.currentInterceptorId == 20) {
            getEvaluationWords()
        }
    }

    /**
     * 从责任链内部继续往下传递
     */
    override fun processInner(contactInterceptorChainBean: ContactInterceptorChainBean?) {
        // A null bean is ignored rather than passed to the handler.
        if (contactInterceptorChainBean == null) return
        mContactHandler?.process(contactInterceptorChainBean)
    }

    /**
     * 匹配联系前的数据准备
     */
    private fun getContactPreparationData() {
        // Does nothing before the first process call, as when the blacklist-removal result arrives
        // without a current bean.
        mContactInterceptorChainBean?.let {
            mViewModel.getContactPreparationData(it)
        }
    }

    /**
     * 获取匹配权益
     */
    override fun getUserRightsInfo() {
        mViewModel.getUserRightsInfo()
    }

    /**
     * 获取企业等级权益
     */
    override fun getEnterpriseEquity() {
        mViewModel.getEnterpriseEquity()
    }

    /**
     * 匹配工人
     */
    override fun contactWorker(data: ContactInterceptorChainBean) {
        mViewModel.contactWorker(data)
    }

    /**
     * 匹配老板
     */
    override fun contactBoss(data: ContactInterceptorChainBean) {
        mViewModel.contactBoss(data)
    }

    /**
     * 移出黑名单
     */
    override fun removeBlacklist(uid: Long) {
        mViewModel.removeBlacklist(uid)
    }

    /**
     * 获取评价词
     */
    override fun getEvaluationWords() {
        mViewModel.getEvaluationWords()
    }

    /**
     * 提交联系评价
     */
    override fun submitContactedEvaluate(evaluationParamsBean: SubmitEvaluationParamsBean) {
        mViewModel.submitContactedEvaluate(evaluationParamsBean)
    }

    /**
     * 中断拨打电话
     */
    override fun onInterruptDial(callerPhone: String) {
        // Goes straight to the host listener and does not pass through the view model.
        mContactResultListener?.onInterruptDial(callerPhone)
    }

    /**
     * 发送岗位详情聊天消息
     */
    override fun sendWorkDetailChatMsg(pid: Long, contacted: Boolean, paid: Boolean) {
        // Forwards the pid and the contacted and paid flags unchanged; any result is not observed
        // in this fragment.
        mViewModel.sendWorkDetailChatMsg(pid, contacted, paid)
    }
}
