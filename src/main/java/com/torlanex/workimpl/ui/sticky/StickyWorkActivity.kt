/*
 * Runs the page where a user pins a recruitment post and, when opened right after publishing, can
 * instead buy a group "mass bomb" broadcast for it. onCreate reads the intent extras, attaches
 * StickyRecruitmentFragment, wires the views and observers, then fires the first requests. When
 * the sticky config arrives, the activity fetches the sticky jobs. The first job sets mPid and
 * mActionType, and that choice drives the header, the status bar, the guide and back() behaviour.
 * Pinning is paid through the fragment's privilege view model; the mass tab validates the
 * selection from chatGroupBombView, then either uses an entitlement or creates an order that
 * PayFragmentHelper reports back to paySucceed/payFailed.
 */
package com.torlanex.workimpl.ui.sticky

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.appbar.AppBarLayout
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.workimpl.bean.massbomb.MassBombRequest
import com.torlanex.workimpl.bean.massbomb.MassBombUserConfigBean
import com.torlanex.workimpl.bean.massbomb.NumToBean
import com.torlanex.workimpl.bean.sticky.JobListBean
import com.torlanex.workimpl.bean.sticky.StickyCalculatePriceBean
import com.torlanex.workimpl.bean.sticky.StickyResult
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.manager.WorkCacheManager
import com.torlanex.workimpl.ui.findwork.AppBarStateChangeListener
import com.torlanex.workimpl.ui.fragment.StickyRecruitmentFragment
import com.torlanex.workimpl.ui.groupbomb.CreateChatGroupBombView
import com.torlanex.workimpl.ui.groupbomb.SelectConfigBean
import com.torlanex.workimpl.ui.popup.ToppingInstructionsDialog
import com.torlanex.workimpl.ui.sticky.dialog.WorkStickyRetainDialog
import com.torlanex.workimpl.viewmodel.StickyRecruitmentPrivilegeViewmodel
import com.jz.basic.json.JsonProxy
import com.jz.basic.tools.HtmlTextUtils
import com.jz.basic.tools.ThemeUtils
import com.jz.common.bean.PackageDetailsBean
import com.jz.common.city.CitySelectorDialog
import com.jz.common.city.bean.CityDataBean
import com.jz.common.compat.service.IWorkDetailService
import com.jz.common.dialog.buydialog.BuyWorkBeanDialog
import com.jz.common.dialog.buydialog.BuyWorkBeanManager
import com.jz.common.dialog.buydialog.OnPayCallback
import com.jz.common.extension.addBuyVipBtnScaleAnimation
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.common.mamanger.SelectRecruitServiceDataBusManager
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.meerkat.event.getPublicClickMap
import com.jz.common.pay.annotation.PayResultFail
import com.jz.common.pay.annotation.PayResultSuccess
import com.jz.common.pay.fragment.PayFragmentHelper
import com.jz.common.pay.paramsfactory.PayParamsConfigFactory
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.scaffold.color
import com.jz.scaffold.dp
import com.jz.scaffold.extension.showShortToast
import com.jz.scaffold.font
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.guide.EasyGuideView
import com.jz.scaffold.size
import com.jz.scaffold.sp
import com.jz.scaffold.stroke
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.worki.iservice.IWorkTypeCompatService
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityStickyWorkBinding
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

/**
 * 置顶岗位页
 */
@Route(path = ROUTE_STICKY_WORK)
class StickyWorkActivity : BasicActivity<StickyWorkViewModel>() {
    /**
     * Inflated in onCreate before any other member touches a view; it is lateinit, so any access
     * before onCreate throws.
     */
    lateinit var mViewBinding: WorkActivityStickyWorkBinding

    /**
     * Stays 0 until initStickyWorkInfo derives it from the loaded job's status, so early UI code
     * sees the default value. It is read by back(), stickyAfter(), the scroll listener, the guide
     * and the pay-dialog type mapping.
     */
    private var mActionType = 0               //0 默认置顶 1 发布后置顶 2 延长 3 预约
    /**
     * Set after the retain dialog has been shown once, so the next back press finishes without
     * asking again.
     */
    private var isStickyBack = false
    /**
     * Set once the real-name verification dialog has been shown, so a second back press from a
     * publish or reservation flow just finishes.
     */
    private var mShowVerified = false

    /**
     * Taken from the "from" extra. A value of -1 makes every exit post "succ" to
     * SelectRecruitServiceDataBusManager and makes back() finish at once. A value of 3 skips the
     * jump to the published-list page on failure. Only positive values are added to click events.
     */
    private var mPageFrom: Int = 0
    /**
     * Optional "forward" extra; it is sent with the page-visit event and added to click events
     * only when non-empty.
     */
    private var mForward: String? = null
    private var isPublish = false             // 发布岗位时置顶

    /**
     * Both this and workDetailRepo are pushed to chatGroupBombView together. Whichever response
     * arrives first is passed with null for the other, and the second arrival re-inits the view
     * with both.
     */
    private var massBombConfig: MassBombUserConfigBean? = null
    private var workDetailRepo: WorkDetailRepo? = null

    // 置顶需消耗的卡豆数
    private var mCalculateBean: Int = 0

    /**
     * Starts from the "pid" extra (0 when absent). initStickyWorkInfo overwrites it with the
     * loaded job's pid; values <= 0 mean no job was chosen and make back() finish directly.
     */
    var mPid: Long = 0
    /**
     * Null until a job is loaded. back() finishes without the retain dialog while it is null, and
     * stickyAfter() reads work type and city from it, falling back to 0 and "".
     */
    private var mStickyWorkInfo: JobListBean? = null

    /**
     * Limits default to 2 provinces and 3 cities. They are replaced by the sticky config's
     * provinceNum/cityNum only when those fields are non-null.
     */
    private var mCityDialog: CitySelectorDialog? = null
    /**
     * Rebuilt on each initStickyWorkInfo call from the job's stick_infos, or from its own city
     * when it has none.
     */
    private val mCitiesBean = mutableListOf<CityDataBean>()
    private val mCitiesCode = mutableListOf<String>()
    private var mLimitProvince = 2
    private var mLimitCity = 3

    /**
     * Starts at the current time and only ever grows to the latest stick_infos expire_time.
     * expire_time is multiplied by 1000, so the stored value is in milliseconds (1,700,000,000
     * becomes 1,700,000,000,000).
     */
    private var mStickySoon: Long = System.currentTimeMillis()

    // 1 置顶 2 群发
    private var isTabAction = 1

    /**
     * Set by the bean-purchase dialog's order callback. While it is non-empty, each onResume
     * schedules the payment prompt. It is cleared by a payment-check result or by closing that
     * prompt.
     */
    var groupBombOrderSn: String? = null

    /**
     * Last selection reported by chatGroupBombView. While it is null, submitGroupBomb and the
     * mass-bomb observers do nothing.
     */
    private var selectConfigBean: SelectConfigBean? = null

    /**
     * Collects the second, pid-less job list loaded for action type 0; it is only appended to and
     * never cleared.
     */
    private val changeList = arrayListOf<JobListBean>()

    // 群发可用的年度权益次数
    private var mGroupUseYearCount = 0

    /**
     * Kept so a successful payment check can dismiss the purchase dialog that started the order.
     */
    private var buyGroupBombWorkBeanDialog: BuyWorkBeanDialog? = null

    // 查询支付状态
    var queryOrderStatusHandler = Handler()
    /**
     * Posted 2000 ms after each resume while an order number is pending. It is removed only when
     * the user closes the prompt, so every resume with a pending order can show the prompt again.
     */
    var queryPaymentRunnable = Runnable { showTipsDialog() }

    /**
     * Created together with the activity and committed synchronously in onCreate, so its
     * ViewModelStore exists before the lazy view model below is first read.
     */
    private val mStickyRecruitmentFragment = StickyRecruitmentFragment()

    /**
     * Lazy, so it resolves only after the fragment is attached. It is scoped to the fragment's
     * ViewModelStore, which lets the activity observe the instance held there.
     */
    private val mStickyRecruitmentPrivilegeViewmodel by lazy {
        ViewModelProvider(mStickyRecruitmentFragment).get(StickyRecruitmentPrivilegeViewmodel::class.java)
    }

    private var privilegeList: List<PackageDetailsBean>? = null

    /**
     * The activity-scoped view model used for config, job, mass-bomb and payment requests.
     */
    override fun createViewModel() = ViewModelProvider(this).get(StickyWorkViewModel::class.java)

    /**
     * Read-only view of mActionType for code outside this class.
     */
    val actionType: Int
        get() = mActionType

    /**
     * Step order matters. The fragment is attached with commitNow before observeData() reads the
     * fragment-scoped view model. Observers are registered before initData() fires the requests
     * they listen for.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = WorkActivityStickyWorkBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        mPid = intent.getLongExtra("pid", 0)
        isPublish = intent.getBooleanExtra("isPublish", false)
        mPageFrom = intent.getIntExtra("from", 0)
        mForward = intent.getStringExtra("forward")
        val args = Bundle()
        // The fragment receives the same pid under its own key, so both sides start from the same
        // job.
        args.putLong("arg_recruitment_default", intent.getLongExtra("pid", 0))
        supportFragmentManager.beginTransaction()
            .replace(mViewBinding.flStickyRecruitmentContainer.id, mStickyRecruitmentFragment.apply {
                arguments = args
            }, "StickyRecruitmentFragment").commitNow()
        this.initializeUi()
        this.setViewClickListener()
        this.observeData()
        this.initData()
        this.setScrollListener()
    }

    /**
     * On return from an external payment app, a pending order makes the app wait 2 seconds and
     * then ask whether payment succeeded.
     */
    override fun onResume() {
        super.onResume()
        if (!groupBombOrderSn.isNullOrEmpty()) {
            queryOrderStatusHandler.postDelayed(queryPaymentRunnable, 2000)
        }
    }

    /**
     * Both "yes" and "no" trigger the same server order check, so the server result, not the
     * button, decides success. The close icon drops the order number and cancels the pending
     * prompt. Every click dismisses the dialog.
     */
    private fun showTipsDialog() {
        val dialog = TextContentDoubleUnfilledBtWctDialog
            .Builder { TextContentDoubleUnfilledBtWctDialog(this) }
            .setContentText("请确认是否支付成功")
            .setBottomStartBtText("否".tintWeakColor(this))
            .setBottomEndBtText("是".tintPrimaryColor(this))
            .setTitleText("温馨提示")
            .setOnDialogViewClickListener { popup, view ->
                   if(popup is TextContentDoubleUnfilledBtWctDialog){
                       val id = view.id
                       when (id) {
                           popup.doubleUnfilledBtBinding.btBottomEnd.id -> {
                               // 已支付
                               groupBombOrderSn?.takeIf {
                                   it.isNullOrEmpty().not()
                               }?.apply {
                                   // The result arrives through mPaymentCheckOrderBean, which
                                   // clears groupBombOrderSn.
                                   mViewModel.paymentCheckOrder(this)
                               }
                           }
                           popup.doubleUnfilledBtBinding.btBottomStart.id -> {
                               // 未支付
                               groupBombOrderSn?.takeIf {
                                   it.isNullOrEmpty().not()
                               }?.apply {
                                   mViewModel.paymentCheckOrder(this)
                               }
                           }
                           popup.closeableTitleBinding.ibClose.id -> {
                               // 关闭
                               groupBombOrderSn= null
                               queryOrderStatusHandler.removeCallbacks(queryPaymentRunnable)
                           }
                       }
                   }

                // Runs after the when block, so every click in the dialog closes it.
                popup.dismissPopup()
            }.build()
        dialog.show()
    }

    private fun initializeUi() {
        mViewBinding.tvRecruitmentValidityDays.text =
            "信息有效期" + SetupConfigManager.recruitmentValidityDays + "天"
        // The validity line is hidden when the configured day count is 0 or negative.
        mViewBinding.tvRecruitmentValidityDays.visibility =
            if (SetupConfigManager.recruitmentValidityDays > 0) View.VISIBLE else View.GONE
        mViewBinding.btPayForSticky.addBuyVipBtnScaleAnimation()
        mViewBinding.tvGroupConfirm.addBuyVipBtnScaleAnimation()
        // The bridge lets the mass view's getting-started dialog mirror the bottom confirm
        // button's state and text, and pay through the same submitGroupBomb path as that button.
        mViewBinding.chatGroupBombView.setMassGettingStartedDialogBridge(object : CreateChatGroupBombView.MassGettingStartedDialogBridge {

            override fun getPaymentButtonEnable(): Boolean {
                return mViewBinding.tvGroupConfirm.isEnabled
            }

            override fun getPaymentButtonText(): CharSequence {
                return mViewBinding.tvGroupConfirm.text
            }

            override fun onPayClick() {
                submitGroupBomb()
            }

        })
    }

    /**
     * Fires the initial loads. The sticky-job request is not made here but chained from the
     * sticky-config observer.
     */
    private fun initData() {
        //获取置顶配置
        mViewModel.getStickyPageConfig()
        //手机号段配置
        mViewModel.getPhoneSegmentsConfig()
        //刷新岗位详情
        getWorkDetail(mPid)

        // Pay ways are fetched only in the publish flow, the only flow that shows the mass-bomb
        // tab.
        if (isPublish) {
            mViewModel.requestPayWays()
        }

    }

    /**
     * 刷新岗位详情
     */
    fun getWorkDetail(pid: Long) {
        // Non-positive pids are ignored, so no detail request is made before a job is known.
        if (pid > 0) {
            mViewModel.getWorkDetail(pid)
        }
    }

    private fun observeData() {

        // Runs on every config emission, even a null one. The limits keep their previous values
        // when the config or its fields are null, and the job list is always requested next.
        mViewModel.mStickyConfigLiveData.observe(this, {
            it?.let {
                mLimitProvince = it.provinceNum ?: 2
                mLimitCity = it.cityNum ?: 3
            }
            // 获取置顶岗位
            if (mPid > 0) {
                // With a pid, only that job is requested first; without one, the server's list is
                // requested.
                mViewModel.getStickyJobs(mPid)
            } else {
                mViewModel.getStickyJobs()
            }
        })

        //手机号码段标签信息
        mViewModel.mNumSegmentLiveData.observe(this, {
            // A null or empty list leaves any existing tags in place. Otherwise all tags are
            // replaced, one inflated item per segment string in list order.
            if (!it.isNullOrEmpty()) {
                mViewBinding.tagPhones.removeAllViews()

                for (index in 0 until it.size) {
                    val numItem =
                        LayoutInflater.from(this).inflate(R.layout.work_phone_num_flow_item_blue, null)
                    val tvPhoneNum = numItem.findViewById<TextView>(R.id.tv_tag_text)
                    tvPhoneNum.text = it[index]

                    mViewBinding.tagPhones.addItemEnd(numItem)
                }
            }
        })

        // 置顶成功
        mViewModel.mStickyResultLiveData.observe(this, {
            // A purchase is needed only when the server flags need_buy == 1 for an "online"
            // action. Every other result goes straight to stickyAfter().
            if (it.second.need_buy == 1 && TextUtils.equals(it.first, "online")) {
                //展示卡豆支付弹出
                val manager = BuyWorkBeanManager.Builder()
                // Maps the page action to a purchase type: 1→19, 2→10, 3→18, anything else→1. A
                // reservation (18) opened from publishing becomes 20.
                val type = when (mActionType) {
                    1 -> 19
                    2 -> 10
                    3 -> 18
                    else -> 1
                }
                val realType = if (type == 18 && isPublish) 20 else type
                // The consume count is mCalculateBean, and the owned balance falls back to 0 when
                // surplus_bean is null.
                val buyManager = manager.setType(realType)
                    .setPage(MarkCompatUtil.getMarKatPage())
                    .setConsumeNum(mCalculateBean)
                    .setHaveNum(it.second.surplus_bean ?: 0)
                    .setFlow_id(it.second.flow_id)
                    .build()

                BuyWorkBeanDialog(this).apply {
                    show(buyManager)
                    setOnPayCallback(object : OnPayCallback {
                        override fun onPaySuccess() {
                            // After the beans are bought, the original action result is finished
                            // as if no purchase had been needed.
                            stickyAfter(it.first, it.second)
                        }
                    })
                }
            } else {
                stickyAfter(it.first, it.second)
            }
        })

        // 默认置顶，先获取信息
        mViewModel.mJobStatusLiveData.observe(this, {
            // Only the first project in the list is checked. Status 2 or 4 aborts with a toast, an
            // empty refresh broadcast and an exit; any other status is treated as an online sticky
            // of the given result.
            it.second.project_list?.firstOrNull()?.let { bean ->
                when (bean.status) {
                    2, 4 -> {
                        showShortToast(this@StickyWorkActivity, "该条信息审核未通过，请进行修改后再置顶", -1)
                        WorkDataBusManager.postRefreshDataAfterStickyDataBus(StickyResult())
                        if (mPageFrom != 3) {
                            // The published-list page is opened unless the page was entered with
                            // from == 3.
                            WorkARouteNavigationUtil.navigationMyPublishRecruitActivity()
                        }
                        if (mPageFrom == -1) {
                            SelectRecruitServiceDataBusManager.postSelectRecruitServiceData("succ")
                        }
                        finish()
                    }
                    else -> {
                        // 置顶
                        stickyAfter("online", it.first)
                    }
                }
            }
        })

        // 置顶项目
        mViewModel.mStickyJobsLiveData.observe(this, {
            // When the pair's flag is true, the first job of a non-empty list becomes the current
            // one. In the default action type, a second, pid-less list is then requested, and that
            // response lands in the else branch. Example: pid 5 with status 1, no stick_infos and
            // not publishing gives type 0, so getStickyJobs() runs and its list goes into
            // changeList.
            if (it?.first == true) {
                it.second.project_list?.takeIf { list ->
                    list.isNullOrEmpty().not()
                }?.let { list ->
                    initStickyWorkInfo(list.firstOrNull())
                }
                if (mActionType == 0) {
                    mViewModel.getStickyJobs()
                }
            } else {
                // Without a pid, an empty list still calls initStickyWorkInfo(null), so the
                // type-based UI and the visit event appear with the default action type.
                if (it?.second?.project_list.isNullOrEmpty()) {
                    if (mPid <= 0) {
                        initStickyWorkInfo(null)
                    }
                } else {
                    if (mPid <= 0) {
                        initStickyWorkInfo(it?.second?.project_list?.firstOrNull())
                    }
                    // Extra jobs are kept only for the default action type.
                    if (mActionType == 0) {
                        changeList.addAll(it?.second?.project_list ?: arrayListOf())
                    }
                }
            }
        })


        // See massBombConfig: this re-inits the mass view with whatever detail is already cached.
        mViewModel.mMassBombUserConfigBean.observe(this, {
            massBombConfig = it
            mViewBinding.chatGroupBombView.initData(massBombConfig, workDetailRepo)
        })

        mViewModel.mWorkDetailRepo.observe(this, {
            workDetailRepo = it
            mViewBinding.chatGroupBombView.initData(massBombConfig, workDetailRepo)
        })

        //群发更新状态 重新获取岗位信息
        CommonDataBusManager.observeRefreshEnterpriseGroupBombH5(this, {
            getWorkDetail(it.pid)
        })

        // Compares the user's bean balance with the selection's beans_total. Enough beans creates
        // the bomb directly; too few opens a purchase dialog. Example: total 300, balance 200
        // opens the dialog with consume 300 and have 200.
        mViewModel.mUserFreeBean.observe(this, {
            selectConfigBean?.let { config ->
                if (it >= config.beans_total) {
                    // The annual count is passed so the request can use an entitlement when one is
                    // available.
                    mViewModel.createGroupMassBomb(config, mGroupUseYearCount)
                } else {
                    //展示卡豆支付弹出
                    val manager = BuyWorkBeanManager.Builder()
                        .setType(13)
                        .setPage(MarkCompatUtil.getMarKatPage())
                        .setConsumeNum(config.beans_total)
                        .setHaveNum(it)
                        .build()
                    buyGroupBombWorkBeanDialog = BuyWorkBeanDialog(this@StickyWorkActivity)
                    // The order callback is attached before show() so the order number is captured
                    // for the resume-time payment check.
                    buyGroupBombWorkBeanDialog?.setOnPayOrderCallBack { orderSn ->
                        groupBombOrderSn = orderSn
                    }
                    buyGroupBombWorkBeanDialog?.show(manager)
                    buyGroupBombWorkBeanDialog?.setOnPayCallback(object : OnPayCallback {
                        override fun onPaySuccess() {
                            // After a bean purchase, user rights are requested again so the
                            // balance can be re-evaluated.
                            mViewModel.getUserRightInfo()
                        }
                    })
                }
            }
        })

        // 群发炸弹创建结果
        mViewModel.mCreateBombResult.observe(this, {
            // A false flag with code 3 or 1 means an entitlement was used: the VIP or annual toast
            // is shown, the mass-bomb page for the loaded project opens, and the activity
            // finishes. Every other result, including a false flag with another code, falls
            // through to creating a paid order.
            if (!it.first) {
                when (it.second) {
                    3, 1 -> {
                        if (it.second == 3) {
                            showShortToast(this, "已消耗一次VIP套餐群发炸弹权益", 0)
                        } else {
                            showShortToast(this, "已消耗一次年度套餐群发炸弹权益", 0)
                        }
                        // 自动跳转至群发炸弹页 更新聊群配置
                        workDetailRepo?.project?.apply {
                            val serviceProvider =
                                ServiceHelper.getServiceProvider(
                                    IWorkDetailService::class.java)
                            serviceProvider?.goToChatGroupMassBombPage(pid.toInt())
                        }
                        finish()
                        return@observe
                    }
                }
            }
            // The request body is the current selection serialized to JSON and sent with the pay
            // type and package name; the order itself comes back through mOrderLive.
            selectConfigBean?.let { select ->
                val data = MassBombRequest(
                    select.pid.toInt(),
                    select.peopleNum,
                    select.inviteMode,
                    select.exchange_wx,
                    select.communication_template,
                    select.ages,
                    select.sex
                )

                mViewModel.createOrder(select.payType,
                    select.packageShowName,
                    JsonProxy.instance().toJson(data))
            }
        })

        // 敏感词校验
        mViewModel.mWordsCheck.observe(this, {
            // True means the template hit a sensitive word, so creation stops. False continues to
            // bomb creation with the same selection.
            if (it) {
                showShortToast(this, "您发送的内容包含敏感词，暂不支持发送", -2)
            } else {
                selectConfigBean?.let { select ->
                    mViewModel.createGroupMassBomb(select, mGroupUseYearCount)
                }
            }
        })

        mViewModel.mPaymentCheckOrderBean.observe(this, {
            // Clearing the order number first stops further resume-time prompts for this order,
            // whatever the result.
            groupBombOrderSn = null
            val message = if (it.pay_status == 1) "充值成功" else "充值失败"
            if (it.pay_status == 1) {
                // 支付成功关闭充值弹框
                buyGroupBombWorkBeanDialog?.dismiss()
                // 刷新用户卡豆
                showShortToast(this, message, -2)
                // Reloading user rights re-runs the balance check, which can now create the bomb.
                mViewModel.getUserRightInfo()
            } else {
                showShortToast(this, message, -2)
            }

        })

        mViewModel.mPayWaysLive.observe(this, {
            it?.also { list ->
                mViewBinding.chatGroupBombView.addPayWayData(list)
            }
        })

        // Each privilege becomes one NumToBean carrying the config-wide normalEquityRestNum. A
        // null privilege list leaves the mass view's options unchanged.
        mViewModel.mActivityCustomConfigsBeanLive.observe(this) { configsBean ->
            privilegeList = configsBean?.privileges
            val mutableList = privilegeList?.map {
                NumToBean(
                    it.equityCallTimes,
                    it.actualPrice,
                    false,
                    it.showName,
                    it.annualConsumeNum,
                    configsBean?.normalEquityRestNum)
            }
            mutableList?.let { numToBean ->
                mViewBinding.chatGroupBombView.updateUserConfig(numToBean)
            }
        }

        // The pair supplies the payment parameters. listener(this) routes the outcome to the
        // @PayResultSuccess/@PayResultFail methods below.
        mViewModel.mOrderLive.observe(this) {
            it?.also { pair ->
                PayFragmentHelper.with(this)
                    .listener(this)
                    .payParams(PayParamsConfigFactory.createPayParamsConfig(pair.first, pair.second))
                    .executePayAction()

            }
        }

        mViewModel.mCreateBombRestartTips.observe(this) {
            if (!it.isNullOrEmpty()) {
                showShortToast(this, it, -2)
            }
        }

        mStickyRecruitmentPrivilegeViewmodel.buyInfoReadiedLive.observe(this) {
            // The button stays clickable but dimmed to half opacity. Its click handler acts only
            // when this value is true.
            mViewBinding.btPayForSticky.alpha = if (it == true) 1f else 0.5f
        }

        mStickyRecruitmentPrivilegeViewmodel.payAmountLive.observe(this) {
            // Price and annual availability arrive separately, so each observer rebuilds the text
            // with the other's current value.
            setPayButtonText(it, mStickyRecruitmentPrivilegeViewmodel.annualPackageAvailableLive.value)
        }

        mStickyRecruitmentPrivilegeViewmodel.annualPackageAvailableLive.observe(this) {
            setPayButtonText(mStickyRecruitmentPrivilegeViewmodel.payAmountLive.value, it)
        }

        // Result of the fragment-driven sticky call. Action 1 is a sticky and action 2 a cancel.
        // Code 400 exits with an empty refresh broadcast. Any code other than 0 stops after the
        // toasts; code 0 broadcasts refresh data, opens the find-worker main page and finishes.
        mStickyRecruitmentPrivilegeViewmodel.stickyResultLive.observe(this) {
            if (it == null) return@observe
            when (it.action) {
                1 -> {
                    when (it.code) {
                        0 -> {
                            // A null annualPackageConsumed counts as 0, so the annual-package
                            // toast needs way 1 and at least one consumed use.
                            if (it.way == 1 && (it.annualPackageConsumed
                                    ?: 0) > 0
                            ) {
                                showShortToast(this, "已消耗一次年度套餐置顶岗位权益！", 0)
                            } else {
                                // The fragment's type numbering differs from mActionType: here 2
                                // is a reservation and 3 is an extension.
                                when (mStickyRecruitmentPrivilegeViewmodel.stickyRecruitmentTypeLive.value) {
                                    1 -> showShortToast(this, "置顶成功！", 1)
                                    2 -> showShortToast(this, "预约置顶成功！", 1)
                                    3 -> showShortToast(this, "延长置顶成功！", 1)
                                }
                            }
                        }
                        400 -> {
                            WorkDataBusManager.postRefreshDataAfterStickyDataBus(StickyResult())
                            if (mPageFrom != 3) {
                                WorkARouteNavigationUtil.navigationMyPublishRecruitActivity()
                            }
                            if (mPageFrom == -1) {
                                SelectRecruitServiceDataBusManager.postSelectRecruitServiceData("succ")
                            }
                            finish()
                        }
                    }
                }
                2 -> {
                    showShortToast(this, "取消成功！", 1)
                }
            }
            if (it.code != 0) return@observe
            val refreshData =
                StickyResult()
            val selectData = mStickyRecruitmentPrivilegeViewmodel.selectedRecruitmentLive.value
            val stickyType = mStickyRecruitmentPrivilegeViewmodel.stickyRecruitmentTypeLive.value
            // A share pid is sent only for a plain sticky (type 1) with a selected job; otherwise
            // 0.
            refreshData.sharePid = if (stickyType == 1 && selectData != null) {
                selectData.pid.toLong()
            } else {
                0L
            }
            refreshData.shareWorkType = selectData?.work_type ?: 0
            refreshData.shareCityCode = selectData?.city_code ?: ""
            refreshData.shareCityName = selectData?.city_name ?: ""
            refreshData.fromPage = mPageFrom
            WorkDataBusManager.postRefreshDataAfterStickyDataBus(refreshData)
            CommonARouterNavigationUtils.openAppMainPageToFindWorker()
            if (mPageFrom == -1) {
                SelectRecruitServiceDataBusManager.postSelectRecruitServiceData("succ")
            }
            finish()
        }
    }

    /**
     * An available annual package overrides the price text. Otherwise cash is divided by 100 and
     * floored to two decimals, and "元" is added. Example: 1999 gives 19.99, shown as "支付19.99元"
     * with the amount larger. A null price or cash shows just "支付".
     */
    private fun setPayButtonText(price: StickyCalculatePriceBean?, annualPackageAvailable: Boolean?) {
        val isAnnualPackageAvailable = annualPackageAvailable == true
        if (isAnnualPackageAvailable) {
            mViewBinding.btPayForSticky.text = "消耗1次权益次数"
        } else {
            mViewBinding.btPayForSticky.text = price?.cash?.run {
                // Dividing by 100 always ends in a finite decimal, so divide() needs no scale or
                // rounding mode here.
                var newAmount = BigDecimal(this).divide(BigDecimal(100))
                newAmount = newAmount.setScale(2, RoundingMode.FLOOR)
                val amount = newAmount.toString()
                var prefixStr = "支付".size(16.sp)
                val suffixStr = "元".size(16.sp)
                val amountSpannableStr = amount.size(18.sp).font(ResourcesCompat.getFont(this@StickyWorkActivity, R.font.outfit_medium))
                val ssb = SpannableStringBuilder()
                ssb.append(prefixStr).append(amountSpannableStr).append(suffixStr)
                ssb
            } ?: "支付"
        }
    }

    /**
     * The publish flow shows the banner and tabs and loads the mass-bomb user config and custom
     * configs. The header variant then follows mActionType. Views are only made visible here,
     * never hidden.
     */
    private fun setStickyTypeUi() {
        if (isPublish) {
            mViewBinding.tvBanner.visibility = View.VISIBLE
            mViewBinding.flTabs.visibility = View.VISIBLE
            mViewBinding.tabStickyItems.visibility = View.VISIBLE
            mViewBinding.cclStickyBottomBtn.visibility = View.VISIBLE
            mViewModel.getMassBombUserConfig()
            mViewModel.getActivityCustomConfigs()
        } else {
            mViewBinding.tvBanner.visibility = View.GONE
            mViewBinding.tabStickyItems.visibility = View.VISIBLE
            mViewBinding.cclStickyBottomBtn.visibility = View.VISIBLE
        }
        // Types 1 and 3 use a solid light status bar; 0, 2 and any other value use the theme
        // colour.
        when(mActionType) {
            1 -> {
                setPublishUi()
            }
            2 -> {
                setExtendUi()
            }
            3 -> {
                setSubscribeUi()
            }
            else -> setNormalUi()
        }
    }

    private fun setNormalUi() {
        updateStatusBar(false)
        mViewBinding.llTopDefault.visibility = View.VISIBLE
    }

    private fun setPublishUi() {
        updateStatusBar(true)
        mViewBinding.llTopFinishTip.visibility = View.VISIBLE
    }

    private fun setExtendUi() {
        updateStatusBar(false)
        mViewBinding.llTopDefault.visibility = View.VISIBLE
    }

    private fun setSubscribeUi() {
        updateStatusBar(true)
        mViewBinding.llTopExamineTip.visibility = View.VISIBLE

        // The two durations are coloured and stroked to stand out from the rest of the sentence.
        mViewBinding.tvReviewTips.text = SpannedString(
            SpannableStringBuilder().also { ssb ->
                val subColor = ContextCompat.getColor(this, R.color.scaffold_fg_dark_2)
                ssb.append("工作时间平均审核时长")
                ssb.append("3分钟".color(subColor).stroke(0.8f))
                ssb.append("，夜间非工作时间在第二天白天7:00后")
                ssb.append("2小时".color(subColor).stroke(0.8f))
                ssb.append("内审核完成，请您耐心等候")
            }
        )
    }

    /**
     * 配置状态栏
     * @param solidColor true 使用浅色背景色 false 使用主题状态栏颜色
     */
    private fun updateStatusBar(solidColor: Boolean) {
        // The navigation bar colour and dark icons are the same in both cases; only the status bar
        // colour changes.
        val color = if (solidColor) {
            ContextCompat.getColor(this, R.color.scaffold_bg_light)
        } else {
            ThemeUtils.getThemeColor(this, R.attr.scaffold_theme_status_bar_primary_color)
        }
        ImmersionBar.with(this)
            .navigationBarColorInt(ThemeUtils.getThemeColor(this, R.attr.scaffold_theme_light_1_color))
            .navigationBarDarkIcon(true)
            .statusBarColorInt(color)
            .statusBarDarkFont(true)
            .init()
    }

    /**
     * Sets the current job and derives mActionType from it. Statuses 0, 2, 4, 5 and 6 become a
     * reservation (3). Statuses 1 and 3 become publish (1) or default (0) when stick_infos is an
     * empty list, and extend (2) otherwise, including when stick_infos is null. Other statuses
     * keep the previous type. A null argument skips all of this but still builds the UI and
     * reports the visit.
     */
    private fun initStickyWorkInfo(stickyInfo: JobListBean?) {
        stickyInfo?.let {
            mStickyWorkInfo = it
            // 岗位id
            mPid = it.pid.toLong()
            when (it.status) {
                0, 2, 4, 5, 6 -> {
                    mActionType = 3
                }
                1, 3 -> {
                    mActionType =
                        if (it.stick_infos?.isEmpty() == true) {
                            if (isPublish) 1 else 0
                        } else {
                            2
                        }
                }
            }
            // 置顶城市
            mCitiesBean.clear()
            // A job with no stick cities uses its own city as the single entry, provided its city
            // code is non-empty. Otherwise each stick city is added and the latest expiry is
            // tracked.
            if (it.stick_infos.isNullOrEmpty() && it.city_code.isNullOrEmpty().not()) {
                mCitiesBean.add(CityDataBean("",
                    it.city_code, it.city_name))
            } else {
                it.stick_infos?.forEach { city ->
                    mCitiesBean.add(CityDataBean("",
                        city.city_code, city.city_name))
                    if (mStickySoon < city.expire_time * 1000) {
                        mStickySoon = city.expire_time * 1000
                    }
                }
            }
        }


        // Runs on every call, so the UI, guide and visit event follow the latest job.
        setStickyTypeUi()
        showGuideView()
        AppMarKEventUtil.initialize()
            .visitPageSticky(MarkCompatUtil.getMarKatPage(),
                mPageFrom,
                mPid.toInt(),
                mForward)
    }

    /**
     * Only the default and extend types switch the status bar on collapse. The toolbar tab buttons
     * fade in as the tab row scrolls out of view.
     */
    private fun setScrollListener() {
        mViewBinding.appbar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onOffsetChangedCallBack(
                appBarLayout: AppBarLayout,
                verticalOffset: Int,
                state: State
            ) {
                if (state == State.COLLAPSED) {
                    if (mActionType == 0 || mActionType == 2) {
                        updateStatusBar(true)
                    }
                } else {
                    if (mActionType == 0 || mActionType == 2) {
                        updateStatusBar(false)
                    }
                }

                // Example: with appbar height 600, offset -500 and tab row height 200,
                // (600-500)/200 = 0.5, so alpha is 0.5. At offset 0 the ratio is capped at 1,
                // giving alpha 0 and hiding the buttons. Fully collapsed (-600) gives alpha 1.
                val alpha =
                    1 - ((appBarLayout.height + verticalOffset).toFloat() / mViewBinding.flTabs.height).coerceAtMost(1f)
                mViewBinding.btStickyOnToolbar.alpha = alpha
                mViewBinding.btStickyOnToolbar.visibility = if (alpha > 0) View.VISIBLE else View.GONE
                mViewBinding.btMassOnToolbar.alpha = alpha
                mViewBinding.btMassOnToolbar.visibility = if (alpha > 0) View.VISIBLE else View.GONE
            }

            override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {

            }
        })
    }

    /**
     * Registers click handlers. Toolbar and tab buttons share the same switch methods, so both
     * stay in sync.
     */
    private fun setViewClickListener() {
        mViewBinding.ibBack.setOnClickListener {
            clickButton("返回",1)
            back()
        }

        mViewBinding.tvEquityInfo.setOnClickListener {
            // The event seat is 3 while extending and 2 in every other action type.
            clickButton("查看详情", if (mActionType == 2) 3 else 2)
            ToppingInstructionsDialog(this@StickyWorkActivity).show()
            AppMarKEventUtil.initialize().reportClickStickyRecruitmentUserGuide()
        }

        mViewBinding.btStickyOnToolbar.setOnClickListener {
            switchToSticky()
        }

        mViewBinding.btStickyOnTab.setOnClickListener {
            switchToSticky()
        }

        mViewBinding.btMassOnToolbar.setOnClickListener {
            switchToMass()
        }

        mViewBinding.btMassOnTab.setOnClickListener {
            switchToMass()
        }

        // The selection drives the bottom bar. A positive normalEquityRestNum sets the annual
        // count; if the count is still 0, annualConsumeNum is tried. The count is never reset to 0
        // here, so once positive it stays positive for later selections.
        mViewBinding.chatGroupBombView.setOnSelectConfigListener { configBean ->

            mViewBinding.tvGroupConfirm.isEnabled = configBean.isEnable

            configBean.normalEquityRestNum?.takeIf {
                it > 0
            }?.let {
                mGroupUseYearCount = it
            }

            if (mGroupUseYearCount == 0) {
                mGroupUseYearCount = configBean.annualConsumeNum ?: 0
            }

            // With entitlements available, the bar reads "1 权益次数" and "立即群发". Otherwise the price
            // comes from beans_total / 100, floored at 0 and formatted to two decimals: 1250
            // becomes "12.50".
            if (mGroupUseYearCount > 0) {
                mViewBinding.tvGroupSTip.visibility = View.VISIBLE
                mViewBinding.tvGroupBean.visibility = View.VISIBLE
                this.selectConfigBean = configBean
                val html = HtmlTextUtils.getBoldBigHtml("1")
                mViewBinding.tvGroupBean.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(html + "权益次数", 0)
                } else {
                    Html.fromHtml(html + "权益次数")
                }
                mViewBinding.tvGroupConfirm.text = "立即群发"
            } else {
                mViewBinding.tvGroupSTip.visibility = View.GONE
                mViewBinding.tvGroupBean.visibility = View.GONE
                this.selectConfigBean = configBean
                // Dividing by a Double keeps the fractional part, so 1250 gives 12.5 rather than
                // 12.
                var value = configBean.beans_total / 100.toDouble()
                if (value < 0) {
                    value = 0.0
                }
                val yuan = String.format(Locale.getDefault(), "%.2f", value)

                mViewBinding.tvGroupConfirm.text = SpannedString(SpannableStringBuilder().apply {
                    append("支付".size(16.dp))
                    append(yuan.size(18.dp).font(this@StickyWorkActivity,
                        R.font.scaffold_outfit_family))
                    append("元 立即群发".size(16.dp))
                })
            }

        }

        mViewBinding.tvGroupConfirm.setOnClickListener {
            submitGroupBomb()
        }

        mViewBinding.btPayForSticky.setOnClickListener {
            // Only acts when the fragment reports purchase info ready. The pay event marks it
            // "renew" when the selected job already has stick cities, else "buy".
            if (mStickyRecruitmentPrivilegeViewmodel.buyInfoReadiedLive.value == true) {
                mStickyRecruitmentPrivilegeViewmodel.sticky()
                val stickType = if (mStickyRecruitmentPrivilegeViewmodel.selectedRecruitmentLive.value?.stick_infos?.isNotEmpty() == true) "renew" else "buy"
                AppMarKEventUtil.initialize().reportClickStickyRecruitmentPay(mStickyRecruitmentPrivilegeViewmodel.selectedPayWayLive.value?.payType,
                    mStickyRecruitmentPrivilegeViewmodel.selectedStickyRecruitmentPrivilegeLive.value?.name,
                    stickType,
                    mStickyRecruitmentPrivilegeViewmodel.newUser,
                    mViewBinding.btPayForSticky.text.toString())
            }
        }
        mViewBinding.ivStickyRecruitmentCard.setOnClickListener {
            ToppingInstructionsDialog(this@StickyWorkActivity).show()
            AppMarKEventUtil.initialize().reportClickStickyRecruitmentUserGuide()
        }
    }

    /**
     * Checks run in this order: an invite mode must be chosen; mode 2 needs a WeChat id; mode 1
     * needs a template. Mode 1 with a template goes through the sensitive-word check before
     * creation; every other valid selection creates the bomb directly. Example: modes [1, 2] with
     * both fields filled runs the check.
     */
    private fun submitGroupBomb() {
        selectConfigBean?.let {
            if (it.inviteMode.size == 0) {
                showShortToast(this, "请选择邀约方式", -2)
                return
            }
            if (it.inviteMode.isNotEmpty() && it.inviteMode.contains(
                    2) && it.exchange_wx.isNullOrEmpty()
            ) {
                showShortToast(this, "请填写微信号", -2)
                return
            }
            if (it.inviteMode.isNotEmpty() && it.inviteMode.contains(
                    1) && it.communication_template.isNullOrEmpty()
            ) {
                showShortToast(this, "请填写沟通模版", -2)
                return
            }
            if (it.inviteMode.isNotEmpty() && it.inviteMode.contains(
                    1) && it.communication_template.isNullOrEmpty().not()
            ) {
                // 敏感词监测
                mViewModel.sensitiveWordCheck(it.communication_template)
            } else {
                mViewModel.createGroupMassBomb(it, mGroupUseYearCount)
            }
        }
    }

    /**
     * The default back handling is never called. back() decides whether to finish, and nothing
     * happens while the guide overlay blocks going back.
     */
    override fun onBackPressed() {
        if (EasyGuideView.canGoBack()) {
            back()
        }
    }

    private fun showGuideView() {
        // The guide appears only for the default and extend types, and only while the cached flag
        // is false. Posting waits until tvEquityInfo is laid out, so the highlight has a size.
        if (!WorkCacheManager.toppingRecruitGuide!!) {
            if (mActionType == 0 || mActionType == 2) {
                mViewBinding.tvEquityInfo.post {
                    EasyGuideView.Builder(this)
                        .setLightView(mViewBinding.tvEquityInfo)
                        .setLayout(R.layout.work_layout_guide_topping_recruit) { _, _ -> }
                        .setBackGroundClickListener { }
                        .setNavigationBarHeight(ImmersionBar.getNavigationBarHeight(this))
                        .setRadius(100.dp)
                        .registerCallback { }
                        .build()
                        .show()
                }
            }
        }
    }

    /**
     * A from value of -1 or no job finishes at once. Publish and reservation flows finish directly
     * for verified users; otherwise they show the real-name dialog once (finishing from its
     * callback) and finish on the next press. Other types finish when no job is loaded or the
     * retain dialog was already shown; otherwise the retain dialog is shown once.
     */
    private fun back() {
        if (mPageFrom == -1) {
            finish()
            return
        }
        if (mPid > 0) {
            if (mActionType == 1 || mActionType == 3) {
                if (UserManager.isVerified()) {
                    finish()
                } else if (mShowVerified) {
                    finish()
                } else {
                    if (mActionType == 1 || mActionType == 3) {
                        mShowVerified = true
                        ServiceHelper.getServiceProvider(
                            IWorkTypeCompatService::class.java)
                            ?.showRealNameVerifyDialog(this, true) { finish() }
                        return
                    }
                    finish()
                }
                return
            }
            if (mStickyWorkInfo == null || isStickyBack) {
                finish()
                return
            }
            // 挽留弹窗
            WorkStickyRetainDialog(this) { finish() }.show()
            // Set after show(), so a second back press skips the retain dialog.
            isStickyBack = true
        } else {
            finish()
        }
    }

    /**
     * @param action 置顶结果
     * @param refreshData 刷新数据
     */
    private fun stickyAfter(action: String, refreshData: StickyResult?) {
        // "online" shows the annual-use toast when annual_consumed is above 0, otherwise the toast
        // for the current action type. "offline" shows the cancel toast. Any action then
        // broadcasts refresh data and finishes.
        if (TextUtils.equals(action, "online")) {
            if ((refreshData?.annual_consumed ?: 0) > 0) {
                showShortToast(this, "已消耗一次年度套餐置顶岗位权益！", 0)
            } else {
                when (mActionType) {
                    0, 1 -> showShortToast(this, "置顶成功！", 1)
                    2 -> showShortToast(this, "延长置顶成功！", 1)
                    3 -> showShortToast(this, "预约置顶成功！", 1)
                }
            }
        } else if (TextUtils.equals(action, "offline")) {
            showShortToast(this, "取消成功！", 1)
        }
        val mStickyRefreshData = refreshData ?: StickyResult()
        // Only the default and publish types share the pid; other types send 0.
        mStickyRefreshData.sharePid = if (mActionType == 0 || mActionType == 1) mPid else 0
        mStickyRefreshData.shareWorkType = mStickyWorkInfo?.work_type ?: 0
        mStickyRefreshData.shareCityCode = mStickyWorkInfo?.city_code ?: ""
        mStickyRefreshData.shareCityName = mStickyWorkInfo?.city_name ?: ""
        mStickyRefreshData.fromPage = mPageFrom
        WorkDataBusManager.postRefreshDataAfterStickyDataBus(mStickyRefreshData)
        // && binds tighter than ||, so the main page opens for publish-type results in the publish
        // flow and for every reservation (type 3), published or not.
        if (isPublish && mActionType == 1 || mActionType == 3) {
            CommonARouterNavigationUtils.openAppMainPageToFindWorker()
        }
        if (mPageFrom == -1) {
            SelectRecruitServiceDataBusManager.postSelectRecruitServiceData("succ")
        }
        finish()
    }

    /**
     * Adds from only when positive and forward only when non-empty; pid is always included, even
     * when it is 0.
     */
    private fun clickButton(buttonName: String,seat: Int) {
        val map = getPublicClickMap(buttonName, "main",seat)
        if (mPageFrom > 0) {
            map.append("from", mPageFrom)
        }
        map.append("pid", mPid)
        if (mForward.isNullOrEmpty().not()) {
            map.append("forward", mForward)
        }
        AppMarKEventUtil.initialize().clickButton(map)
    }

    /**
     * Shows the sticky tab's content and bottom bar, hides the mass ones, and swaps bold text,
     * colours and indicator on both the toolbar and tab copies of the buttons.
     */
    private fun switchToSticky() {
        isTabAction = 1
        mViewBinding.tvBanner.text = "使用置顶岗位，招工效果好5倍"
        mViewBinding.tabStickyItems.visibility = View.VISIBLE
        mViewBinding.cclStickyBottomBtn.visibility = View.VISIBLE
        mViewBinding.tabGroupItems.visibility = View.GONE
        mViewBinding.cclGroupBottomBtn.visibility = View.GONE
        mViewBinding.viewBottomLine.visibility = View.VISIBLE
        mViewBinding.cslBottom.setBackgroundColor(resources.getColor(
             R.color.scaffold_color_ffffff, null))

        mViewBinding.btStickyOnToolbar.setTextColor(ContextCompat.getColor(this,
            R.color.scaffold_fg_dark_2))
        mViewBinding.btStickyOnToolbar.setTypeface(null, Typeface.BOLD)
        mViewBinding.btStickyOnToolbar.setBackgroundResource(
            R.drawable.work_bg_recruitment_review_func_indicator)
        mViewBinding.btMassOnToolbar.setTextColor(ContextCompat.getColor(this,
            R.color.scaffold_fg_dark_3))
        mViewBinding.btMassOnToolbar.setTypeface(null, Typeface.NORMAL)
        mViewBinding.btMassOnToolbar.background = null

        mViewBinding.btStickyOnTab.setTextColor(ContextCompat.getColor(this,
            R.color.scaffold_fg_dark_2))
        mViewBinding.btMassOnTab.setTextColor(ContextCompat.getColor(this,
            R.color.scaffold_fg_dark_3))
        mViewBinding.ivTabBackground.setImageResource(R.drawable.work_bg_recruitment_review_tab_left)
    }

    /**
     * The mirror of switchToSticky. The bottom divider is hidden and the bottom area gets a
     * rounded white background instead of a flat colour.
     */
    private fun switchToMass() {
        isTabAction = 2
        mViewBinding.tvBanner.text = "使用群发炸弹，招工效果好10倍"
        mViewBinding.tabGroupItems.visibility = View.VISIBLE
        mViewBinding.cclGroupBottomBtn.visibility = View.VISIBLE
        mViewBinding.tabStickyItems.visibility = View.GONE
        mViewBinding.cclStickyBottomBtn.visibility = View.GONE
        mViewBinding.viewBottomLine.visibility = View.GONE
        mViewBinding.cslBottom.setBackgroundResource(R.drawable.scaffold_bg_fill_ffffff_top_r14dp)

        mViewBinding.btStickyOnToolbar.setTextColor(ContextCompat.getColor(this,
            R.color.scaffold_fg_dark_3))
        mViewBinding.btStickyOnToolbar.setTypeface(null, Typeface.NORMAL)
        mViewBinding.btStickyOnToolbar.background = null
        mViewBinding.btMassOnToolbar.setTextColor(ContextCompat.getColor(this,
            R.color.scaffold_fg_dark_2))
        mViewBinding.btMassOnToolbar.setTypeface(null, Typeface.BOLD)
        mViewBinding.btMassOnToolbar.setBackgroundResource(
            R.drawable.work_bg_recruitment_review_func_indicator)

        mViewBinding.btStickyOnTab.setTextColor(ContextCompat.getColor(this,
            R.color.scaffold_fg_dark_3))
        mViewBinding.btMassOnTab.setTextColor(ContextCompat.getColor(this,
            R.color.scaffold_fg_dark_2))
        mViewBinding.ivTabBackground.setImageResource(R.drawable.work_bg_recruitment_review_tab_right)
    }

    /**
     * Payment success for mass-bomb orders. Beyond reporting, it acts only once the job detail is
     * loaded. Project status 1 or 3 gets the "send now" tip; any other status gets the "after
     * review" tip. Both open the mass-bomb page for that project and finish.
     */
    @PayResultSuccess
    fun paySucceed(payType: Int, message: String?) {
        reportPayResult(payType, true)
        if (workDetailRepo != null) {
            val successStatus = setOf(1, 3)
            val tip =
                if (successStatus.contains(workDetailRepo?.project?.status)) "扣豆成功，立即群发" else "扣豆成功，岗位审核通过后生效"
            showShortToast(this, tip, 1)
            // 自动跳转至群发炸弹页 更新聊群配置
            workDetailRepo?.project?.apply {
                val serviceProvider =
                    ServiceHelper.getServiceProvider(IWorkDetailService::class.java)
                serviceProvider?.goToChatGroupMassBombPage(pid.toInt())
            }
            finish()
        }
    }

    @PayResultFail
    fun payFailed(payType: Int, payFailedDesc: String) {
        reportPayResult(payType, false)
    }

    /**
     * The report uses the selected package name and the confirm button's current text, so it
     * reflects what the user saw when paying.
     */
    private fun reportPayResult(payType: Int, result: Boolean) {
        // 群发支付结果上报
        AppMarKEventUtil.initialize().reportGroupBombPaymentResult(MarkCompatUtil.getMarKatPage(),
            payType, selectConfigBean?.packageShowName, mViewBinding.tvGroupConfirm.text.toString(), result)
    }

}
