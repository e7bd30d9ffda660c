package com.torlanex.userimpl.ui.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.userimpl.bean.dto.UserExpectAddrDto
import com.torlanex.userimpl.bean.vo.UserInfoExtraVo
import com.torlanex.userimpl.ui.adapter.MineBannerPagerAdapter
import com.torlanex.userimpl.ui.adapter.MineBlockCommonFuncAdapter
import com.torlanex.userimpl.ui.dialog.DialogLargeReChargeDiscount
import com.torlanex.userimpl.ui.dialog.DialogRealNameSubscribe
import com.torlanex.userimpl.ui.dialog.UserDialogQueueUtil
import com.torlanex.userimpl.viewmodel.MineViewModel
import com.jz.basic.recyclerview.decoration.SimpleSpaceDecoration
import com.jz.common.bean.EnterpriseEquityBean
import com.jz.common.bean.UserRightsInfoBean
import com.jz.common.compat.service.IMineHomeDialogShowUtilsService
import com.jz.common.dialog.datepicker.CommonDatePickerDialog
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.selector.TakePhotoHelper
import com.jz.common.utils.dialogqueue.QueueData
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.textview.setTextBoldDefault
import com.jz.userimpl.R
import com.jz.userimpl.databinding.UserFragmentMineBinding
import com.jz.worki.iservice.IRecruitmentCardService
import com.user.i.IUserInfoReceiver
import java.util.ArrayList
import java.util.HashSet

/**
 * Screen for the user's own page. It reloads login-dependent data whenever it becomes visible and
 * shows queued dialogs only while it is visible and resumed.
 */
class MineFragment : BasicFragment<MineViewModel>(), IUserInfoReceiver, IMine {

    /**
     * Request codes for results from screens started here; each value must stay unique within this
     * fragment.
     */
    companion object {
        const val REQ_EDIT_PROFILE: Int = 1000
        const val REQ_KAIGONG_BEAN: Int = 1001
        const val REQ_POINTS: Int = 1002
        const val REQ_COLLECTS: Int = 1003
        const val REQ_CONTACT_RECORD: Int = 1004
        const val REQ_TOPUP_KAIGONG_BEAN: Int = 1005
        const val REQ_LOGIN: Int = 1006
        const val REQ_MASK_AND_FILTER_SETTING: Int = 1007
        const val TAG: String = "MineFragment"
    }

    var commonDatePickerDialog: CommonDatePickerDialog? = null

    private lateinit var mViewBinding: UserFragmentMineBinding
    private val mMyServiceFuncAdapter = MineBlockCommonFuncAdapter()
    private val mMyBenefitsFuncAdapter = MineBlockCommonFuncAdapter()
    private val mMyRecordFuncAdapter = MineBlockCommonFuncAdapter()
    private val mBanner1Adapter: MineBannerPagerAdapter = MineBannerPagerAdapter()
    private val mBanner2Adapter: MineBannerPagerAdapter = MineBannerPagerAdapter()
    private val mBanner3Adapter: MineBannerPagerAdapter = MineBannerPagerAdapter()
    private val mBanner4Adapter: MineBannerPagerAdapter = MineBannerPagerAdapter()
    private var mUserRightsInfoBean: UserRightsInfoBean? = null
    private var mUserEnterpriseEquityBean: EnterpriseEquityBean? = null
    private var mUserInfoExtra: UserInfoExtraVo? = null
    private var expectAddress: MutableList<UserExpectAddrDto?>? = null
    private var userRole = 1
    private var mRecruitmentCardOptionsView: View? = null
    private var mUserTipsShaken: Boolean = false
    private var mShownUploadAvatarTipsPop = false
    private var isEnterpriseVip = false
    private var isVerified = false
    private var isBenefitsEnableMark = true
    private var isServiceEnableMark = true
    private var isWorkDayEnableMark = true
    private var mLastSelectedCityCodeList = ArrayList<String>()

    private var banner1CurrentIndex = 0
    private var banner2CurrentIndex = 0
    private var banner3CurrentIndex = 0
    private var banner4CurrentIndex = 0

    // 登录成功后刷新数据，退出登录后清空对话框队列
    private val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Logout drops pending dialogs and blocks new ones until the next resume. Login success
        // reloads data without the first-render path.
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "login_out_success" -> {
                    UserDialogQueueUtil.getInstance().clearQueue()
                    isShowDialog = false
                    mViewModel?.loadLoginStatus()
                }
                "POST_LOGIN_SUCCESS" -> {
                    initializeData(false)
                    // Set so the next onResume does not treat this as the first render again.
                    mFirstRenderUi = false
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        mViewBinding = UserFragmentMineBinding.inflate(inflater, container, false)
        return mViewBinding.root
    }

    override fun createViewModel(): MineViewModel {
        return ViewModelProvider(this).get(MineViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = view.context
        initializeUi(context)
        setUiListener()
        observerData()
        initDialogUtil()
        // Page visit is recorded on view creation here and again each time the fragment is
        // unhidden.
        AppMarKEventUtil.initialize().visitPageRealtime("/user/index")
        registerLocalBroadcastReceiver()
    }

    override fun onResume() {
        super.onResume()
        mViewModel?.loadLoginStatus()
        //Banner是否显示
        mViewModel?.loadBannerTop()
        mViewModel?.loadBannerBottom()
        // Forget reported banners so exposures are reported once more for this visit.
        mReportedBanner.clear()
        if (!isHidden) {
            onFragmentShow()
            //是否显示对话框
            isShowDialog = true
            // Only the first render may leave the avatar upload tip visible; later resumes hide
            // it.
            if (!mFirstRenderUi) {
                mViewBinding.sharpViewUploadAvatar.visibility = View.GONE
            }
            // Data loads only when logged in. The first successful load passes true, and every
            // later one passes false.
            if (checkLogin()) {
                initializeData(mFirstRenderUi)
                mFirstRenderUi = false
            }
        }
        if (!isHidden) {
            checkIfShoOpenSeekingDialog()
        }
    }

    override fun onStop() {
        super.onStop()
        // Stop the shared dialog service from showing dialogs while this screen is not visible.
        ServiceHelper.getServiceProvider(IMineHomeDialogShowUtilsService::class.java)
                ?.setStartShowDialog(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterLocalBroadcastReceiver()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clear the photo result listener so no callback stays tied to a destroyed view.
        TakePhotoHelper.setOnTakePictureResultListener(null)
        getRecruitmentCardService()?.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Unhiding counts as a new visit: banner, page and function exposures are all reported
        // again.
        if (!isHidden) {
            mReportedBanner.clear()
            markBannerShow()
            AppMarKEventUtil.initialize().visitPageRealtime("/user/index")
            // One show event per function item; an item whose id is null is reported with a null
            // id.
            mViewModel?.getMyServiceFuncLive()?.value
                    ?.forEach { vo ->
                        // 打点
                        AppMarKEventUtil.initialize()
                                .onFuncShow("/user/index", vo.id()?.toInt())
                    }
            mViewModel?.getMyBenefitsFuncLive()?.value
                    ?.forEach { vo ->
                        // 打点
                        AppMarKEventUtil.initialize()
                                .onFuncShow("/user/index", vo.id()?.toInt())
                    }
            mViewModel?.getMyWorkDayFuncLive()?.value
                    ?.forEach { vo ->
                        // 打点
                        AppMarKEventUtil.initialize()
                                .onFuncShow("/user/index", vo.id()?.toInt())
                    }
            isShowDialog = true
            onFragmentShow()
            mViewBinding.sharpViewUploadAvatar.visibility = View.GONE
            checkIfShoOpenSeekingDialog()
        }
    }

    //初始化 对话框队列工具类数据

    private var isShowDialog = false
    private var mFirstRenderUi = true

    /**
     * Banners already reported in this visit, as pairs of ints. The set prevents duplicate
     * exposure events until it is cleared on resume or unhide.
     */
    private val mReportedBanner: MutableSet<Pair<Int, Int>> = HashSet()

    private fun initDialogUtil() {
        // The queue follows this fragment's lifecycle.
        lifecycle.addObserver(UserDialogQueueUtil.getInstance())
        // Returning false means the dialog was not shown. While hidden or not resumed, the queue
        // is also told to stop showing.
        UserDialogQueueUtil.getInstance()
                .addOnShowDialogListener { queueData: QueueData ->
                    if (isHidden || !isResumed) {
                        // 设置当前是否可允许展示对话框
                        UserDialogQueueUtil.getInstance()
                                .changeStartShowDialogStatus(false)
                        return@addOnShowDialogListener false
                    }
                    try {
                        // Only types 1, 2, 3 and 7 do anything. Any other type does nothing but
                        // still counts as shown.
                        when (queueData.parentType) {
                            //活动价1
                            1 -> mViewModel.getActivityChatFreePackages()
                            //活动价3
                            3 -> mViewModel.getActivityEconomicalPackages()
                            //首充2
                            2 -> DialogLargeReChargeDiscount(requireContext())
                                    .show()
                            //实名弹窗
                            7 -> DialogRealNameSubscribe.showDialog(
                                    activity as Activity,
                                    false
                            ) {}
                        }
                        // True marks the entry as handled.
                        true
                    } catch (e: Exception) {
                        // A failure to show is reported as not shown instead of crashing the page.
                        e.printStackTrace()
                        false
                    }
                }
    }



    private fun initializeUi(context: Context) {
        mViewBinding.tvWorkStatue.setTextBoldDefault()
        mViewBinding.tvContactService.setTextBoldDefault()

        mViewBinding.layoutFuncBlockMyBenefits.tvBlockTitle.text = "牛人福利"
        // Four columns per row, the same in all three function blocks.
        mViewBinding.layoutFuncBlockMyBenefits.rvFunction.layoutManager =
                GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        mViewBinding.layoutFuncBlockMyBenefits.rvFunction.adapter = mMyBenefitsFuncAdapter
        // All three blocks share the same item spacing; change them together to keep the grids
        // aligned.
        mViewBinding.layoutFuncBlockMyBenefits.rvFunction.addItemDecoration(
                SimpleSpaceDecoration(
                        0, 0,
                        context.resources.getDimensionPixelSize(R.dimen.scaffold_space_3x),
                        context.resources.getDimensionPixelSize(R.dimen.scaffold_space_1x)
                )
        )

        mViewBinding.layoutFuncBlockMyService.tvBlockTitle.text = "更多功能"
        mViewBinding.layoutFuncBlockMyService.rvFunction.layoutManager =
                GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        mViewBinding.layoutFuncBlockMyService.rvFunction.adapter = mMyServiceFuncAdapter
        mViewBinding.layoutFuncBlockMyService.rvFunction.addItemDecoration(
                SimpleSpaceDecoration(
                        0, 0,
                        context.resources.getDimensionPixelSize(R.dimen.scaffold_space_3x),
                        context.resources.getDimensionPixelSize(R.dimen.scaffold_space_1x)
                )
        )

        mViewBinding.layoutFuncBlockMyRecord.tvBlockTitle.text = "记工记账记事"
        mViewBinding.layoutFuncBlockMyRecord.rvFunction.layoutManager =
                GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        mViewBinding.layoutFuncBlockMyRecord.rvFunction.adapter = mMyRecordFuncAdapter
        mViewBinding.layoutFuncBlockMyRecord.rvFunction.addItemDecoration(
                SimpleSpaceDecoration(
                        0, 0,
                        context.resources.getDimensionPixelSize(R.dimen.scaffold_space_3x),
                        context.resources.getDimensionPixelSize(R.dimen.scaffold_space_1x)
                )
        )

        // Each banner has its own adapter and its own current index field.
        mViewBinding.banner1.setBannerAdapter(mBanner1Adapter)
        mViewBinding.banner2.setBannerAdapter(mBanner2Adapter)
        mViewBinding.banner3.setBannerAdapter(mBanner3Adapter)
        mViewBinding.banner4.setBannerAdapter(mBanner4Adapter)
        // Photo and crop result handlers are registered during view setup. The result listener is
        // cleared in onDestroyView.
        TakePhotoHelper.registerForActivityResult(this, true)
        TakePhotoHelper.registerCropForActivityResult(this)
    }

}
