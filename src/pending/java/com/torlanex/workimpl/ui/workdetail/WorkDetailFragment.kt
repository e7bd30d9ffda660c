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

/**
 *  描 述：工作详情
 */

class WorkDetailFragment:BasicUiFragment(),IContactResultListener {

    private val mViewModel: WorkDetailInfoModel by viewModels()

    /**
     * First access throws ClassCastException unless the fragment is hosted by WorkDetailActivity.
     */
    private val activityContext: WorkDetailActivity by lazy {
        context as WorkDetailActivity
    }
    val mViewBinding :WorkFragmentWorkDetailBinding by viewBindings()

    var isUserVisible = false
    /** 详情数据是否已经请求过 */
    var isDetailDataLoaded = false

    private val tracker = FindWorkDetailTracker(lifecycle)
    /**
     * Built on first access, not at construction, so the binding must be available by then. This
     * registers this fragment for contact results. NONE mode means it is only accessed from one
     * thread.
     */
    private val mContactHelper: IContactHelper by lazy(mode =LazyThreadSafetyMode.NONE)  {
        ContactHelper.with(this)
            .addEvaluationCardViewListener(mViewBinding.viewEvaluateCard)
            .addContactResultListener(this)
    }
    /**
     * requireActivity throws if the first access happens while the fragment is detached.
     */
    private val mWorkDetailBottomBtnsWrapper by lazy(mode =LazyThreadSafetyMode.NONE) {
        WorkDetailBottomBtnsWrapper(requireActivity())
    }

    private var mShowFactorNewGifBanner = false
    private var mCopyOpenWechatDialog: CopyOpenWechatDialog? = null
    private lateinit var mWorkDetailRepo: WorkDetailRepo
    private var mWorkDetailInquireRepo: WorkDetailInquireRepo? = null
    private var isStartWorkDetail:Boolean = false
    var recommendPid:Long = 0
    private var prohibitRecommend = false

    lateinit var mWorkProject: WorkDetailProject
        private set

    private lateinit var workConfig: WorkDetailConfig
    /** 是否开启了GPS定位 */
    private val mIsOpenedGps: Boolean
        get() = XPermissionUtils.getInstance().isHaveGpsPermission(activity)

    fun getDetailPid(): Long {
        // Returns 0 until onCreateView has read the config from arguments.
        return if (::workConfig.isInitialized) workConfig.mPid else 0L
    }

    /**
     * Null before the view is created or after it is destroyed.
     */
    fun getScreenshotView(): View? {
        return view?.findViewById(R.id.ll_share_screenshot)
    }

    fun getWorkDetailRepo(): WorkDetailRepo? {
        return if (::mWorkDetailRepo.isInitialized) mWorkDetailRepo else null
    }

    fun getWorkProject(): WorkDetailProject? {
        return if (::mWorkProject.isInitialized) mWorkProject else null
    }

    /** 展示工作详情 */
    fun showWorkDetail() {
        isUserVisible = true
        loadData()
    }

    /** ------------------------------ external api ------------------------------ */
    fun refreshData() {
        // A pageType of 0 or below, or an empty subjectId, is sent as null.
        val pageType = if (workConfig.pageType > 0) workConfig.pageType else null
        val subjectId: String? =
            if ((!TextUtils.isEmpty(workConfig.subjectId))) workConfig.subjectId else null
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
        val flDetailAnim: FrameLayout = activityContext.mViewBinding.flDetailAnim
        mViewModel.getRecommendWorkDetail(
            recommendPid,
            flDetailAnim.visibility != View.VISIBLE
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        subscribeUI(mViewModel)

        // Passes the saved state to the map view before subscriptions and view setup.
        mViewBinding.mvDetailMap.onCreate(savedInstanceState)
        subscribeData()
        initView()
        activity?.let { mViewModel.showAddGroup(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (arguments != null) {
            // Precondition: arguments must carry a WorkDetailConfig under WORK_DETAIL_CONFIG,
            // otherwise this cast throws. Without arguments, workConfig stays unset and
            // refreshData throws.
            workConfig = arguments?.getSerializable(WORK_DETAIL_CONFIG) as WorkDetailConfig
            isStartWorkDetail = arguments?.getBoolean(WORK_DETAIL_START, false) ?: false
            recommendPid = arguments?.getLong(WORK_DETAIL_START_PID, 0L) ?: 0

        }

        // Fetch immediately only when the start flag is passed; otherwise data loads later through
        // showWorkDetail.
        if (isStartWorkDetail) {
            refreshData()
        }
        return mViewBinding.root
    }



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


        const val WORK_DETAIL_CONFIG = "WORK_DETAIL_CONFIG"
        const val WORK_DETAIL_START_PID = "WORK_DETAIL_START_PID"
        const val WORK_DETAIL_START = "WORK_DETAIL_START"

        const val RECRUIT_DESCRIPTION_COLLAPSED_MAX_LINE = 15
        const val RECRUIT_DESCRIPTION_EXPAND_MAX_LINE = 100

    }
}
