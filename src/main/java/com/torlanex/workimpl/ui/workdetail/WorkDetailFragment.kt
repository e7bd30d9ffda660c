/*
 * Shows one job posting's detail as a page inside the host WorkDetailActivity's ViewPager, and
 * handles contact, sticky, mass-send and navigation actions for it. onCreateView reads a
 * WorkDetailConfig from the arguments. A directly started page requests the detail at once through
 * refreshData, while a recommended page waits for onResume and calls loadRecommendData with
 * recommendPid. The view model's mWorkInfoLiveData delivers a WorkDetailRepo, which is stored in
 * mWorkDetailRepo and mWorkProject; once the page is user-visible, loadData binds every view and
 * branches into the self, others, personal and enterprise builders. Contact requests go through
 * mContactHelper, and its onContactResult callback refreshes the data. Many methods read or write
 * the host activity's binding and its index-aligned workList and workPidList, so the fragment must
 * be attached to a WorkDetailActivity, and the lateinit repo and project must be loaded before
 * most click handlers run.
 */
package com.torlanex.workimpl.ui.workdetail

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.viewModels
import com.torlanex.workimpl.bean.workdetail.WorkDetailInquireRepo
import com.torlanex.workimpl.bean.workdetail.WorkDetailProject
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.ui.popup.CopyOpenWechatDialog
import com.torlanex.workimpl.util.WorkDetailBottomBtnsWrapper
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.jz.common.contact.ContactHelper
import com.jz.common.contact.interf.IContactHelper
import com.jz.common.contact.interf.IContactResultListener
import com.jz.scaffold.keel.ui.BasicUiFragment
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkFragmentWorkDetailBinding
import kotlin.LazyThreadSafetyMode
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.torlanex.workimpl.ui.findwork.dialog.DialogCertified
import com.torlanex.workimpl.ui.popup.CompanyAuthDescriptionDialog
import com.torlanex.workimpl.util.OnMultiClickListener
import com.torlanex.workimpl.util.WorkExtendedRecruitmentUtil
import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactConfigParamsBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.google.gson.Gson
import com.jz.common.bean.JobTrickBean
import com.jz.common.bean.MiniProgramBean
import com.jz.common.compat.service.IWorkDetailService
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.meerkat.Meerkat
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.scaffold.keel.service.ServiceHelper
import androidx.core.view.isVisible
import com.torlanex.workimpl.ui.popup.CompanyRecruitListDialog
import com.torlanex.workimpl.ui.searchwork.SearchWorkActivity
import com.torlanex.workimpl.util.workerlist.ChatRecommendListUtil
import com.jz.common.city.bean.CityDataBean
import com.jz.scaffold.extension.showShortToast
import android.annotation.SuppressLint
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import com.torlanex.workimpl.bean.workdetail.isSelf
import com.torlanex.workimpl.util.WorkUtil
import com.torlanex.workimpl.util.worklist.WorkListUtil
import com.jz.basic.tools.DisplayUtils
import com.jz.common.extension.loadCompanyLogo
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.utils.CommonLocationInfoUtil
import com.jz.common.utils.SpanTextHelper
import com.jz.scaffold.dp
import com.jz.scaffold.extension.isNumber
import com.jz.scaffold.setEllipsizeEnd
import io.reactivex.Observable
import androidx.constraintlayout.widget.ConstraintLayout
import com.torlanex.workimpl.bean.PreviewCompanyPhotoParamsBean
import com.torlanex.workimpl.bean.workdetail.WorkProperty
import com.torlanex.workimpl.ui.findworker.view.published.setUnPassText
import com.jz.basic.tools.permissionx.listener.PermissionResultListener
import com.jz.common.city.location.ICityLocationService
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import com.jz.scaffold.extension.setLeftDrawable
import com.torlanex.workimpl.adapter.WorkDetailRiskTipsAdapter
import com.torlanex.workimpl.bean.workdetail.isHiring
import com.torlanex.workimpl.bean.workdetail.remainderDeadlineDay
import com.torlanex.workimpl.bean.workdetail.secondsToDay
import com.torlanex.workimpl.ui.widget.RecruitmentDetailMassView
import com.torlanex.workimpl.ui.widget.RecruitmentDetailStickyView
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.torlanex.workimpl.ui.findwork.adapter.SesameStrengthLabelTagFlowLayoutAdapter
import com.torlanex.workimpl.util.FreeContactManager
import com.torlanex.workimpl.widget.FindWorkCompensateDialog
import com.jz.common.contact.bean.ContactRespBean
import com.jz.common.contact.util.ContactedEvaluationUtil
import com.jz.common.meerkat.event.markEventClickButton
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.workimpl.databinding.WorkItemIpSearchTagBinding
import com.jz.workimpl.databinding.WorkItemSearchTextTagBinding
import java.math.BigDecimal
import com.torlanex.workimpl.bean.rxbus.JobContactedEvent
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.ui.sticky.navigationStickPage
import com.jz.common.widget.streamer.JoinNativeGroupBannerForWorkWorker
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog

/**
 *  描 述：工作详情
 */
class WorkDetailFragment:BasicUiFragment(),IContactResultListener {

    /**
     * Scoped to this fragment through viewModels(). Every result it publishes is consumed by the
     * observers registered in subscribeData.
     */
    private val mViewModel: WorkDetailInfoModel by viewModels()

    /**
     * Cast once on first access and cached afterwards; it throws if the fragment has no context
     * yet or is hosted by an activity other than WorkDetailActivity.
     */
    val activityContext: WorkDetailActivity by lazy {
        context as WorkDetailActivity
    }
    /**
     * Read in onCreate, before onCreateView returns its root, so the delegate must supply the
     * binding before the fragment's view exists.
     */
    val mViewBinding :WorkFragmentWorkDetailBinding by viewBindings()

    /**
     * Set to true only by showWorkDetail. While it is false, the detail observer still stores the
     * repo but skips loadData, the pager growth and the evaluate dialog.
     */
    var isUserVisible = false
    /** 详情数据是否已经请求过 */
    var isDetailDataLoaded = false

    /**
     * Bound to this fragment's lifecycle. It receives the project pid and a self-view flag through
     * setPid each time detail data arrives.
     */
    private val tracker = FindWorkDetailTracker(lifecycle)
    /**
     * Created lazily with this fragment as the contact result listener and the evaluate card as
     * the evaluation view. Both registrations are cleared in onDestroyView, which also creates the
     * helper if it was never used.
     */
    private val mContactHelper: IContactHelper by lazy(mode =LazyThreadSafetyMode.NONE)  {
        ContactHelper.with(this)
            .addEvaluationCardViewListener(mViewBinding.viewEvaluateCard)
            .addContactResultListener(this)
    }
    /**
     * Needs requireActivity, so it must not be touched before the fragment is attached; it decides
     * the bottom buttons and the free-contact code.
     */
    private val mWorkDetailBottomBtnsWrapper by lazy(mode =LazyThreadSafetyMode.NONE) {
        WorkDetailBottomBtnsWrapper(requireActivity())
    }

    private var mShowFactorNewGifBanner = false
    /**
     * Created once by showCopyOpenWechatDialog and reused, with the WeChat account rebound before
     * each show.
     */
    private var mCopyOpenWechatDialog: CopyOpenWechatDialog? = null
    /**
     * Set only by the detail observer. loadData checks isInitialized, but several click handlers
     * and applyUserWelfare read it directly, so they throw if they run before the first successful
     * load.
     */
    private lateinit var mWorkDetailRepo: WorkDetailRepo
    /**
     * The inquiry item the user tapped. It is held until a successful CHAT result consumes and
     * clears it. contactAction clears it first, so a bottom-bar contact is not treated as an
     * inquiry.
     */
    private var mWorkDetailInquireRepo: WorkDetailInquireRepo? = null
    /**
     * True only when the arguments carried a real config. It triggers refreshData in onCreateView
     * and the sideslip animation, and it suppresses detailMarKEvent and the onResume recommend
     * load.
     */
    private var isStartWorkDetail:Boolean = false
    /**
     * Read from WORK_DETAIL_START_PID and passed to getRecommendWorkDetail; it stays 0 for
     * directly started pages.
     */
    var recommendPid:Long = 0
    /**
     * Becomes true once mBackWorkLiveData removes this page. After that, later detail deliveries
     * no longer append another page to the pager.
     */
    private var prohibitRecommend = false

    lateinit var mWorkProject: WorkDetailProject
        private set

    /**
     * Assigned in onCreateView from the arguments. refreshData, updateCompanyPhotos and
     * getWorkConfig read it without an isInitialized check.
     */
    private lateinit var workConfig: WorkDetailConfig
    /** 是否开启了GPS定位 */
    private val mIsOpenedGps: Boolean
        get() = XPermissionUtils.getInstance().isHaveGpsPermission(activity)

    /**
     * Returns 0 until onCreateView has read the config; after that it follows workConfig.mPid,
     * which the detail observer may overwrite.
     */
    val detailPid: Long
        get() = if (::workConfig.isInitialized) workConfig.mPid else 0L

    /**
     * Returns null before the view is created or after it is destroyed, so callers must handle a
     * missing screenshot area.
     */
    fun getScreenshotView(): View? {
        return view?.findViewById(R.id.ll_share_screenshot)
    }

    /**
     * Null-safe view of mWorkDetailRepo for callers outside this class and for code that may run
     * before the first load.
     */
    val workDetailRepo: WorkDetailRepo?
        get() = if (::mWorkDetailRepo.isInitialized) mWorkDetailRepo else null

    val workProject: WorkDetailProject?
        get() = if (::mWorkProject.isInitialized) mWorkProject else null

    /** 展示工作详情 */
    fun showWorkDetail() {
        // The flag must be set before loadData so that a later detail delivery also binds the
        // page. loadData itself returns early if no repo has arrived yet.
        isUserVisible = true
        loadData()
    }

    /** ------------------------------ external api ------------------------------ */
    fun refreshData() {
        // A pageType of 0 or below is sent as null and a blank subjectId as null. For example,
        // pageType 0 with subjectId "" sends null for both. The response arrives through
        // mWorkInfoLiveData.
        val pageType = if (workConfig.pageType > 0) workConfig.pageType else null
        val subjectId: String? =
            if ((!TextUtils.isEmpty(workConfig.subjectId))) workConfig.subjectId else null
        // The fifth argument is always false here; every refresh path in this class funnels
        // through this single call.
        mViewModel.getJobDetailInfo(
            workConfig.mPid,
            workConfig.mProCityCode,
            workConfig.mProAddress,
            workConfig.mProWorkType,
            false,
            workConfig.aiCallFree,
            pageType,
            subjectId
        )
    }


    /*************************************** private ****************************************/

    private fun loadRecommendData() {
        // The second argument is true when the host's detail-animation overlay is not VISIBLE, so
        // the view model knows whether that overlay is showing.
        val flDetailAnim: FrameLayout = activityContext.mViewBinding.flDetailAnim
        mViewModel.getRecommendWorkDetail(
            recommendPid,
            flDetailAnim.visibility != View.VISIBLE
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registers the base class's UI observers for the view model before this fragment's own
        // subscriptions in subscribeData.
        subscribeUI(mViewModel)

        // MapView needs its lifecycle forwarded by hand. onCreate here is matched by onResume,
        // onPause, onSaveInstanceState and onDestroyView further down.
        mViewBinding.mvDetailMap.onCreate(savedInstanceState)
        // Observers use the fragment itself as owner, not the view lifecycle owner, so they stay
        // registered from onCreate until the fragment is destroyed.
        subscribeData()
        initView()
        // Only runs when an activity is attached; the view model decides whether to show the
        // add-group prompt.
        activity?.let { mViewModel.showAddGroup(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Requires the arguments to hold a WorkDetailConfig. newWorkDetailFragment puts one
        // whenever config is non-null or pid is non-zero.
        if (arguments != null) {
            workConfig = arguments?.getSerializable(WORK_DETAIL_CONFIG) as WorkDetailConfig
            isStartWorkDetail = arguments?.getBoolean(WORK_DETAIL_START, false) ?: false
            recommendPid = arguments?.getLong(WORK_DETAIL_START_PID, 0L) ?: 0

        }

        // A directly started page requests its detail as soon as its view is created, while a
        // recommended page defers loading to onResume.
        if (isStartWorkDetail) {
            refreshData()
        }
        return mViewBinding.root
    }



    /**
     * Permission callbacks required by BasicUiFragment; this page takes no action in any of them.
     */
    override fun composePermissionsNeverAsk() {

    }

    override fun composePermissionsNotGranted(
        firstDenyNoAsk: List<String>?,
        foreverDenyNoAsk: List<String>?,
        allGranted: List<String>?
    ) {
    }

    override fun composePermissionsGranted(grantedPermission: List<String>?) {
    }

    companion object {


        /**
         * Argument keys. newWorkDetailFragment writes the same values as string literals rather
         * than through these constants, so both must change together.
         */
        const val WORK_DETAIL_CONFIG = "WORK_DETAIL_CONFIG"
        const val WORK_DETAIL_START_PID = "WORK_DETAIL_START_PID"
        const val WORK_DETAIL_START = "WORK_DETAIL_START"

        /**
         * loadData and the expand and collapse listeners use the literal values 15 and 100 instead
         * of these constants; a change to one needs the same change in the other.
         */
        const val RECRUIT_DESCRIPTION_COLLAPSED_MAX_LINE = 15
        const val RECRUIT_DESCRIPTION_EXPAND_MAX_LINE = 100

        /**
         * @param config 页面启动所需的参数
         */
        fun newWorkDetailFragment(config: WorkDetailConfig? = null, pid: Long = 0): WorkDetailFragment {
            // When config is non-null, the page is marked as a direct start. When pid is non-zero,
            // the config is replaced by an empty WorkDetailConfig and the page becomes a recommend
            // page for that pid. If both are given, the pid branch wins because it runs second.
            val workDetailFragment = WorkDetailFragment()
            val extra = Bundle()
            if (config != null) {
                extra.putSerializable("WORK_DETAIL_CONFIG", config)
                extra.putBoolean("WORK_DETAIL_START", true)
            }
            if (pid != 0L) {
                extra.putSerializable("WORK_DETAIL_CONFIG", WorkDetailConfig())
                extra.putLong("WORK_DETAIL_START_PID", pid)
                extra.putBoolean("WORK_DETAIL_START", false)
            }
            workDetailFragment.arguments = extra
            return workDetailFragment
        }
    }

    private fun initView() {
        // Expand: swaps the expand button for the collapse button, lifts the line limit to 100 and
        // asks the host pager to remeasure this page.
        mViewBinding.tvDetailContentAn.setOnClickListener {
            mViewBinding.tvDetailContentAn.visibility = View.GONE
            mViewBinding.tvDetailContentAway.visibility = View.VISIBLE
            mViewBinding.tvDetailContent.maxLines = 100
            updateParentViewHeight(true)
        }

        // Collapse: restores the 15-line limit used by loadData and remeasures the pager.
        mViewBinding.tvDetailContentAway.setOnClickListener {
            mViewBinding.tvDetailContentAn.visibility = View.VISIBLE
            mViewBinding.tvDetailContentAway.visibility = View.GONE
            mViewBinding.tvDetailContent.maxLines = 15
            updateParentViewHeight(true)
        }

        // The dialog choice depends on the current user's verification state from UserManager, not
        // on the posting's publisher.
        mViewBinding.imgIsVerified.setOnClickListener {
            if (UserManager.isVerified()) {
                // activityContext must be an Activity here, or the cast throws.
                DialogCertified.showDialog(activityContext as Activity)
            } else {
                CompanyAuthDescriptionDialog(activityContext as Context).show()
            }
        }

        // Reads mWorkDetailRepo without an initialization check. The result arrives through
        // mCompanyJobList, which shows the dialog only when the list is non-empty.
        mViewBinding.tvDetailBossBg.setOnClickListener {
            mWorkDetailRepo.publish_user?.apply {
                company_info?.let { mViewModel.getCompanyJobList(it.id) }
            }
        }

        // Triple tap on the title copies the pid during inner inspection
        if (activityContext.isInnerInspection) {
            mViewBinding.tvDetailTitle.setOnClickListener(object : OnMultiClickListener(600, 3) {
                override fun onMultiClick(v: View) {
                    // The copied pid is the host activity's mPid, not this page's workConfig pid.
                    if (activityContext.mPid != 0L) {
                        JgjCommonToast.instance().showShortToast(activityContext, "${activityContext.mPid}", 0)
                        val clipboard = activityContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText(null, "${activityContext.mPid}"))
                    }
                }
            })
        }

        // The enterprise entry passes 2 to the verification page and reports seat 36. Both
        // real-name entries below pass 1 and report the same title and seat 35.
        mViewBinding.llVerificationEnterpriseSmall.setOnClickListener {
            CommonH5NavigationUtil.jumpToVerificationCheckPage(2, "/recruit/info/detail")
            markRealTime("企业资质核验", 36)
        }

        mViewBinding.llVerificationRealNameLarge.setOnClickListener {
            CommonH5NavigationUtil.jumpToVerificationCheckPage(1, "/recruit/info/detail")
            markRealTime("实名核验", 35)
        }

        mViewBinding.llVerificationRealNameSmall.setOnClickListener {
            CommonH5NavigationUtil.jumpToVerificationCheckPage(1, "/recruit/info/detail")
            markRealTime("实名核验", 35)
        }

        // Stores the tapped inquiry item so onContactResult can send it once the chat contact
        // succeeds. The lambda returns false to the list widget.
        mViewBinding.workInquireIssue.setItemClickListener { item, _, _ ->
            mWorkDetailInquireRepo = item
            mContactHelper.contactParams(
                ContactCategoryEnum.RECRUITMENT,
                ContactTypeEnum.CHAT,
                ContactConfigParamsBean().apply {
                    // A missing project gives pid 0, and a uid that is not numeric becomes 0
                    // through toLongOrNull.
                    pid = workProject?.pid ?: 0L
                    uid = workProject?.uid?.toLongOrNull() ?: 0L
                    contacted = workProject?.is_contact() == 1
                    rechargeDialogTitle = "您的开工豆余额已不足，充值后更快找到工作"
                    autoCreateChat = false
                    // With a host pageType of 0, pub_type "0" gives scene 0 and any other pub_type
                    // gives 2; a non-zero pageType is used as is. For example, pageType 0 with
                    // pub_type "1" gives scene 2.
                    scene = if (activityContext.pageType == 0) if (workProject?.pub_type == "0") 0 else 2 else activityContext.pageType
                    markParams = ContactConfigParamsBean.MarkParams(workProject?.info_tag_list, workProject?.stick_info?.stick_status == 1, workDetailRepo?.features).apply {
                        trigger = "发起聊天"
                    }
                }
            ).process()
            false
        }
        // Other kits route straight through onKitsClickListener, without the popup check or the
        // click event used for the middle kits.
        mViewBinding.rvKitsOther.setOnItemClickListener { onKitsClickListener(it) }
        mViewBinding.rvDetailKits.setOnItemClickListener {
            AppMarKEventUtil.initialize().kitsWorkDetail("click_menu", it.name, it.identify, it.id)
            // An is_popup value of 1 shows the copy-and-open-WeChat dialog instead of following
            // the kit's jump config.
            if (it.is_popup() == 1) {
                showCopyOpenWechatDialog()
            } else {
                onKitsClickListener(it)
            }
        }

        mViewBinding.clCompanyPhotos.setOnClickListener {
            CommonH5NavigationUtil.jumpToEnterpriseHome()
        }

        mViewBinding.tvOpenLocationTips.setOnClickListener { openLocation() }

        // The first branch repeats the MASS condition of showMineWorkBtn without the online check.
        // When mass_bomb status is 0 but that condition fails, the tap does nothing; any other
        // mass_bomb status opens the group-send chat page with the pid as an Int.
        mViewBinding.cardMass.setOnClickListener {
            MeerkatElder.onEvent("click_button") { }
            when {
                (mWorkProject.status in setOf(1, 3)) && mWorkProject.is_expired() != 1 && mWorkProject.is_full_tag() == 1 && mWorkDetailRepo.mass_bomb?.status == 0 -> {
                    CommonH5NavigationUtil.jumpToGroupBombPage(mWorkProject.pid.toInt())
                }

                mWorkDetailRepo.mass_bomb?.status == 0 -> {

                }

                else -> {
                    ARouter.getInstance().build("/message/chat/group_bomb").withInt("bean_object", mWorkProject.pid.toInt()).navigation()
                }
            }
        }

        mViewBinding.cardSticky.setOnClickListener {
            MeerkatElder.onEvent("click_button") { }
            onStickyClick()
        }

        // 延长招聘点击事件
        mViewBinding.llExtendRecruit.setOnClickListener {
            WorkExtendedRecruitmentUtil.handleExtendedRecruitment(
                activityContext as Context,
                mWorkProject.pid,
                mWorkProject.pub_type ?: "",
                mWorkProject.tags?.filter { it.type == 0 }?.map { it.id.toString() },
                mWorkProject.enterprise_id
            ) { refreshData() }
        }
    }


    /**
     * 作业工具点击
     * */
    private fun onKitsClickListener(jobTrickBean: JobTrickBean) {
        //解析jump_config，按3种方式跳转
        if (!jobTrickBean.jump_config?.android_url.isNullOrEmpty()) {
            //arouter路由跳转
            if ("/subscribe/job/list" == jobTrickBean.jump_config?.android_url) {
                //订阅服务
                mViewModel.getSubscribeDetail()
            } else {
                // An ARouter route that fails to build or navigate is caught and only printed, so
                // a bad kit URL does not crash the page.
                try {
                    ARouter.getInstance().build(jobTrickBean.jump_config?.android_url).navigation()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        } else if (!jobTrickBean.jump_config?.android_path.isNullOrEmpty()) {
            // The mini program launch is skipped silently when no IWorkDetailService provider is
            // registered.
            val serviceProvider = ServiceHelper.getServiceProvider(IWorkDetailService::class.java)
            //小程序路由跳转
            if (serviceProvider != null) {
                // The non-null assertion holds because this branch is reached only when
                // android_path is non-empty.
                val jsonData = Gson().toJson(
                    MiniProgramBean(
                        jobTrickBean.jump_config?.android_appid,
                        jobTrickBean.jump_config?.android_path!!
                    )
                )
                serviceProvider.startMiniProgram(jsonData)
            }

        } else if (!(jobTrickBean.jump_config?.h5_url.isNullOrEmpty())) {
            //H5路由跳转
            jobTrickBean.jump_config?.h5_url?.let { jumpH5Page(it) }

        }
    }

    /**
     * 自定义的作业工具跳转H5
     * @param url 跳转【作业工具】的地址
     *
     * */
    private fun jumpH5Page(url: String) {
        var h5Url = url
        // A URL containing "http" anywhere is used unchanged; anything else is treated as a path
        // and appended to a fixed H5 host. For example, "tools/a" becomes the host followed by
        // "/tools/a".
        h5Url = if (h5Url.contains("http") || h5Url.contains("https")) {
            h5Url
        } else {
            //不包含才拼接使用
            "https://h5.app-host.example/$h5Url"

        }
        val h5ParamsBean = H5ParamsBean(h5Url)
        H5Helper.openH5Page(activity, h5ParamsBean)
    }


    /**
     * 点击对应按钮 埋点
     * @param blockEnName 代码块英文名称
     * @param blockSeat 代码块列表 索引值
     *
     * */
    private fun markRealTime(blockEnName: String, blockSeat: Int) {
        // Sends a real-time click_button event for the fixed page "/recruit/info/detail" and block
        // "main". The user id string is converted to an integer through
        // AppMarKEventUtil.stringToInteger.
        val meerkatMap = MeerkatMap()
        meerkatMap.append("page", "/recruit/info/detail")
        meerkatMap.append("title", blockEnName)
        meerkatMap.append("seat", blockSeat)
        meerkatMap.append("block", "main")
        meerkatMap.append(
            "user_id",
            AppMarKEventUtil.stringToInteger(Meerkat.getAppInfo().userId)
        )
        Meerkat.onEventRealtime("click_button", meerkatMap)
    }

    /**
     * Observes the view model's live data and updates the UI and the host activity's pager.
     */
    private fun subscribeData() {
        mViewModel.mWorkInfoLiveData.observe(this) {
            try {
                // An empty response leaves the repo unset, so loadData and the lateinit readers
                // stay inert, and it only remeasures the pager.
                if (it?.project == null || it == null) {
                    updateParentViewHeight(false)
                    return@observe
                }
                mWorkDetailRepo = it
                mWorkProject = it.project
                // Records the view event only for recommend pages, because detailMarKEvent checks
                // isStartWorkDetail itself.
                detailMarKEvent()
                if (isUserVisible) {
                    // On the last page, append a further detail page for the same project
                    if (activityContext.mViewBinding.vpWorkDetail.currentItem == activityContext.workList.size - 1) {
                        if (!prohibitRecommend) {
                            // The new page gets this project's pid as its recommendPid and loads
                            // its own content through getRecommendWorkDetail in onResume.
                            val fragment = newWorkDetailFragment(pid = mWorkProject.pid)
                            workConfig.mPid = mWorkProject.pid
                            if (mWorkProject.city != null) {
                                // Prefer the county code, then the city code, then the province code
                                workConfig.mProCityCode =
                                    if (mWorkProject.city?.county_no.isNullOrEmpty()) {
                                        if (mWorkProject.city?.city_no.isNullOrEmpty()) {
                                            mWorkProject.city?.province_no ?: ""
                                        } else {
                                            mWorkProject.city?.city_no ?: ""
                                        }
                                    } else {
                                        mWorkProject.city?.county_no ?: ""
                                    }
                            }
                            // workList and workPidList must stay index-aligned, because
                            // mBackWorkLiveData removes the same index from both.
                            activityContext.workList.add(fragment)

                            activityContext.workPidList.add(mWorkProject.pid)
                            activityContext.mViewBinding.vpWorkDetail.adapter?.notifyDataSetChanged()
                        }
                    }
                    // Binding happens only here and in showWorkDetail, so a page that is not yet
                    // visible keeps its data but shows no content.
                    loadData()
                    if (isStartWorkDetail) {
                        activityContext.loadSideslipAnim(true)
                    }

                    // Shows the evaluate dialog at most once per config: the flag is cleared
                    // before the dialog is shown. It also requires the host overlay to be hidden
                    // and this project to be the one the activity opened with.
                    if (workConfig.isShowEvaluateDialog && !activityContext.mViewBinding.flDetailAnim.isVisible && it.project.pid == activityContext.fromInitPid) {
                        workConfig.isShowEvaluateDialog = false
                        showEvaluateDialog()
                    }
                }
                // The flag is true only when both uids are non-empty and equal and is_collect is
                // 0. The pid is narrowed to an Int for the tracker.
                tracker.setPid(
                    it.project.pid.toInt(),
                    mWorkDetailRepo.publish_user?.uid?.isNotEmpty() == true && mWorkDetailRepo.my_info?.uid?.isNotEmpty() == true && mWorkDetailRepo.publish_user?.uid == mWorkDetailRepo.my_info?.uid && mWorkProject.is_collect == 0
                )
                initSesameStrengthLabelsView(it.project.zhimaEpLabels)
                // Set only after every binding step above has completed without an
                // IllegalStateException; nothing in this class resets it.
                isDetailDataLoaded = true

            } catch (e: IllegalStateException) {
                // requireActivity and requireContext throw IllegalStateException when the fragment
                // is detached, and such errors are caught here. Other exception types still
                // propagate.
                e.printStackTrace()
            }
        }
        mViewModel.mCompanyJobList.observe(this) {
            if (!it.list.isNullOrEmpty()) {
                CompanyRecruitListDialog.Builder(requireActivity())
                    .setCompanyInfo(mWorkDetailRepo.publish_user?.company_info).setDataList(it.list)
                    .build().show()
            }
        }
        mViewModel.mBackWorkLiveData.observe(this) {
            // Moves the pager back one page before removing the current index from both host
            // lists. For example, on item 3 of 4 the pager moves to 2 and index 3 is removed.
            val currentItem = activityContext.mViewBinding.vpWorkDetail.currentItem
            // Stops this page from appending further recommend pages after it has stepped back.
            prohibitRecommend = true
            activityContext.mViewBinding.vpWorkDetail.currentItem =
                currentItem - 1
            activityContext.workList.removeAt(currentItem)
            activityContext.workPidList.removeAt(currentItem)
            activityContext.mViewBinding.vpWorkDetail.adapter?.notifyDataSetChanged()
        }
        mViewModel.showToastLiveData.observe(this) {
            if (it != null) {
                activityContext.showShortToast(it, -2)
            }
        }
        mViewModel.mWorkTypesLiveData.observe(this) {
            if (it.second != null) {
                val second = it.second
                val first = it.first
                // Builds a one-city list from the tag view's city, which ends up empty when either
                // its code or its name is empty.
                val list = arrayListOf(
                    CityDataBean(
                        city_code = mViewBinding.rvDetailTags.cityCode,
                        city_name = mViewBinding.rvDetailTags.cityName
                    )
                ).filter { it.code.isNotEmpty() && it.name.isNotEmpty() }
                SearchWorkActivity.start(second, first, list, it.second)
            } else {
                // A null second value means the work type lookup failed, so only the failure toast
                // is shown.
                JgjCommonToast.instance().showShortToast(activityContext, "获取工种信息失败", -2)
            }
        }
        mViewModel.inquireListLiveData.observe(this) {
            mViewBinding.workInquireIssue.setData(it)
            // The inquiry list changes the page height, so the host pager is asked to remeasure.
            updateParentViewHeight()
        }
        mViewModel.mCompanyInfoLiveData.observe(this) {
            val msg =
                mViewModel.getEnterpriseInfoText(
                    it.first,
                    it.second,
                    mWorkDetailRepo.publish_user?.company_info?.humanNum
                )
            mViewBinding.tvDetailBossEnterpriseInfo.text = msg
            // An empty enterprise info text hides the row instead of leaving a blank line.
            mViewBinding.tvDetailBossEnterpriseInfo.isVisible = msg.isNotEmpty()
        }
        // Fired after a successful APPLY contact, when getMyResumeDetail returns. It turns the
        // resume's expectations into filter strings for the chat recommend list.
        mViewModel.mMyResumeDetail.observe(this) { workerDetailBean ->
            if (workerDetailBean == null) return@observe

            val cityCode =
                workerDetailBean.readExpectCities()?.mapNotNull { it.readCode()?.takeIf { it.isNotBlank() } }
                    ?.joinToString(separator = ",")

            // Full-time ids come first, then part-time ids, with null and 0 ids dropped. For
            // example, ids 12, 0 and 7 give "12,7".
            val workTypeCode =
                (workerDetailBean.readExpectFullTime() + workerDetailBean.readExpectPartTime())
                    .mapNotNull {
                        val id = it.readId()
                        if (id != null && id != 0L) id else null
                    }.joinToString(
                        separator = ","
                    )

            // Both callbacks are empty, so the list utility's result is not handled on this page.
            ChatRecommendListUtil.getChatRecommendWorkList(
                activityContext,
                cityCode,
                workTypeCode,
                null,
                true,
                {},
                {}
            )
        }

        mViewModel.mStickyLiveData.observe(this) {
            // Only results 2, 3 and 6 show a toast, but every result reloads the detail so the
            // sticky card reflects the new status.
            if (it == 2) {
                activity?.showShortToast("取消置顶成功！", 1)
            } else if (it == 3) {
                activity?.showShortToast("置顶成功！", 1)
            } else if (it == 6) {
                activity?.showShortToast("预约置顶已取消", 1)
            }
            refreshData()
        }
    }

    private fun detailMarKEvent() {
        // Skipped for directly started pages. The last argument joins the current millisecond time
        // and the user id into one string.
        if (!isStartWorkDetail) {
            AppMarKEventUtil.initialize().clickRecruitmentInfoInstant(
                "/recruit/info/detail",
                mWorkProject.pid.toInt(),
                null,
                0,
                null,
                mWorkProject.stick_info?.stick_status == 1,
                mWorkDetailRepo.features,
                0,
                null,
                0L,
                (mWorkProject.pub_type != "0"),
                mWorkProject.title_id,
                System.currentTimeMillis().toString() + UserManager.getUserId()
            )
        }
    }

    @SuppressLint("SetTextI18n")
    private fun loadData() {
        // Returns until the first detail response has set the repo, so calls from showWorkDetail
        // before data arrives are no-ops.
        if (!this::mWorkDetailRepo.isInitialized) return
        if (isStartWorkDetail) {
            // Copies the project's free-call tag back to the host only when this page was started
            // directly and the value differs.
            if (activityContext.freeCallTagFromFindWork != mWorkProject.free_call_tag) {
                activityContext.freeCallTagFromFindWork = mWorkProject.free_call_tag
            }
        }
        // Recomputed on every bind so the host's contact code follows the currently shown project.
        activityContext.mFreeCodeForContact = mWorkDetailBottomBtnsWrapper.getFreeCodeForContact(mWorkProject)

        mViewBinding.tvDetailTitle.text = mWorkProject.pro_title
        activityContext.mViewBinding.tvJobTitle.text = mWorkProject.pro_title
        mViewBinding.tvDetailContent.text = mViewModel.getProDesc(mWorkProject.pro_description)
        // Text longer than 15 lines is clipped to 15 and the expand button is shown; shorter text
        // hides it.
        if (mViewBinding.tvDetailContent.lineCount > 15) {
            mViewBinding.tvDetailContentAn.visibility = View.VISIBLE
            mViewBinding.tvDetailContentAway.visibility = View.GONE
            mViewBinding.tvDetailContent.maxLines = 15
        } else {
            mViewBinding.tvDetailContentAn.visibility = View.GONE
        }
        // Both salary views start hidden, so a project without a type-3 tag shows no salary.
        mViewBinding.tvDetailSalary.visibility = View.GONE
        mViewBinding.tvDetailSalaryMoney.visibility = View.GONE
        val tags = mWorkProject.tags ?: emptyList()

        // Uses the last tag of type 3. When its name contains "面议", the name is shown alone;
        // otherwise the note is shown as the amount and the unit as the label.
        val property = tags.lastOrNull { it.type == 3 }
        if(property != null){
            mViewBinding.tvDetailSalary.visibility = View.VISIBLE
            if (property.name.contains("面议")) {
                mViewBinding.tvDetailSalary.text = property.name
            } else {
                try {
                    // Two equal numeric parts collapse to one value. For example, "200-200" shows
                    // "200", while "200-300" and "200" show the note unchanged.
                    val salary = property.note.split("-").let {
                        if (it.size == 2 && it.all { part -> part.isNumber() } && it[0] == it[1]) {
                            it.first()
                        } else {
                            property.note
                        }
                    }
                    mViewBinding.tvDetailSalaryMoney.text = salary
                } catch (e: Exception) {
                    mViewBinding.tvDetailSalaryMoney.text = property.note
                }
                mViewBinding.tvDetailSalary.text = property.unit
                mViewBinding.tvDetailSalaryMoney.visibility = View.VISIBLE
            }
        }

        WorkUtil.setHeadImage(activityContext, mViewBinding.ivDetailUserHeads, mWorkDetailRepo.publish_user?.head_pic)
        // Hidden before the publisher block, so the divider check below finds tvUserPhone GONE
        // within this method.
        mViewBinding.tvUserPhone.visibility = View.GONE

        mWorkDetailRepo.publish_user?.let { ownerInfo ->
            mViewBinding.tvDetailUserName.text = ownerInfo.show_name ?: "先生"
            mViewBinding.tvDetailUserName.setEllipsizeEnd(3)

            WorkUtil.setOnlineStatus(mViewBinding.tvOwnerPresence, ownerInfo.liveness)
            // A job longer than 8 characters is cut to its first 8 characters followed by "...".
            // For example, a 10-character job shows 8 characters plus the dots.
            mViewBinding.tvPosition.text = if ((ownerInfo.job?.length ?: 0) > 8){
                "${ownerInfo.job?.take(8)}..."
            }else{
                ownerInfo.job
            }
            mViewBinding.tvPosition.visibility = if(ownerInfo.job.isNullOrBlank()) View.GONE else View.VISIBLE
            mViewBinding.vDividerPosition.visibility = if(mViewBinding.tvPosition.isVisible && mViewBinding.tvUserPhone.isVisible) View.VISIBLE else View.GONE
        } ?: run {
            mViewBinding.tvOwnerPresence.visibility = View.GONE
            mViewBinding.tvPosition.visibility = View.GONE
            mViewBinding.vDividerPosition.visibility = View.GONE
        }
        mViewBinding.imgIsVerified.visibility = if(mWorkDetailRepo.publish_user?.is_verified==1) View.VISIBLE else View.GONE
        //企业信息
        val hasCompanyInfo = setOf(1,4).contains(mWorkDetailRepo.publish_user?.company_user_status) && mWorkDetailRepo.publish_user?.company_info!=null
        if (setOf(1,4).contains(mWorkDetailRepo.publish_user?.company_user_status)){
            mWorkDetailRepo.publish_user?.company_info?.let { companyInfo ->
                if (companyInfo.job_count>0) {
                    mViewBinding.tvDetailBossBg.visibility = View.VISIBLE
                    mViewBinding.tvDetailBossEnterprise.text = companyInfo.name
                    mViewModel.getEnterpriseInfo(companyInfo)
                    val companyJobNumberPart1 = "已发布${companyInfo.job_count}条招工信息"
                    mViewBinding.tvDetailWorkNumber.text = SpanTextHelper().appendText(companyJobNumberPart1)
                        .linkClick("${companyInfo.job_count}条", ContextCompat.getColor(activityContext, R.color.scaffold_other_47)).build()
                }
                mViewBinding.ivCompanyIcon.loadCompanyLogo(companyInfo.logo)
            } ?: run {
                mViewBinding.ivCompanyIcon.loadCompanyLogo(R.drawable.common_ic_company_icon_default)
            }
        } else {
            mViewBinding.ivCompanyIcon.loadCompanyLogo(R.drawable.common_ic_company_icon_default)
        }
        //控制展示实名认证标识，但是开关可能不开，所以需要判断开关
        if (SetupConfigManager.jobDetailVerifySwitch) {
            if (mViewBinding.imgIsVerified.isVisible || hasCompanyInfo) {
                if (hasCompanyInfo) { // 如果有企业信息，展示企业认证
                    mViewBinding.llVerificationRealNameSmall.visibility = View.VISIBLE
                    mViewBinding.llVerificationEnterpriseSmall.visibility = View.VISIBLE
                } else { // 默认展示实名认证
                    mViewBinding.llVerificationRealNameLarge.visibility = View.VISIBLE
                }
            }
        }

        mViewBinding.llDetailKits.visibility = View.GONE
        val companyPhotos = mWorkDetailRepo.publish_user?.company_info?.companyPhotos
        // Self means the viewer published this posting. It decides the host menus, which builder
        // runs and where company photos appear.
        val isSelf = mWorkDetailRepo.isSelf()
        activityContext.isUserSelfRecruit = isSelf
        activityContext.mViewBinding.llDetailSelfMenus.visibility = if (isSelf) View.VISIBLE else View.GONE
        activityContext.mViewBinding.llDetailOtherMenus.visibility = if (isSelf) View.GONE else View.VISIBLE
        //初始化页面，自己发布的招工和别人发布的招工
        if (isSelf){
            //初始化自己发布的招工
            activityContext.isShowRightSideslipAnim = true
            activityContext.isShowLeftSideslipAnim = true
            // The pager is locked for the viewer's own postings, so swiping to other pages is
            // disabled.
            activityContext.mViewBinding.vpWorkDetail.isUserInputEnabled =
                false
            if (mWorkProject.pub_type == "0") {
                buildMineWork()
            } else {
                buildEnterpriseMineWork()
            }
            updateCompanyPhotos(companyPhotos, true)
            activityContext.loadUserWhoContactRecruitment()
            // Review tips are shown only for status 0, 5 or 6 on the viewer's own posting.
            activityContext.showReviewTips(setOf(0,5,6).contains(mWorkProject.status))
        }else{
            //初始化别人发布的招工
            if (mWorkProject.pub_type == "0") {
                buildOthersWork()
            } else {
                buildEnterpriseOthersWork()
            }
            updateCompanyPhotos(companyPhotos, false)
            activityContext.showReviewTips(false)
        }
        if (mWorkProject.tags.isNullOrEmpty()){
            mViewBinding.tvDetailWelfare.visibility = View.GONE
            mViewBinding.rvDetailTags.visibility = View.GONE
        }else {
            val tags = StringBuffer()

            // 支持tag一行展示
            // 计算标签的最大宽度=屏幕宽度-（左右边距24dp*2）
            val tagMaxWidth =
                DisplayUtils.getScreenWidth(activityContext) - DisplayUtils.dp2px(activityContext, 24 * 2)
            // 定义一个TextPaint类，用来模拟需要计算的文本
            val mWidthTextPaint = mViewBinding.tvDetailWelfare.paint
            // 设置字体大小，此处也可以设置其他的文字属性。
            mWidthTextPaint.textSize = mViewBinding.tvDetailWelfare.textSize
            // A tag is kept only if the accumulated text plus its name still fits. A later short
            // tag can still be kept after a longer one was skipped. The separator spaces count
            // toward the width, and the final text is trimmed.
            add(
                Observable.fromIterable(mWorkProject.tags)
                    .filter { tag -> tag.name.isNotBlank() }
                    .filter { tag ->
                        // 追加后不超过最大宽度的标签才展示
                        (mWidthTextPaint.measureText("$tags${tag.name}") <= tagMaxWidth).also {
                            if (it) {
                                // 需要适当左/右留出间距
                                val centerBlankSpace = "    "
                                tags.append(tag.name).append(centerBlankSpace)
                            }
                        }
                    }
                    .toList()
                    .subscribe { _ ->
                        mViewBinding.tvDetailWelfare.text = tags.toString().trim()
                    }
            )
        }
        // The location row and the open-location tip are mutually exclusive and follow the GPS
        // permission state.
        mViewBinding.llLocationInfo.visibility = if (mIsOpenedGps) View.VISIBLE else View.GONE
        mViewBinding.tvOpenLocationTips.visibility = if (mIsOpenedGps) View.GONE else View.VISIBLE
        mViewBinding.tvDetailCity.visibility = View.VISIBLE
        val showAddressForNewFindWork = WorkListUtil.getShowAddressForNewFindWork(mWorkProject)
        // Falls back to pro_address when the formatted address is null or blank.
        mViewBinding.tvDetailCity.text = if (showAddressForNewFindWork.isNullOrBlank()) mWorkProject.pro_address else showAddressForNewFindWork
        // The map card needs a non-empty address and a location, and it is hidden for notice_flag
        // 3 or 6.
        if (mWorkProject.address.isNotEmpty() && WorkListUtil.isHaveAddressAndLocation(mWorkProject) && !setOf(3,6).contains(mWorkProject.notice_flag)) {
            mViewBinding.clDetailMap.visibility = View.VISIBLE
            mViewBinding.workDetailCardAddress.text = mWorkProject.address
            mViewBinding.cvDetailAddress.visibility = View.VISIBLE
            mViewBinding.cvDetailMap.visibility = View.VISIBLE
            mViewBinding.ivLocalNoDistance.visibility = View.VISIBLE
            mViewBinding.tvLocalDistanceNum.visibility = View.GONE

            val commonLocation = CommonLocationInfoUtil.getLocationInfoFromGps()
            // Distance is shown only to viewers other than the publisher, with GPS permission and
            // a positive device latitude and longitude. Index 1 of pro_location is read as
            // latitude and index 0 as longitude.
            if (mWorkDetailRepo.publish_user?.uid != mWorkDetailRepo.my_info?.uid && mIsOpenedGps && commonLocation.latitude > 0.0 && commonLocation.longitude > 0.0) {
                //当前用户与招工创建者不是同一个人，并且开启了定位功能，才显示距离
                val distanceStr = calculateDistance(
                    mWorkProject.pro_location?.get(1) ?: 0.0, mWorkProject.pro_location?.get(0) ?: 0.0,
                    commonLocation.latitude, commonLocation.longitude,
                )
                // An empty result, which calculateDistance returns on error, keeps the no-distance
                // icon visible.
                if (distanceStr.isNotEmpty()) {
                    mViewBinding.ivLocalNoDistance.visibility = View.GONE
                    mViewBinding.tvLocalDistanceNum.visibility = View.VISIBLE
                    mViewBinding.tvLocalDistanceNum.text = distanceStr
                }
            }
            initMap()
        } else {
            mViewBinding.clDetailMap.visibility = View.GONE
        }

        //高薪标识
        mViewBinding.ivHighSalary.visibility = if(mWorkProject.high_salary==1) View.VISIBLE else View.GONE

        // The host binds its own views after this page's publisher and self state have been set,
        // because loadData writes host fields such as isUserSelfRecruit first.
        activityContext.loadData()
        mViewBinding.workRemainderTimeTop.setData(mWorkDetailRepo)
        activityContext.mViewBinding.workRemainderTimeBottom.setData(mWorkDetailRepo)


        // Tag types 15 to 18 feed four rows: a date range, a time range, workday names and shift
        // names. Each row is hidden when its value is empty or blank.
        val timeTypes = setOf(15, 16, 17, 18)
        val timeTagList = mWorkProject.tags?.filter { it.type in timeTypes } ?: emptyList()
        if (timeTagList.isNotEmpty()) {
            val workDate = parseTagDatetime(timeTagList.firstOrNull { it.type == 15 })
            mViewBinding.tvWorkDatePartTime.text = "工作日期: $workDate"
            // When no type-15 tag exists, the text shows a null placeholder, but the row is
            // hidden.
            mViewBinding.tvWorkDatePartTime.visibility = if (workDate.isNullOrEmpty()) View.GONE else View.VISIBLE
            val workTime = parseTagDatetime(timeTagList.firstOrNull { it.type == 16 })
            mViewBinding.tvWorkTimePartTime.text = "工作时间: $workTime"
            mViewBinding.tvWorkTimePartTime.visibility = if (workTime.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Multiple type-17 names are joined with "、". For example, names A and B show as
            // "A、B".
            val workday = timeTagList.filter { it.type == 17 }.joinToString("、") { it.name }
            mViewBinding.tvWorkdayPartTime.text = "工作时间段: $workday"
            mViewBinding.tvWorkdayPartTime.visibility = if (workday.isBlank()) View.GONE else View.VISIBLE
            val shiftPart = timeTagList.filter { it.type == 18 }.joinToString("、") { it.name }
            mViewBinding.tvShiftPartTime.text = "包含班次: $shiftPart"
            mViewBinding.tvShiftPartTime.visibility = if (shiftPart.isBlank()) View.GONE else View.VISIBLE
            mViewBinding.llTagsPartTime.visibility = View.VISIBLE
        } else {
            mViewBinding.llTagsPartTime.visibility = View.GONE
        }

        activityContext.adjustRefreshLayoutParams(isSelf)
        // The chat guide pop is shown only on other people's postings.
        if(!isSelf) activityContext.showGuideChatPopView(mWorkDetailRepo)


        // Keeps an 8dp gap under the name only when a row below it is visible.
        mViewBinding.tvDetailUserName.updateLayoutParams<ViewGroup.LayoutParams> {
            (this as? ViewGroup.MarginLayoutParams)?.let { params ->
                val hasVisibleView = listOf(
                    mViewBinding.tvPosition,
                    mViewBinding.vDividerPosition,
                    mViewBinding.tvUserPhone,
                    mViewBinding.imgIsVerified
                ).any { it.isVisible }

                params.bottomMargin = if (hasVisibleView) 8.dp else 0
            }
        }
        mViewBinding.imgIsVerified.updateLayoutParams<ViewGroup.LayoutParams> {
            (this as? ViewGroup.MarginLayoutParams)?.let { params ->
                params.marginStart = if (mViewBinding.tvPosition.isVisible) 4.dp else 0
            }
        }

    }

    /**
     * 更新公司照片：自己的招工在内容区展示照片列表，他人的招工在顶部展示轮播
     */
    private fun updateCompanyPhotos(photos: List<String>? = null, isSelf: Boolean = true) {
        // Also tells the host whether photos exist, which affects its scroll range. The "more"
        // label appears only for more than 3 photos.
        val isEmpty = photos.isNullOrEmpty()
        activityContext.existCompanyPhotos = !isEmpty
        mViewBinding.tvCompanyPhotosMore.visibility = if ((photos?.size ?: 0) > 3) View.VISIBLE else View.GONE
        // Own postings show the photo list in the content area and clear the top banner. Other
        // postings show the banner and clear the list.
        if (isSelf) {
            mViewBinding.viewCompanyPhotoBannerGap.visibility = View.GONE
            mViewBinding.clCompanyPhotos.visibility = if (!isEmpty) View.VISIBLE else View.GONE
            mViewBinding.viewCompanyPhotoBanner.initPhotos()
            mViewBinding.viewCompanyPhotos.initPhotos(PreviewCompanyPhotoParamsBean(photos = photos, isSelf = true))
            activityContext.updateTotalScrollRange()
        } else {
            val pageType = if (workConfig.pageType > 0) workConfig.pageType else null
            val bean = PreviewCompanyPhotoParamsBean(
                workConfig.mPid,
                workConfig.mProCityCode,
                workConfig.mProAddress,
                workConfig.mProWorkType,
                workConfig.aiCallFree,
                pageType,
                photos
            )
            mViewBinding.viewCompanyPhotoBannerGap.visibility = if (!isEmpty) View.VISIBLE else View.GONE
            mViewBinding.clCompanyPhotos.visibility = View.GONE
            // Banner taps open the photo preview with the same request parameters, so the preview
            // can reload this posting.
            mViewBinding.viewCompanyPhotoBanner.initPhotos(bean) { position ->
                CompanyPhotoPreviewLauncher(bean, this)(position)
            }
            mViewBinding.viewCompanyPhotos.initPhotos()
            activityContext.updateTotalScrollRange(!isEmpty)
        }
        (mViewBinding.llContentBody.layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
            params.topMargin = if (!isEmpty && !isSelf) 0
            else DisplayUtils.getStatusBarHeight(requireContext()) + DisplayUtils.dp2px(requireContext(), 44)
            mViewBinding.llContentBody.layoutParams = params
        }
    }

    /**
     * 申请定位权限，授权后开始定位并刷新数据
     */
    private fun openLocation() {
        // Asks for location permission. On grant, it starts GPS through the city location service,
        // if one is registered, and reloads the detail; a denial does nothing.
        val locationInfo = XPermissionUtils.getInstance().locationInfo
        XPermissionUtils.getInstance().getLoactionPermission(activity, locationInfo, object : PermissionResultListener {
            override fun GrantedPermission() {
                ServiceHelper.getServiceProvider(ICityLocationService::class.java)?.startGpsLocation()
                refreshData()
            }

            override fun DeniedPermission() {}
        })
    }

    /**
     * 解析标签中的时间段（秒级时间戳，以"-"分隔），失败时返回标签名
     */
    private fun parseTagDatetime(tag: WorkProperty?): String? {
        // Type 15 formats both second timestamps as yyyy.MM.dd in the device time zone.
        return if (tag?.type == 15) {
            val times = tag.note.split("-")
            // A note that does not split into exactly two parts, or does not parse as numbers,
            // falls back to the tag name.
            if (times.size == 2) {
                try {
                    val start = times[0].toLong() * 1000
                    val end = times[1].toLong() * 1000
                    val format = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
                    format.format(Date(start)) + "-" + format.format(Date(end))
                } catch (e: Exception) {
                    tag.name
                }
            } else {
                tag.name
            }
        } else if (tag?.type == 16) {
            val times = tag.note.split("-")
            if (times.size == 2) {
                try {
                    val start = times[0].toLong() * 1000
                    val end = times[1].toLong() * 1000
                    val startCalendar = Calendar.getInstance()
                    startCalendar.timeZone = TimeZone.getTimeZone("UTC")
                    startCalendar.timeInMillis = start
                    val endCalendar = Calendar.getInstance()
                    endCalendar.timeZone = TimeZone.getTimeZone("UTC")
                    endCalendar.timeInMillis = end
                    //结束时间不在同一天时显示"次日"
                    val sameDay = startCalendar.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR) &&
                            startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar.get(Calendar.DAY_OF_YEAR)
                    val nextDay = if (sameDay) "" else "次日"
                    val format = SimpleDateFormat("HH:mm", Locale.getDefault())
                    format.timeZone = TimeZone.getTimeZone("UTC")
                    format.format(Date(start)) + "-" + nextDay + format.format(Date(end))
                } catch (e: Exception) {
                    tag.name
                }
            } else {
                tag.name
            }
        } else {
            // Any other type, including a null tag, gives null, which the callers use to hide the
            // row.
            null
        }
    }

    /**
     * For the viewer's own personal posting, the cards are evaluated as online.
     */
    private fun buildMineWork() {
        mineWorkInit()
        showMineWorkBtn(true)
        showJobInfoStatus()
        activityContext.mineWorkBtnInit()
    }

    private fun buildOthersWork() {
        // For someone else's personal posting, the label image is shown only when is_full_tag is
        // 0.
        mViewBinding.ivDetailContact.setImageResource(R.drawable.work_icon_label_yzm)
        mViewBinding.ivDetailContact.visibility = if (mWorkProject.is_full_tag == 0) View.VISIBLE else View.GONE

        //显示电话
        activityContext.mViewBinding.clCallLayout.visibility = View.VISIBLE
        activityContext.mViewBinding.llBottomCall.visibility = View.VISIBLE
        // Must run before setBtnMiddleCallStatus, because that method copies text and tags from
        // the bottom buttons configured here.
        othersWorkInit()

        //判断是否是付费中间号
        setBtnMiddleCallStatus()
        applyUserWelfare()
        activityContext.loadWorkRecommend()
    }

    private fun buildEnterpriseMineWork() {
        mineWorkInit()
        // Enterprise postings pass the project's online state, which gates the online-only card
        // states in showMineWorkBtn.
        showMineWorkBtn(mWorkProject.is_online == 1)
        showJobInfoStatus()
        activityContext.enterpriseMineWorkBtnInit()
    }

    /**
     * Same order as buildOthersWork but without the label image or the phone layout reveal.
     */
    private fun buildEnterpriseOthersWork() {
        //初始化 Phone与联系人button
        othersWorkInit()
        //判断是否是付费中间号
        setBtnMiddleCallStatus()
        applyUserWelfare()
        activityContext.loadWorkRecommend()
    }

    private fun mineWorkInit() {
        //分享按钮显示
        activityContext.mViewBinding.tvDetailSelfShare.visibility = View.VISIBLE
        // Shows the audit rejection reason for the viewer's own posting.
        mViewBinding.tvFailAuditPhone.setUnPassText(mWorkProject.reason_content)
    }

    /**
     * 改变底部电话按钮背景
     */
    private fun changeClCallLayoutBackground() {
        // Lets the wrapper adjust the call layout background after the caller has set it.
        mWorkDetailBottomBtnsWrapper.changeClCallLayoutBackground(
            activityContext.mViewBinding.tvBottomCall,
            activityContext.mViewBinding.llBottomCall,
            activityContext.mViewBinding.clCallLayout,
            activityContext.mViewBinding.flBottomChat
        )
    }

    private fun hideUserWelfare() {
        mViewBinding.ivTopRecruitments.visibility = View.GONE
        activityContext.mViewBinding.ivCallDiscounts.visibility = View.GONE
        activityContext.mViewBinding.tvCallDiscountsContent.visibility = View.GONE
        activityContext.mViewBinding.tvDiscountsNextBut.visibility = View.GONE

        // The background depends on notice_flag 3 or 6. The isInitialized check lets this run
        // before any project is loaded.
        activityContext.mViewBinding.clCallLayout.background = if (this::mWorkProject.isInitialized && mWorkProject
                .notice_flag in setOf(3, 6)
        ) ContextCompat.getDrawable(activityContext, R.drawable.common_bg_bt_guide_positive) else ContextCompat.getDrawable(
            activityContext, R.drawable.work_detail_chat_btn_norm_bg
        )
        changeClCallLayoutBackground()
    }

    /**
     * 用户福利展示
     */
    private fun applyUserWelfare() {
        // Reset the click handler; only the expired-membership case sets a real one below
        activityContext.mViewBinding.ivCallDiscounts.setOnClickListener { }
        // Case one: a stick_status of 1 or 2 on a full posting shows the sticky label and stops.
        val isStick = mWorkProject.stick_status in 1..2
        if (isStick && mWorkProject.is_full_tag == 1) {
            mViewBinding.ivTopRecruitments.isVisible = true
            activityContext.mViewBinding.ivCallDiscounts.isVisible = true
            activityContext.mViewBinding.tvCallDiscountsContent.isVisible = true
            activityContext.mViewBinding.tvDiscountsNextBut.isVisible = false
            activityContext.mViewBinding.tvCallDiscountsContent.text =
                getString(R.string.work_detail_top_content)
            activityContext.mViewBinding.tvCallDiscountsContent.setLeftDrawable(
                ContextCompat.getDrawable(
                    activityContext,
                    R.drawable.work_label_jz
                )
            )
            changeClCallLayoutBackground()
            return
        }
        hideUserWelfare()
        // Case two: an equity with a non-empty list and an expireTime, in milliseconds, still in
        // the future shows the free-contact messages and stops.
        if (null != mWorkDetailRepo.economicalEquity && mWorkDetailRepo.economicalEquity?.list?.isNotEmpty() == true && (mWorkDetailRepo.economicalEquity?.expireTime
                ?: 0) > System.currentTimeMillis()
        ){
            activityContext.mViewBinding.tvCallDiscountsContent.isVisible = true
            activityContext.mViewBinding.ivCallDiscounts.isVisible = true
            activityContext.mViewBinding.tvDiscountsNextBut.isVisible = false
            // With 0 calls left today and 0 added, the message says beans will be spent. With 0
            // today and 2 added, it offers 2 more free contacts. With 3 today, it shows 3
            // remaining.
            if ((mWorkDetailRepo.economicalEquity?.surplusCallTimesToday ?: 0) == 0 && (mWorkDetailRepo.economicalEquity?.surplusCallTimesAdded ?: 0) == 0){
                activityContext.mViewBinding.tvCallDiscountsContent.text =
                    "您今日免费联系次数已用完，本次联系将会消耗开工豆"
            }else{
                if ((mWorkDetailRepo.economicalEquity?.surplusCallTimesToday ?: 0) == 0){
                    activityContext.mViewBinding.tvCallDiscountsContent.text =
                        "平台再送您${mWorkDetailRepo.economicalEquity?.surplusCallTimesAdded ?: 0}次免费联系信息权益"
                }else{
                    activityContext.mViewBinding.tvCallDiscountsContent.text =
                        "您今日还可免费联系${mWorkDetailRepo.economicalEquity?.surplusCallTimesToday ?: 0}次招工信息"
                }
            }
            activityContext.mViewBinding.tvCallDiscountsContent.setLeftDrawable(
                ContextCompat.getDrawable(
                    activityContext,
                    R.drawable.work_label_economical_equity
                )
            )
            activityContext.mViewBinding.clCallLayout.background=
                 if (::mWorkProject.isInitialized && (setOf(3,6).contains(mWorkProject.notice_flag)))  ContextCompat.getDrawable(
                    activityContext, R.drawable.common_bg_bt_guide_positive
                ) else ContextCompat.getDrawable(
                    activityContext, R.drawable.work_detail_chat_btn_norm_bg
                )
            changeClCallLayoutBackground()
            return
        }
        // Case three: an expired equity shows the membership prompt, but only when the remote
        // switch for this pub_type is on. Personal postings use the architecture switch and
        // enterprise postings use the enterprise switch.
        if (null != mWorkDetailRepo.economicalEquity && (mWorkDetailRepo.economicalEquity?.expireTime ?: 0) < System.currentTimeMillis()) {
            if ((SetupConfigManager.architectureDetailsOpenEconomical && mWorkProject.pub_type == "0") || (SetupConfigManager.enterpriseDetailsOpenEconomical && mWorkProject.pub_type != "0")){
                activityContext.mViewBinding.tvCallDiscountsContent.isVisible = true
                activityContext.mViewBinding.ivCallDiscounts.isVisible = true
                activityContext.mViewBinding.tvCallDiscountsContent.text =
                    "开通省钱会员，超级划算"
                activityContext.mViewBinding.tvCallDiscountsContent.setLeftDrawable(
                    ContextCompat.getDrawable(
                        activityContext,
                        R.drawable.work_label_economical_buy_tip
                    )
                )
                activityContext.mViewBinding.tvDiscountsNextBut.isVisible = true
                activityContext.mViewBinding.clCallLayout.background =
                    if (::mWorkProject.isInitialized && (setOf(3,6).contains(mWorkProject.notice_flag))) ContextCompat.getDrawable(
                        activityContext, R.drawable.common_bg_bt_guide_positive
                    ) else ContextCompat.getDrawable(
                        activityContext, R.drawable.work_detail_chat_btn_norm_bg
                    )
                // This is the only case that gives the discount icon a working click; the start of
                // this method resets it to a no-op.
                activityContext.mViewBinding.ivCallDiscounts.setOnClickListener {
                    CommonH5NavigationUtil.jumpToEconomicalPage()
                    AppMarKEventUtil.initialize()
                        .clickButton("/recruit/info/detail", 0, "开通会员", "main", 42)
                }
            }
        }
        changeClCallLayoutBackground()
    }

    private fun othersWorkInit() {
        activityContext.mViewBinding.ivDetailOtherShare.visibility = View.GONE
        // Sets the collect menu from the viewer's keep state for this posting.
        activityContext.setCollectMenuImage(mWorkDetailRepo.my_info?.is_keep == 1)
        //判断是否显示电话效率图标
        mViewBinding.ivCallEfficiency.visibility =
            if (mWorkDetailRepo.my_info?.call_phone_num?.is_contact != 1 && mWorkProject.phone_reach_rate > 0) View.VISIBLE else View.GONE
        activityContext.mViewBinding.viewBottomCallChatBg.visibility = View.VISIBLE
        activityContext.mViewBinding.viewLineBottom.visibility = View.VISIBLE
        // 初始化中间item工具等模块数据
        setMiddleJobKits()
        setOtherKits()
        //判断是否显示放大弹窗
        mViewBinding.ivDetailFull.visibility =
            if (mWorkDetailRepo.my_info?.call_phone_num?.is_contact == 1) View.VISIBLE else View.GONE
        //加载评价入口信息
        if (mWorkDetailRepo.my_info?.is_evaluate != 1) {
            if (mWorkDetailRepo.my_info?.call_phone_num?.is_contact == 1) {
                if (mWorkProject.call_success) {
                    mViewBinding.viewEvaluateCard.visibility = View.VISIBLE
                    mViewBinding.viewEvaluateCard.setAddHeightListener {
                        updateParentViewHeight(false)
                    }
                    performEvaluate(false)
                    AppMarKEventUtil.initialize().evaluateWorkDetail("show_info", workConfig.mPid, (mWorkDetailRepo.publish_user?.company_info != null))
                } else {
                    mViewBinding.viewEvaluateCard.visibility = View.GONE
                }
            } else {
                mViewBinding.viewEvaluateCard.visibility = View.GONE
            }
        } else {
            mViewBinding.viewEvaluateCard.visibility = View.GONE
        }
        // 显示职业风险统计数据
        mWorkDetailRepo.publish_user?.apply {
            // A null risk_tags leaves the risk card's visibility unchanged; only an explicit list
            // shows or hides it.
            this.risk_tags?.let {
                if (it.isEmpty()) {
                    mViewBinding.clDetailRisk.visibility = View.GONE
                } else {
                    mViewBinding.clDetailRisk.visibility = View.VISIBLE
                    val riskTipsAdapter = WorkDetailRiskTipsAdapter()
                    riskTipsAdapter.setNewDataList(it)
                    mViewBinding.rvRiskList.adapter = riskTipsAdapter
                }
            }
        }


        // 雇主评价信息
        if (!mWorkDetailRepo.publish_user?.evaluate_tag.isNullOrEmpty()) {
            mViewBinding.tvDetailBossPraise.visibility = View.VISIBLE
            mViewBinding.tvDetailBossPraise.text = mWorkDetailRepo.publish_user?.evaluate_tag
            AppMarKEventUtil.initialize()
                .showInfo("/recruit/info/detail", workConfig.mPid.toInt(), mWorkDetailRepo.publish_user?.evaluate_tag)
        }

        // 初始化底部按钮状态
        mWorkDetailBottomBtnsWrapper.showBtns(
            mContactHelper,
            mWorkDetailRepo,
            activityContext.pageType,
            activityContext.mViewBinding.clCallLayout,
            activityContext.mViewBinding.flBottomChat,
            activityContext.mViewBinding.tvBottomCall,
            activityContext.mViewBinding.llBottomCall,
            activityContext.mViewBinding.tvBottomStatus,
            activityContext.mViewBinding.tvBottomChatText,
            mViewBinding.tvBtnCall,
            mViewBinding.clDetailBossContent,
            activityContext.mViewBinding.shadowGuideChatPop
        )
    }

    /**
     * 根据要求展示
     */
    private fun showMineWorkBtn(onLine: Boolean) {
        // 自己的招聘
        if (isSelf(mWorkDetailRepo) && remainderDeadlineDay(mWorkDetailRepo) in 1 until 4 && isHiring(mWorkDetailRepo) && mWorkProject.stick_status in setOf(-1, 0, 4)) {
            // 超期延期按钮
            mViewBinding.llExtendRecruit.visibility = View.VISIBLE
            mViewBinding.llCards.visibility = View.GONE
            return
        }
        mViewBinding.llExtendRecruit.visibility = View.GONE
        // The mass card has three outcomes. It can offer sending when the posting is active,
        // unexpired, full, online and unsent. It is hidden for an unsent posting that fails those
        // checks. Otherwise it shows the send record.
        if (mWorkProject.status in setOf(1, 3) && mWorkProject.is_expired != 1 && mWorkProject.is_full_tag == 1 && onLine && mWorkDetailRepo.mass_bomb?.status == 0) {
            mViewBinding.cardMass.setStatus(RecruitmentDetailMassView.Status.MASS)
            mViewBinding.cardMass.visibility = View.VISIBLE
        } else if (mWorkDetailRepo.mass_bomb?.status == 0) {
            mViewBinding.cardMass.visibility = View.GONE
        } else {
            mViewBinding.cardMass.setStatus(RecruitmentDetailMassView.Status.SHOW_MASS)
            mViewBinding.cardMass.visibility = View.VISIBLE
        }
        // The sticky card state is chosen by the first matching rule. Reservation states 5 and 6
        // apply to status 0, 5 or 6; the sticky, extend, cancel and resume states apply to status
        // 1 or 3.
        if (mWorkProject.status in setOf(0, 5, 6) && mWorkProject.is_expired != 1 && mWorkProject.stick_status == 5) {
            mViewBinding.cardSticky.setStatus(RecruitmentDetailStickyView.Status.RESERVATION_STICKY)
            mViewBinding.cardSticky.visibility = View.VISIBLE
        } else if (mWorkProject.status in setOf(0, 5, 6) && mWorkProject.is_expired != 1 && mWorkProject.stick_status == 6) {
            mViewBinding.cardSticky.setStatus(RecruitmentDetailStickyView.Status.CANCEL_RESERVATION_STICKY)
            mViewBinding.cardSticky.visibility = View.VISIBLE
        } else if (mWorkProject.status in setOf(1, 3) && mWorkProject.is_expired != 1 && mWorkProject.is_full_tag == 1 && secondsToDay(mWorkProject.deadline) > 3 && mWorkProject.stick_status in setOf(
                0,
                4
            )
        ) {
            mViewBinding.cardSticky.setStatus(RecruitmentDetailStickyView.Status.STICKY)
            mViewBinding.cardSticky.visibility = View.VISIBLE
        } else if (mWorkProject.status in setOf(1, 3) && mWorkProject.is_full_tag == 1 && mWorkProject.stick_status == 1 && (mWorkProject.pub_type == "0" || mWorkProject.is_expired != 1) && onLine) {
            mViewBinding.cardSticky.setStatus(RecruitmentDetailStickyView.Status.EXTEND_STICKY)
            mViewBinding.cardSticky.visibility = View.VISIBLE
        } else if (mWorkProject.status in setOf(1, 3) && mWorkProject.is_full_tag == 1 && mWorkProject.stick_status == 2 && onLine) {
            mViewBinding.cardSticky.setStatus(RecruitmentDetailStickyView.Status.CANCEL_STICKY)
            mViewBinding.cardSticky.visibility = View.VISIBLE
        } else if (mWorkProject.status in setOf(1, 3) && mWorkProject.is_expired != 1 && mWorkProject.stick_status == 3 && onLine) {
            mViewBinding.cardSticky.setStatus(RecruitmentDetailStickyView.Status.RESUME_STICKY)
            mViewBinding.cardSticky.visibility = View.VISIBLE
        } else {
            mViewBinding.cardSticky.visibility = View.GONE
        }
        // Two visible cards share the row with a divider, a single visible card is drawn wide, and
        // no visible card hides the row.
        if (mViewBinding.cardMass.visibility == View.VISIBLE && mViewBinding.cardSticky.visibility == View.VISIBLE) {
            mViewBinding.cardMass.setWide(false)
            mViewBinding.cardSticky.setWide(false)
            mViewBinding.vCardsDivider.visibility = View.VISIBLE
            mViewBinding.llCards.visibility = View.VISIBLE
        } else if (mViewBinding.cardMass.visibility == View.VISIBLE) {
            mViewBinding.cardMass.setWide(true)
            mViewBinding.cardSticky.setWide(false)
            mViewBinding.vCardsDivider.visibility = View.GONE
            mViewBinding.llCards.visibility = View.VISIBLE
        } else if (mViewBinding.cardSticky.visibility == View.VISIBLE) {
            mViewBinding.cardMass.setWide(false)
            mViewBinding.cardSticky.setWide(true)
            mViewBinding.vCardsDivider.visibility = View.GONE
            mViewBinding.llCards.visibility = View.VISIBLE
        } else {
            mViewBinding.cardMass.setWide(false)
            mViewBinding.cardSticky.setWide(false)
            mViewBinding.vCardsDivider.visibility = View.GONE
            mViewBinding.llCards.visibility = View.GONE
        }
    }

    private fun initMap() {
        // The map is a static preview with zoom controls and all gestures disabled; taps are
        // routed through the click views below.
        mViewBinding.mvDetailMap.map?.uiSettings?.run {
            isZoomControlsEnabled = false
            //是否允许手势旋转地图。false：禁止旋转手势。true：允许旋转手势。
            isRotateGesturesEnabled = false
            //是否允许所有手势。false：禁止所有手势。true：允许所有手势。
            isAllGesturesEnabled = false
        }

        // Zooms to level 12 and then centres on the project, using index 1 of pro_location as
        // latitude and index 0 as longitude.
        mViewBinding.mvDetailMap.map?.animateCamera(CameraUpdateFactory.zoomTo(12f))
        // The address, the map overlay and the no-distance icon all open the same full map page.
        mWorkProject.pro_location?.run {
            val latLng = LatLng(this[1], this[0])
            mViewBinding.mvDetailMap.map?.animateCamera(CameraUpdateFactory.newLatLng(latLng))
            mViewBinding.workDetailCardAddress.setOnClickListener {
                startMapActivity(this)
            }
            mViewBinding.vDetailMapClick.setOnClickListener {
                startMapActivity(this)
            }
            mViewBinding.ivLocalNoDistance.setOnClickListener {
                startMapActivity(this)
            }
        }
    }

    /**
     * The two coordinates are passed in pro_location order, index 0 and then index 1, together
     * with pro_address.
     */
    private fun startMapActivity(latLong: List<Double>) {
        //进入地图查看详细信息
        CommonARouterNavigationUtils.navigationToProjectMap(
            latLong[0],
            latLong[1],
            mWorkProject.pro_address,
            false
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mViewBinding.mvDetailMap.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        mViewBinding.mvDetailMap.onResume()
        // A recommend page loads on its first resume. Later resumes skip the load once the repo is
        // set.
        if (!isStartWorkDetail) {
            if (!::mWorkDetailRepo.isInitialized) {
                //加载数据
                loadRecommendData()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        mViewBinding.mvDetailMap.onPause()
    }

    override fun onDestroyView() {
        // Destroys the MapView before the base class tears down the view, then drops the helper's
        // references to the card and to this fragment.
        mViewBinding.mvDetailMap.onDestroy()
        super.onDestroyView()
        mContactHelper.addEvaluationCardViewListener(null)
        mContactHelper.addContactResultListener(null)
    }

    fun jumpCompensateDialog(pid: Long) {
        // Opens the compensation dialog only when the given pid matches the loaded project. Work
        // type names are joined with commas, or given as "" when there are none.
        if (::mWorkProject.isInitialized && pid == mWorkProject.pid) {
            val worksName =
                mWorkProject.work_types?.takeIf { it.isNotEmpty() }?.joinToString(",") { it.name }
                    ?: ""
            activity?.run {
                FindWorkCompensateDialog(this, workConfig.mProCityCode ?: "", worksName, pid).show()
            }
        }
    }

    /**
     * Throws if called before onCreateView has read the config.
     */
    fun getWorkConfig(): WorkDetailConfig {
        return workConfig
    }

    /**
     * 计算距离
     */
    private fun calculateDistance(
        endLat: Double, endLong: Double,
        startLat: Double, startLong: Double,
    ): String {

        var distanceText = ""
        try {
            val endLatlng = LatLng(endLat, endLong)
            val startLatlng = LatLng(startLat, startLong)
            // The map utility's metres are divided by 1000. A distance of 1 km or less shows the
            // fixed within-1-km text; longer distances are rounded half-up to one decimal, so 2345
            // m shows 2.3 km. A failure returns "".
            val distance = AMapUtils.calculateLineDistance(startLatlng, endLatlng) / 1000.toDouble()
            distanceText = if (distance <= 1) {
                "距您1km内"
            } else {
                "距您${BigDecimal(distance).setScale(1, BigDecimal.ROUND_HALF_UP)}km"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return distanceText
    }

    /**
     * 展示评价弹窗
     */
    private fun showEvaluateDialog() {
        //如果已评价过的，就不再弹窗
        if (mWorkDetailRepo.my_info?.is_evaluate == 1) {
            // Skips the dialog when the viewer has already evaluated. Otherwise it forces the
            // evaluation dialog only after a contact whose call succeeded.
            return
        }
        //判断是否已拨打电话
        if (mWorkDetailRepo.my_info?.call_phone_num?.is_contact == 1 && mWorkProject.call_success) {
            performEvaluate(true)
        }
    }

    /**
     * 设置标签
     */
    internal fun setTagFlowViews(mList: List<WorkProperty>) {
        // An empty list hides the flow and returns without clearing its old child views.
        mViewBinding.tagFlowWorkTypes.visibility = if (mList.takeIf { it.isNotEmpty() } != null)
            View.VISIBLE else View.GONE

        if (mList.takeIf { it.isNotEmpty() } == null) {
            return
        }
        mViewBinding.tagFlowWorkTypes.removeAllViews()
        mList.forEach { property ->
            val view: TextView = if (property.id == -1) {
                WorkItemIpSearchTagBinding.inflate(
                    LayoutInflater.from(activityContext),
                    mViewBinding.tagFlowWorkTypes,
                    false
                ).root
            } else {
                WorkItemSearchTextTagBinding.inflate(
                    LayoutInflater.from(activityContext),
                    mViewBinding.tagFlowWorkTypes,
                    false
                ).root
            }
            view.text = property.name
            view.tag = property.id
            view.setOnClickListener {
                if (it.tag == -1) {
                    return@setOnClickListener
                }

                markEventClickButton(
                    module = "main",
                    pageName = "/recruit/info/detail",
                    link = property.name,
                    resumeMain = 29,
                    labelId = property.id,
                    positionId = mWorkProject.pid,
                    isVisitor = !activityContext.isUserSelfRecruit
                )
                // Looks up the work type by id. The result comes back through mWorkTypesLiveData,
                // which opens search or shows the failure toast.
                mViewModel.getWorkTypeById(it.tag.toString(), view.text.toString())
            }
            mViewBinding.tagFlowWorkTypes.addItemOther(view)

        }
    }

    /**
     * 初始化芝麻强度枚举标签视图（岗位详情-职位标签卡片）
     */
    private fun initSesameStrengthLabelsView(labels: List<String>?) {
        // 检查是否为需要过滤的 notice_flag
        val shouldFilter = workProject?.notice_flag in setOf(2, 3, 6)

        if (shouldFilter) {
            // 直接隐藏标签卡片
            mViewBinding.clSesameStrengthLabelsCard.visibility =
                View.GONE
        } else {
            // 根据 labels 是否为空决定显示或隐藏（如果有数据显示）
            mViewBinding.clSesameStrengthLabelsCard.visibility =
                if (labels.isNullOrEmpty()) View.GONE
                else View.VISIBLE

            if (!labels.isNullOrEmpty()) {
                val adapter = SesameStrengthLabelTagFlowLayoutAdapter(requireContext())
                mViewBinding.tagFlowSesameStrengthLabel.adapter = adapter
                adapter.replaceAllData(labels.toMutableList())
            }
        }
    }

    /**
     * 同步外面Activity的高度
     */
    private fun updateParentViewHeight(isRefresh: Boolean = true) {
        // Asks the host to resize the pager to this page's current view. The isRefresh argument
        // does not change the call.
        activityContext.updatePagerHeightForChild(view)
    }

    /**
     * Runs the evaluation flow as a CALL contact for the configured pid. requireShowDialog decides
     * whether the evaluation dialog must appear.
     */
    private fun performEvaluate(requireShowDialog: Boolean) {
        val params = ContactedEvaluationUtil.getEvaluationConfigParamsBean(
            workConfig.mPid, requireShowDialog
        )
        mContactHelper
            .contactParams(ContactCategoryEnum.RECRUITMENT, ContactTypeEnum.CALL, params)
        mContactHelper.process()
    }

    override fun onContactResult(
        succeed: Boolean,
        contactCategory: ContactCategoryEnum,
        contactType: ContactTypeEnum,
        contactRespBean: ContactRespBean?
    ) {
        // Updated on every result, including failures, before the success branches.
        FreeContactManager.updateFreeContactTimes()
        if (succeed) {
            if (contactType == ContactTypeEnum.CHAT) {
                //刷新数据+发送消息变动通知
                refreshDataAndPostDataBus()
                // A pending inquiry sends its chat text and the serialized repo to the message
                // service, then clears it. Without one, a successful chat opens the project's
                // link_url when present.
                if (mWorkDetailInquireRepo != null) {
                    //进入沟通
                    mViewModel.postWorkDetailFastChatList(
                        mWorkDetailInquireRepo!!,
                        mWorkProject
                    )
                    //创建对话框的数据
                    mWorkDetailRepo.setClickInquire(mWorkDetailInquireRepo!!.chatText)
                    ServiceHelper.getServiceProvider(IWorkDetailService::class.java)
                        ?.sendToNewMsg(Gson().toJson(mWorkDetailRepo), true)
                    mWorkDetailInquireRepo = null
                } else if (!mWorkProject.link_url.isNullOrEmpty()) {
                    //进入对方官网
                    val uri = Uri.parse(mWorkProject.link_url)
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
            } else if (contactType == ContactTypeEnum.CALL) {
                //刷新数据+发送消息变动通知
                refreshDataAndPostDataBus()

            } else if (contactType == ContactTypeEnum.APPLY) {
                //刷新数据+发送消息变动通知
                refreshDataAndPostDataBus()
                //更新简历数据
                mViewModel.getMyResumeDetail()
            }
        }
    }

    override fun onInterruptDial(callerPhone: String) {
        //联系中断
        refreshData()
    }

    override fun onEvaluateSucceed() {
        //评价成功刷新
        refreshData()
    }

    /**
     * 刷新数据
     */
    private fun refreshDataAndPostDataBus() {
        // Reloads the detail and broadcasts the contacted pid, or "0" before the config is read,
        // to other listeners of the data bus.
        refreshData()
        WorkDataBusManager.postWorkDetailWorkContacted(JobContactedEvent(detailPid.toString()))
    }

    /**
     * 设置中间位置的打电话按钮状态
     */
    private fun setBtnMiddleCallStatus() {
        // Mirrors whichever bottom button the wrapper made visible, the chat button or the call
        // layout, into the middle call button.
        if (activityContext.mViewBinding.flBottomChat.visibility == View.VISIBLE) {
            mViewBinding.tvBtnCall.text = activityContext.mViewBinding.tvBottomChatText.text
            mViewBinding.tvBtnCall.tag = activityContext.mViewBinding.flBottomChat.tag
        } else {
            mViewBinding.tvBtnCall.text = activityContext.mViewBinding.tvBottomCall.text
            mViewBinding.tvBtnCall.tag = activityContext.mViewBinding.clCallLayout.tag
        }
    }

    /**
     * 统一的联系功能
     */
    fun contactAction(viewType: Int, viewTag: Int) {
        // Clearing the inquiry ensures that a successful chat from the bottom bar follows the
        // link_url path in onContactResult.
        mWorkDetailInquireRepo = null
        mWorkDetailBottomBtnsWrapper.contactAction(
            viewType,
            viewTag,
            mWorkDetailRepo,
            activityContext.pageType,
            mContactHelper
        )
    }

    //显示一个中间的状态
    private fun showJobInfoStatus() {
        // Resets the tips, the label and the share button, then picks at most one label.
        // Enterprise postings that are offline or expired get one fixed label before status is
        // considered.
        mViewBinding.clDetailTips.visibility = View.GONE
        mViewBinding.ivDetailContact.visibility = View.GONE
        activityContext.mViewBinding.tvDetailSelfShare.visibility = View.GONE
        when {
            mWorkProject.pub_type != "0" && !(mWorkProject.is_online() == 1 && mWorkProject.is_expired() != 1) -> {
                mViewBinding.ivDetailContact.visibility = View.VISIBLE
                mViewBinding.ivDetailContact.setImageResource(R.drawable.work_icon_label_yxx)
            }
            else -> {
                when (mWorkProject.status) {
                    1, 3 -> {
                        // For status 1 or 3, a closed or invalid posting shows the tips with a
                        // label, an unexpired full posting shows no label, and anything else gets
                        // a different label.
                        if (mWorkProject.is_closed() == 1 || mWorkProject.is_invalid()) {
                            mViewBinding.clDetailTips.visibility = View.VISIBLE
                            mViewBinding.ivDetailContact.visibility = View.VISIBLE
                            mViewBinding.ivDetailContact.setImageResource(R.drawable.work_icon_label_wtg)
                        } else if (mWorkProject.is_expired() != 1 && mWorkProject.is_full_tag() != 0) {
                            activityContext.mViewBinding.tvDetailSelfShare.visibility = View.GONE
                        } else {
                            mViewBinding.ivDetailContact.visibility = View.VISIBLE
                            mViewBinding.ivDetailContact.setImageResource(R.drawable.work_icon_label_ygb)
                        }
                    }
                    2, 4 -> {
                        mViewBinding.clDetailTips.visibility = View.VISIBLE
                        mViewBinding.ivDetailContact.visibility = View.VISIBLE
                        mViewBinding.ivDetailContact.setImageResource(R.drawable.work_icon_label_wtg)
                    }
                    7 -> {
                    }
                    else -> {
                        mViewBinding.ivDetailContact.visibility = View.VISIBLE
                        if (mWorkProject.is_expired() == 1) {
                            mViewBinding.ivDetailContact.setImageResource(R.drawable.work_icon_label_ygb)
                        } else {
                            mViewBinding.ivDetailContact.setImageResource(R.drawable.work_icon_label_shz)
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置中间的打工技巧
     */
    private fun setMiddleJobKits() {
        var kits: List<JobTrickBean>? = activityContext.jobTrick
        // Removes the join-group kit after the WeChat copy has been used, and the official-account
        // kit when already bound.
        if (JoinNativeGroupBannerForWorkWorker.isClickCopyGoWeChat()) {
            kits = kits?.filter { it.identify != "findjob-details-join-group" }
        }
        if (mWorkDetailRepo.isBindOfficial) {
            //已关注公众号，移出了关注公众号
            kits = kits?.filter { it.identify != "sub_wechat_official" }
        }
        mViewBinding.llDetailKits.visibility = if (kits.isNullOrEmpty()) View.GONE else View.VISIBLE
        mViewBinding.rvDetailKits.addData(kits ?: emptyList())
        updateParentViewHeight()
    }

    /**
     * 设置其它的打工技巧
     */
    private fun setOtherKits() {
        // Takes the bottom kits from the host. The container is hidden when the list is null or
        // empty.
        val datas = activityContext.tipsBottomData
        mViewBinding.rvKitsOther.addData(datas ?: emptyList())
        mViewBinding.flOtherKits.visibility = if (datas.isNullOrEmpty()) View.GONE else View.VISIBLE
        updateParentViewHeight()
    }

    /**
     * 显示复制打开微信弹窗
     */
    private fun showCopyOpenWechatDialog() {
        if (mCopyOpenWechatDialog == null) {
            mCopyOpenWechatDialog = CopyOpenWechatDialog(activityContext)
        }
        mCopyOpenWechatDialog?.bindWechatAccount(mViewModel.mWechatAccount)
        mCopyOpenWechatDialog?.show()
    }

    /**
     * Navigates to the sticky page for stick_status 0, 1, 4 or 5, resetting the application when
     * the status is 5. Any other status triggers the view model call that mStickyLiveData reports
     * back.
     */
    private fun onStickyClick() {
        when (mWorkProject.stick_status) {
            0, 1, 4, 5 -> {
                navigationStickPage(
                    mWorkProject.pid,
                    resetApply = mWorkProject.stick_status == 5
                )
            }
            2, 6 ->
                if (mWorkProject.stick_status == 6) {
                    // For status 6, a confirmation dialog is shown first. Only its start button
                    // takes the reservation offline with applyStatus 6, and either button
                    // dismisses the dialog.
                    TextContentDoubleUnfilledBtWctDialog.Builder { TextContentDoubleUnfilledBtWctDialog(activityContext) }
                        .setContentText("招工置顶，最快1分钟招到工人，你确定要取消预约置顶吗？")
                        .setBottomStartBtText(tintWeakColor("残忍取消", activityContext))
                        .setBottomEndBtText(tintPrimaryColor("仍然置顶", activityContext))
                        .setTitleText("温馨提示")
                        .setOnDialogViewClickListener { popup, view ->
                            if (popup is TextContentDoubleUnfilledBtWctDialog && view.id == popup.doubleUnfilledBtBinding.btBottomStart.id) {
                                mViewModel.setStickyStatus(
                                    mWorkProject.pid,
                                    onOffStickStatus = "offline",
                                    applyStatus = 6
                                )
                            }
                            popup.dismissPopup()
                        }
                        .build().show()
                } else {
                    // Status 2 goes offline at once with applyStatus 2.
                    mViewModel.setStickyStatus(
                        mWorkProject.pid,
                        onOffStickStatus = "offline",
                        applyStatus = 2
                    )
                }
            // Status 3 resumes the sticky with applyStatus 3. Values not listed do nothing.
            3 -> {
                mViewModel.setStickyStatus(
                    mWorkProject.pid,
                    onOffStickStatus = "resume",
                    applyStatus = 3
                )
            }
        }
    }

}
