/*
 * Runs the user's own profile page: a fragment that inflates one view-binding layout, routes
 * almost every tap through a single click dispatcher, and mirrors MineViewModel LiveData into the
 * views through observer objects and inline lambdas. Lifecycle callbacks and two local broadcasts
 * ask the view model to load login state, banners, user extras and function blocks. The observers
 * then call back into the internal update methods, which write the views and may start follow-up
 * loads such as company detail, rights info or recruit data. Mutable fields tie these paths
 * together: userRole, mUserInfoExtra, banner page indexes, one-shot report flags and the
 * reported-banner set. Most click branches therefore read values that earlier observer callbacks
 * filled in. Dialogs go through a singleton queue, which this page lets run only while it is
 * visible and resumed.
 */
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
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.fullyWithinScreen
import androidx.core.view.isVisible
import android.annotation.SuppressLint
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jz.common.placeholder
import com.jz.common.mamanger.UserManager
import com.jz.common.utils.ImageLoaderHelper
import com.jz.common.utils.chooserole.ChooseRoleUtils
import com.jz.scaffold.setEllipsizeEnd
import com.jz.scaffold.visible
import com.jz.scaffold.extension.logE
import androidx.activity.result.ActivityResult
import androidx.lifecycle.lifecycleScope
import com.torlanex.userimpl.bean.UserNumberInfoBubbleCompat
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.date.DateUtils
import com.jz.common.postDelay
import com.jz.common.city.bean.CityDataBean
import com.jz.common.compat.service.ICitySelectorService
import com.jz.common.utils.BlockUtils
import com.torlanex.userimpl.bean.vo.UserNumberInfoBubbleVo
import com.torlanex.userimpl.bean.vo.UserWorkStatusVo
import com.torlanex.userimpl.bean.vo.MyWorkBlockFlipperVo
import com.jz.common.keel.model.dto.banner.BannerInfoResult
import android.net.Uri
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.userimpl.bean.vo.MineBlockFuncCellVo
import com.torlanex.userimpl.ui.dialog.DialogChatFreePackage
import com.torlanex.userimpl.ui.i.IMineUnreadTotalReceiver
import com.jz.basic.tools.ThemeUtils
import com.jz.common.compat.service.IAppFuncCompatService
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.scaffold.popup.toast.JgjWeakToast
import android.text.SpannableStringBuilder
import android.text.SpannedString
import com.alibaba.android.arouter.launcher.ARouter
import com.bytedance.applog.tracker.Tracker
import com.torlanex.userimpl.bean.CompanyDetailBean
import com.torlanex.userimpl.utils.UserStartWebUtils
import com.jz.common.configure.TopupPromotionConfigure
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.utils.CustomerServiceUtil
import com.jz.common.utils.WebLauncher
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.meerkat.Meerkat
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.useri.arouter.UserARouterNavigationUtils
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.user.UserARouteNavigationUtil
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.animation.LinearInterpolator
import androidx.activity.result.ActivityResultCallback
import com.torlanex.userimpl.bean.UserWorkStatusBean
import com.torlanex.userimpl.ui.dialog.ChooseAvatarBottomDialog
import com.torlanex.userimpl.ui.dialog.ChooseWorkStatusDialog
import com.jz.album.entity.AlbumParam
import com.jz.album.entity.LocalMedia
import com.jz.common.selector.AlbumHelper
import com.jz.scaffold.getDp
import com.jz.worki.iservice.IWorkComponentService
import java.util.Calendar
import java.util.Date

/**
 * Screen for the user's own page. It reloads login-dependent data whenever it becomes visible and
 * shows queued dialogs only while it is visible and resumed.
 *
 * Mine page: four banner carousels, three function-block lists, user and role entries, and avatar
 * upload, with click and show events reported for the "/user/index" page.
 * Almost every click branch depends on userRole and on data that may not have loaded yet.
 */
@SuppressLint("SetTextI18n")
class MineFragment : BasicFragment<MineViewModel>(), IUserInfoReceiver, IMine {

    /**
     * Request codes for screens opened from this page; the click handlers pass several of the same
     * numbers as literals (1000, 1001, 1002, 1003, 1005, 1007), so a changed constant does not
     * change those calls.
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

    /**
     * Created on the first call to showNextWorkSelectDateDialog and reused afterwards; each later
     * call re-applies its range, lower limit and title to this same instance before showing it.
     */
    var commonDatePickerDialog: CommonDatePickerDialog? = null

    /**
     * Assigned in onCreateView and never cleared, so every method that touches views relies on
     * onCreateView having run; lateinit throws if it is read earlier.
     */
    private lateinit var mViewBinding: UserFragmentMineBinding
    /**
     * One grid adapter per function block; each block's item click listener reads the cell back
     * from the same adapter by position, so the shown list and the click lookup always come from
     * one source.
     */
    private val mMyServiceFuncAdapter = MineBlockCommonFuncAdapter()
    private val mMyBenefitsFuncAdapter = MineBlockCommonFuncAdapter()
    private val mMyRecordFuncAdapter = MineBlockCommonFuncAdapter()
    /**
     * One adapter per carousel slot: slots 1 and 2 are filled from the top banner result, slots 3
     * and 4 from the bottom one, each matched by its position string.
     */
    private val mBanner1Adapter: MineBannerPagerAdapter = MineBannerPagerAdapter()
    private val mBanner2Adapter: MineBannerPagerAdapter = MineBannerPagerAdapter()
    private val mBanner3Adapter: MineBannerPagerAdapter = MineBannerPagerAdapter()
    private val mBanner4Adapter: MineBannerPagerAdapter = MineBannerPagerAdapter()
    /**
     * Holds the last non-null rights info passed to setUserRightsInfo; a null update leaves the
     * older value in place.
     */
    private var mUserRightsInfoBean: UserRightsInfoBean? = null

    private var mUserEnterpriseEquityBean: EnterpriseEquityBean? = null

    /**
     * Last non-null user extras seen by updateUserInfoExtra. setUserRightsInfo, the click handlers
     * and the date picker read its role and fields; until the first load arrives it is null, and
     * those readers then behave as if the role were unknown.
     */
    private var mUserInfoExtra: UserInfoExtraVo? = null
    private var expectAddress: List<UserExpectAddrDto>? = null

    /*当前用户角色：1 求职者，2 招聘者*/
    private var userRole = 1

    /**
     * 我的页面填充一条【招聘卡片】内容区
     */
    private var mRecruitmentCardOptionsView: View? = null
    /**
     * Ensures the resume tip row shakes at most once per fragment instance; the worker branch of
     * updateUserInfoExtra and the company check text observer share it.
     */
    private var mUserTipsShaken: Boolean = false

    /**
     * 当前展示的头像引导浮层是否展示过了
     */
    private var mShownUploadAvatarTipsPop = false
    private var isEnterpriseVip = false
    private var isVerified = false
    /**
     * One-shot flags: each function block reports show events for the first non-empty list it
     * receives, then flips to false. Later show reports for these blocks come only from
     * onHiddenChanged.
     */
    private var isBenefitsEnableMark = true
    private var isServiceEnableMark = true
    private var isWorkDayEnableMark = true

    /**
     * City codes from the last city selector result; they are passed back into the next
     * openCitySelectorPage call and are cleared and refilled only when a result carries a readable
     * list.
     */
    private var mLastSelectedCityCodeList = ArrayList<String>()

    /**
     * Last page index seen per carousel; each starts at 0 until its page listener fires.
     * Current page of each banner. It is passed to getBannerData so the report names the item
     * showing at that moment.
     */
    private var banner1CurrentIndex = 0
    private var banner2CurrentIndex = 0
    private var banner3CurrentIndex = 0
    private var banner4CurrentIndex = 0

    // 登录成功后刷新数据，退出登录后清空对话框队列
    private val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Logout empties the dialog queue and closes the dialog gate before reloading login
        // status. Login success reloads extras and blocks without the cache and marks the first
        // render as done. From then on, onResume also loads without the cache and hides the avatar
        // tip.
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "login_out_success" -> {
                    UserDialogQueueUtil.getInstance().clearQueue()
                    isShowDialog = false
                    mViewModel?.loadLoginStatus()
                }
                "POST_LOGIN_SUCCESS" -> {
                    initializeData(false)
                    mFirstRenderUi = false
                }
            }
        }
    }

    /**
     * Inflates without attaching to the container; the fragment manager attaches the returned
     * root.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        mViewBinding = UserFragmentMineBinding.inflate(inflater, container, false)
        return mViewBinding.root
    }

    /**
     * Scoped to this fragment, so the view model and its LiveData outlive a view recreation but
     * not the fragment itself.
     */
    override fun createViewModel(): MineViewModel {
        return ViewModelProvider(this).get(MineViewModel::class.java)
    }

    /**
     * Order matters: views and adapters are configured first, then listeners, then observers on
     * viewLifecycleOwner. The first replayed LiveData values therefore land on a fully set-up
     * layout. The dialog callback and broadcast receiver are registered last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = view.context
        initializeUi(context)
        setUiListener()
        observerData()
        initDialogUtil()
        // Reports the page visit once per view creation; onHiddenChanged repeats the report each
        // time the page is shown again.
        AppMarKEventUtil.initialize().visitPageRealtime("/user/index")
        registerLocalBroadcastReceiver()
    }

    /**
     * Every resume reloads login status and both banner groups and empties the reported-banner
     * set, so banner show events can fire again for this visit. The rest runs only while not
     * hidden. It restores the status bar and scroll and reopens the dialog gate. If login is
     * already known to be true, it also loads user data, using the cache only on the very first
     * render.
     */
    override fun onResume() {
        super.onResume()
        mViewModel?.loadLoginStatus()
        //Banner是否显示
        mViewModel?.loadBannerTop()
        mViewModel?.loadBannerBottom()
        mReportedBanner.clear()
        if (!isHidden) {
            onFragmentShow()
            //是否显示对话框
            isShowDialog = true
            // After the first render, the upload-avatar tip is forced hidden on each visible
            // resume, so the 3 second tip can only stay up during the first render.
            if (!mFirstRenderUi) {
                mViewBinding.sharpViewUploadAvatar.visibility = View.GONE
            }
            // checkLogin reads whatever value the login LiveData holds at this moment; when it is
            // false or unset, user data is not loaded here and waits for the login broadcast or a
            // later resume.
            if (checkLogin()) {
                initializeData(mFirstRenderUi)
                mFirstRenderUi = false
            }
        }
        // Asked on every visible resume; the work component service decides whether the seeking
        // dialog is due.
        if (!isHidden) {
            checkIfShoOpenSeekingDialog()
        }
    }

    /**
     * Tells the home dialog service to stop showing dialogs once this page is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        ServiceHelper.getServiceProvider(IMineHomeDialogShowUtilsService::class.java)
                ?.setStartShowDialog(false)
    }

    /**
     * Removes the local receiver registered in onViewCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterLocalBroadcastReceiver()
    }

    /**
     * Clears the static photo result listener, whose object refers back to this fragment, and lets
     * the recruitment card service release the card view it built.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        TakePhotoHelper.setOnTakePictureResultListener(null)
        getRecruitmentCardService()?.onDestroyView()
    }

    /**
     * Handles tab switches, where onResume does not run. It resets and re-checks banner exposure,
     * reports the page visit, and reports one show event for each item in each of the three
     * function block lists. It then reopens the dialog gate, restores the status bar and scroll,
     * hides the avatar tip and checks the seeking dialog. Unlike onResume it reloads no data.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!isHidden) {
            mReportedBanner.clear()
            markBannerShow()
            AppMarKEventUtil.initialize().visitPageRealtime("/user/index")
            // Reads the LiveData values directly; a block whose list has not loaded yet reports
            // nothing here.
            mViewModel?.myServiceFuncLive?.value
                    ?.forEach { vo ->
                        // 打点
                        AppMarKEventUtil.initialize()
                                .onFuncShow("/user/index", vo.id()?.toInt())
                    }
            mViewModel?.myBenefitsFuncLive?.value
                    ?.forEach { vo ->
                        // 打点
                        AppMarKEventUtil.initialize()
                                .onFuncShow("/user/index", vo.id()?.toInt())
                    }
            mViewModel?.myWorkDayFuncLive?.value
                    ?.forEach { vo ->
                        // 打点
                        AppMarKEventUtil.initialize()
                                .onFuncShow("/user/index", vo.id()?.toInt())
                    }
            // Reopening the gate lets the next showDialogQueue call start the queue; nothing here
            // starts it.
            isShowDialog = true
            onFragmentShow()
            mViewBinding.sharpViewUploadAvatar.visibility = View.GONE
            checkIfShoOpenSeekingDialog()
        }
    }

    //初始化 对话框队列工具类数据

    private var isShowDialog = false
    /**
     * True until the first user-data load. That load is the only one that may use the cache, and
     * after it each visible resume hides the avatar tip. The login broadcast also sets it to
     * false.
     */
    private var mFirstRenderUi = true

    /**
     * Pairs of (group id, banner id) already reported as shown in the current visit. onBannerShow
     * adds to it, while onResume and onHiddenChanged clear it, so each pair is reported at most
     * once per visit. Example: group 12 with banner 5 is stored as (12, 5).
     */
    private val mReportedBanner: MutableSet<Pair<Int?, Int?>> = HashSet()

    /**
     * Adds the queue singleton as a lifecycle observer and registers the show callback, which
     * returns whether the item was handled. While hidden or not resumed, it pauses the queue and
     * returns false. Otherwise it acts on parentType and returns true, even for types with no
     * branch. An exception while showing is printed and returns false.
     */
    private fun initDialogUtil() {
        lifecycle.addObserver(UserDialogQueueUtil.getInstance())
        UserDialogQueueUtil.getInstance()
                .addOnShowDialogListener { queueData: QueueData ->
                    if (isHidden || !isResumed) {
                        // 设置当前是否可允许展示对话框
                        UserDialogQueueUtil.getInstance()
                                .changeStartShowDialogStatus(false)
                        return@addOnShowDialogListener false
                    }
                    try {
                        // Types 1 and 3 only start view model price requests; types 2 and 7 open
                        // their dialog directly here.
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
                        true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                }
    }



    /**
     * The three function blocks share one setup: a 4-column vertical grid, their own adapter, and
     * a spacing decoration that gets the 3x and 1x scaffold dimensions as its last two arguments.
     * The titles set here are defaults; updateUserInfoExtra rewrites the benefits title per role.
     */
    private fun initializeUi(context: Context) {
        mViewBinding.tvWorkStatue.setTextBoldDefault()
        mViewBinding.tvContactService.setTextBoldDefault()

        mViewBinding.layoutFuncBlockMyBenefits.tvBlockTitle.text = "牛人福利"
        mViewBinding.layoutFuncBlockMyBenefits.rvFunction.layoutManager =
                GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        mViewBinding.layoutFuncBlockMyBenefits.rvFunction.adapter = mMyBenefitsFuncAdapter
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

        // Only attaches adapters; the carousels stay empty until updateBannerTop and
        // updateBannerBottom fill them.
        mViewBinding.banner1.setBannerAdapter(mBanner1Adapter)
        mViewBinding.banner2.setBannerAdapter(mBanner2Adapter)
        mViewBinding.banner3.setBannerAdapter(mBanner3Adapter)
        mViewBinding.banner4.setBannerAdapter(mBanner4Adapter)
        // Registers camera and crop result handling against this fragment; the resulting image
        // path is delivered to the listener set at the end of setUiListener.
        TakePhotoHelper.registerForActivityResult(this, true)
        TakePhotoHelper.registerCropForActivityResult(this)
    }


    /**
     * Each carousel gets the same pair of listeners. A click opens the banner and reports it with
     * the group id found by position string in the top or bottom result, or -1 when absent. A page
     * listener stores the current index and reports exposure only while the carousel is fully on
     * screen.
     */
    private fun setUiListener() {
        // ----- Banner -----

        // banner 点击
        mViewBinding.banner1.bannerView.setOnBannerClickListener { position ->
            mBanner1Adapter.getBannerData(position).also {
                onBannerClick(it)
                // When no data exists for the tapped position, onBannerClick shows an error toast
                // and the click report is skipped.
                if (null != it) {
                    AppMarKEventUtil.initialize().clickBanner("/user/index",
                        it.id,
                        mViewModel?.bannerTopLive?.value?.banner_list?.find { it?.position == "home-banner-multi-1" }?.id
                            ?: -1
                    )
                }
            }
        }
        // The stored index is what markBannerShow later reports when a scroll brings this carousel
        // fully into view.
        mViewBinding.banner1.bannerView.setOnPageListener {
            banner1CurrentIndex = it
            // Page changes while the carousel is partly off screen are not reported; a later
            // scroll into view reports the page stored above.
            if (mViewBinding.banner1.fullyWithinScreen()) {
                onBannerShow(
                    mBanner1Adapter.getBannerData(it)?.id,
                    mViewModel?.bannerTopLive?.value?.banner_list?.find { it?.position == "home-banner-multi-1" }?.id
                )
            }
        }
        mViewBinding.banner2.bannerView.setOnBannerClickListener { position ->
            mBanner2Adapter.getBannerData(position).also {
                onBannerClick(it)
                if (null != it) {
                    AppMarKEventUtil.initialize().clickBanner("/user/index",
                        it.id,
                        mViewModel?.bannerTopLive?.value?.banner_list?.find { it?.position == "home-banner-multi-2" }?.id
                            ?: -1
                    )
                }
            }
        }
        mViewBinding.banner2.bannerView.setOnPageListener {
            banner2CurrentIndex = it
            if (mViewBinding.banner2.fullyWithinScreen()) {
                onBannerShow(
                    mBanner2Adapter.getBannerData(it)?.id,
                    mViewModel?.bannerTopLive?.value?.banner_list?.find { it?.position == "home-banner-multi-2" }?.id
                )
            }
        }
        // Slots 3 and 4 look up their group in the bottom banner result rather than the top one.
        mViewBinding.banner3.bannerView.setOnBannerClickListener { position ->
            mBanner3Adapter.getBannerData(position).also {
                onBannerClick(it)
                if (null != it) {
                    AppMarKEventUtil.initialize().clickBanner("/user/index",
                        it.id,
                        mViewModel?.bannerBottomLive?.value?.banner_list?.find { it?.position == "home-banner-multi-3" }?.id
                            ?: -1
                    )
                }
            }
        }
        mViewBinding.banner3.bannerView.setOnPageListener {
            banner3CurrentIndex = it
            if (mViewBinding.banner3.fullyWithinScreen()) {
                onBannerShow(
                    mBanner3Adapter.getBannerData(it)?.id,
                    mViewModel?.bannerBottomLive?.value?.banner_list?.find { it?.position == "home-banner-multi-3" }?.id
                )
            }
        }
        mViewBinding.banner4.bannerView.setOnBannerClickListener { position ->
            mBanner4Adapter.getBannerData(position).also {
                onBannerClick(it)
                if (null != it) {
                    AppMarKEventUtil.initialize().clickBanner("/user/index",
                        it.id,
                        mViewModel?.bannerBottomLive?.value?.banner_list?.find { it?.position == "home-banner-multi-4" }?.id
                            ?: -1
                    )
                }
            }
        }
        mViewBinding.banner4.bannerView.setOnPageListener {
            banner4CurrentIndex = it
            if (mViewBinding.banner4.fullyWithinScreen()) {
                onBannerShow(
                    mBanner4Adapter.getBannerData(it)?.id,
                    mViewModel?.bannerBottomLive?.value?.banner_list?.find { it?.position == "home-banner-multi-4" }?.id
                )
            }
        }


        // ----- 事件 -----
        mViewBinding.layoutFuncBlockMyBenefits.rvFunction.attachOnItemClickListener { _, position: Int, _ ->
            onBlockFunClick(mMyBenefitsFuncAdapter.getItem(position))
            // Reads the same position again for the report, so handling and report refer to the
            // same cell; a null cell is ignored by both, since onBlockFunClick returns on its null
            // link.
            mMyBenefitsFuncAdapter.getItem(position)?.also {
                AppMarKEventUtil.initialize().onFuncClick("/user/index",
                    it.id()?.toInt(),
                    it.name()?.toString())
            }
            true
        }
        mViewBinding.layoutFuncBlockMyService.rvFunction.attachOnItemClickListener { _, position: Int, _ ->
            onBlockFunClick(mMyServiceFuncAdapter.getItem(position))
            mMyServiceFuncAdapter.getItem(position)?.also {
                AppMarKEventUtil.initialize().onFuncClick("/user/index",
                    it.id()?.toInt(),
                    it.name()?.toString())
            }
            true
        }
        mViewBinding.layoutFuncBlockMyRecord.rvFunction.attachOnItemClickListener { _, position: Int, _ ->
            onBlockFunClick(mMyRecordFuncAdapter.getItem(position))
            mMyRecordFuncAdapter.getItem(position)?.also {
                AppMarKEventUtil.initialize().onFuncClick("/user/index",
                    it.id()?.toInt(),
                    it.name()?.toString())
            }
            true
        }
        // Every scroll step re-checks all four carousels; mReportedBanner filters repeats, so only
        // the first fully visible moment of each banner in a visit is reported.
        mViewBinding.nsvBody.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, _, _, _ ->
            markBannerShow()
        })

        // All of these views share one dispatcher, which requires a logged-in state first and then
        // branches on the view id.
        mViewBinding.llUserInfo.setOnClickListener(this::onViewClick)
        mViewBinding.tvCertification.setOnClickListener(this::onViewClick)
        mViewBinding.tvWorkStatue.setOnClickListener(this::onViewClick)
        mViewBinding.llWorkStatueHide.setOnClickListener(this::onViewClick)
        mViewBinding.univKaigongbean.setOnClickListener(this::onViewClick)
        mViewBinding.univPoints.setOnClickListener(this::onViewClick)
        mViewBinding.univCollects.setOnClickListener(this::onViewClick)
        mViewBinding.univContactRecord.setOnClickListener(this::onViewClick)
        mViewBinding.clSwitchRoleBoss.setOnClickListener(this::onViewClick)
        mViewBinding.clSwitchRoleWorker.setOnClickListener(this::onViewClick)
        mViewBinding.vfBoss.setOnClickListener(this::onViewClick)
        mViewBinding.vfWorker.setOnClickListener(this::onViewClick)
        mViewBinding.llGroupBomb.setOnClickListener(this::onViewClick)
        mViewBinding.llPosition.setOnClickListener(this::onViewClick)
        mViewBinding.llQuickCall.setOnClickListener(this::onViewClick)
        mViewBinding.llUnlimitedChat.setOnClickListener(this::onViewClick)
        mViewBinding.llPointsLayout.setOnClickListener(this::onViewClick)
        mViewBinding.llResumeLayout.setOnClickListener(this::onViewClick)
        mViewBinding.llUrgentLayout.setOnClickListener(this::onViewClick)
        mViewBinding.llPropsStore.setOnClickListener(this::onViewClick)
        mViewBinding.clSave.setOnClickListener(this::onViewClick)
        mViewBinding.clVipJobSingle.setOnClickListener(this::onViewClick)
        mViewBinding.tvScan.setOnClickListener(this::onViewClick)
        mViewBinding.tvSwitchRole.setOnClickListener(this::onViewClick)
        mViewBinding.clContactService.setOnClickListener(this::onViewClick)
        mViewBinding.userBossPropTv.setOnClickListener(this::onViewClick)
        mViewBinding.clResumeLayout.setOnClickListener(this::onViewClick)
        mViewBinding.flCompanyVerify.setOnClickListener(this::onViewClick)
        mViewBinding.llRecruitmentData.setOnClickListener(this::onViewClick)
        // The camera icon opens the avatar chooser directly, without the login check that
        // onViewClick applies.
        mViewBinding.ivUploadAvatarCamera.setOnClickListener { showChooseAvatarBottomDialog() }

        TakePhotoHelper.setOnTakePictureResultListener(object :
            TakePhotoHelper.OnTakePictureResultListener {
            // Results from both the camera and the crop flow arrive here and are uploaded as the
            // avatar.
            override fun onResult(resultCode: Int, imgPath: String) {
                uploadAvatarFile(imgPath) // 头像
            }
        })
    }

    /**
     * Reports exposure for each carousel that is fully on screen and has data. It uses the page
     * index last stored by that carousel's page listener (0 before any page change) and the group
     * id found by position string. Example: if banner 2 holds three items and the user swiped to
     * the third, index 2 is reported once; repeats do nothing until the set is cleared.
     */
    private fun markBannerShow() {
        // 判断第一个banner区域是否在屏幕内完全显示
        val banner1View = mViewBinding.banner1.bannerView
        val isBanner1ViewFullyVisible = banner1View.fullyWithinScreen()

        if (isBanner1ViewFullyVisible
            && mBanner1Adapter.bannerDataList.isNotEmpty()
            && mBanner1Adapter.bannerDataList.size > 0) {
            val banner1Data = mBanner1Adapter.getBannerData(banner1CurrentIndex)
            val bannerId = banner1Data?.id

            val bannerTopData = mViewModel?.bannerTopLive?.value
            // A missing result or list falls back to an empty list; the group id is then null and
            // onBannerShow sends it as 0.
            val bannerTopDataList = bannerTopData?.banner_list ?: arrayListOf()
            val banner1Group = bannerTopDataList.filterNotNull().firstOrNull { it.position == "home-banner-multi-1" }
            val groupId = banner1Group?.id
            onBannerShow(bannerId, groupId)
        }

        // 判断第二个banner区域是否在屏幕内完全显示
        val banner2View = mViewBinding.banner2.bannerView
        val isBanner2ViewFullyVisible = banner2View.fullyWithinScreen()

        if (isBanner2ViewFullyVisible
            && mBanner2Adapter.bannerDataList.isNotEmpty()
            && mBanner2Adapter.bannerDataList.size > 0) {
            val banner2Data = mBanner2Adapter.getBannerData(banner2CurrentIndex)
            val bannerId = banner2Data?.id

            val bannerTopData = mViewModel?.bannerTopLive?.value
            val bannerTopDataList = bannerTopData?.banner_list ?: arrayListOf()
            val banner2Group = bannerTopDataList.filterNotNull().firstOrNull { it.position == "home-banner-multi-2" }
            val groupId = banner2Group?.id
            onBannerShow(bannerId, groupId)
        }

        // 判断第三个banner区域是否在屏幕内完全显示
        val banner3View =mViewBinding.banner3.bannerView
        val isBanner3ViewFullyVisible = banner3View.fullyWithinScreen()

        if (isBanner3ViewFullyVisible
            && mBanner3Adapter.bannerDataList.isNotEmpty()
            && mBanner3Adapter.bannerDataList.size > 0) {
            val banner3Data = mBanner3Adapter.getBannerData(banner3CurrentIndex)
            val bannerId = banner3Data?.id

            val bannerBottomData = mViewModel?.bannerBottomLive?.value
            val bannerBottomDataList = bannerBottomData?.banner_list ?: arrayListOf()
            val banner3Group = bannerBottomDataList.filterNotNull().firstOrNull { it.position == "home-banner-multi-3" }
            val groupId = banner3Group?.id
            onBannerShow(bannerId, groupId)
        }

        // 判断第四个banner区域是否在屏幕内完全显示
        val banner4View = mViewBinding.banner4.bannerView
        val isBanner4ViewFullyVisible = banner4View.fullyWithinScreen()

        if (isBanner4ViewFullyVisible
            && mBanner4Adapter.bannerDataList.isNotEmpty()
            && mBanner4Adapter.bannerDataList.size > 0) {
            val banner4Data = mBanner4Adapter.getBannerData(banner4CurrentIndex)
            val bannerId = banner4Data?.id

            val bannerBottomData = mViewModel?.bannerBottomLive?.value
            val bannerBottomDataList = bannerBottomData?.banner_list ?: arrayListOf()
            val banner4Group = bannerBottomDataList.filterNotNull().firstOrNull { it.position == "home-banner-multi-4" }
            val groupId = banner4Group?.id
            onBannerShow(bannerId, groupId)
        }
    }

    /**
     * This must run after the view exists, because viewLifecycleOwner and mViewBinding are read
     * here. The observers detach when the view is destroyed.
     */
    // The view model's data goes to the page through these observers, one per LiveData.
    private val userInfoExtraObserver = MineFragmentUserInfoExtraObserver(this)
    private val userRightsInfoObserver = MineFragmentUserRightsInfoObserver(this)
    private val userWorkStatusObserver = MineFragmentUserWorkStatusObserver(this)
    private val largeReChargeDialogObserver = MineFragmentLargeReChargeDialogObserver(this)
    private val kaigongBeanAmountObserver = MineFragmentKaigongBeanAmountObserver(this)
    private val pointsAmountObserver = MineFragmentPointsAmountObserver(this)
    private val collectAmountObserver = MineFragmentCollectAmountObserver(this)
    private val contactRecordAmountObserver = MineFragmentContactRecordAmountObserver(this)
    private val kaigongBeanBubbleObserver = MineFragmentKaigongBeanBubbleObserver(this)
    private val myWorkBlockFlipperObserver = MineFragmentMyWorkBlockFlipperObserver(this)
    private val workStatusVoObserver = MineFragmentWorkStatusVoObserver(this)
    private val economicalPackagePriceObserver = MineFragmentEconomicalPackagePriceObserver(this)
    private val chatFreePackagePriceObserver = MineFragmentChatFreePackagePriceObserver(this)
    private val bannerTopObserver = MineFragmentBannerTopObserver(this)
    private val bannerBottomObserver = MineFragmentBannerBottomObserver(this)
    private val unreadTotalObserver = MineFragmentUnreadTotalObserver(this)

    /**
     * Registers every observer on viewLifecycleOwner, so each view recreation subscribes afresh
     * and LiveData replays its latest values into the new views. Most values go to the observer
     * objects; function block lists, recruit data and company check text are handled inline.
     */
    private fun observerData() {
        mViewModel?.userUserInfoExtraLive?.observe(viewLifecycleOwner) {
            userInfoExtraObserver(it)
        }
        mViewModel?.userRightsInfoBean?.observe(viewLifecycleOwner) {
            userRightsInfoObserver(it)
        }
        mViewModel?.userWorkStatusLive?.observe(viewLifecycleOwner) {
            userWorkStatusObserver(it)
        }

        mViewModel?.largeReChargeDialogShow?.observe(viewLifecycleOwner) {
            largeReChargeDialogObserver(it)
        }

        mViewModel?.kaigongBeanAmountLive?.observe(viewLifecycleOwner) {
            kaigongBeanAmountObserver(it)
        }
        mViewModel?.pointsAmountLive?.observe(viewLifecycleOwner) {
            pointsAmountObserver(it)
        }
        mViewModel?.collectAmountLive?.observe(viewLifecycleOwner) {
            collectAmountObserver(it)
        }
        mViewModel?.contactRecordAmount?.observe(viewLifecycleOwner) {
            contactRecordAmountObserver(it)
        }
        // 开工豆气泡
        mViewModel?.kaigongBeanBubbleLive?.observe(viewLifecycleOwner) {
            kaigongBeanBubbleObserver(it)
        }
        // 积分气泡
        mViewModel?.pointsBubbleLive?.observe(viewLifecycleOwner) {
            // Any points bubble value only clears the bubble; the value itself is never shown.
            hidePointsBubble()
        }
        // 功能块数据
        mViewModel?.myWorkBlockFlipperLive?.observe(viewLifecycleOwner) {
            myWorkBlockFlipperObserver(it)
        }
        mViewModel?.workStatusVo?.observe(viewLifecycleOwner) {
            workStatusVoObserver(it)
        }
        // 经济型套餐价格
        mViewModel?.economicalPackagePrice?.observe(viewLifecycleOwner) {
            economicalPackagePriceObserver(it)
        }
        // 畅聊套餐价格
        mViewModel?.chatFreePackagePrice?.observe(viewLifecycleOwner) {
            chatFreePackagePriceObserver(it)
        }
        mViewModel?.myServiceFuncLive?.observe(viewLifecycleOwner) {
            // Show events are reported once per fragment, for the first non-empty list. Visibility
            // and submission then happen on every update, so a null or empty list hides the whole
            // block.
            if (isServiceEnableMark && !it.isNullOrEmpty()) {
                it.forEach { vo ->
                    AppMarKEventUtil.initialize().onFuncShow("/user/index", vo.id()?.toInt())
                }
                isServiceEnableMark = false
            }
            mViewBinding.layoutFuncBlockMyService.root.isVisible = !it.isNullOrEmpty()
            mMyServiceFuncAdapter.submitData(it)
        }
        mViewModel?.myBenefitsFuncLive?.observe(viewLifecycleOwner) {
            if (isBenefitsEnableMark && !it.isNullOrEmpty()) {
                it.forEach { vo ->
                    AppMarKEventUtil.initialize().onFuncShow("/user/index", vo.id()?.toInt())
                }
                isBenefitsEnableMark = false
            }
            mViewBinding.layoutFuncBlockMyBenefits.root.isVisible = !it.isNullOrEmpty()
            mMyBenefitsFuncAdapter.submitData(it)
        }
        mViewModel?.myWorkDayFuncLive?.observe(viewLifecycleOwner) {
            if (isWorkDayEnableMark && !it.isNullOrEmpty()) {
                it.forEach { vo ->
                    AppMarKEventUtil.initialize().onFuncShow("/user/index", vo.id()?.toInt())
                }
                isWorkDayEnableMark = false
            }
            mViewBinding.layoutFuncBlockMyRecord.root.isVisible = !it.isNullOrEmpty()
            mMyRecordFuncAdapter.submitData(it)
        }
        mViewModel?.bannerTopLive?.observe(viewLifecycleOwner) {
            bannerTopObserver(it)
        }
        mViewModel?.bannerBottomLive?.observe(viewLifecycleOwner) {
            bannerBottomObserver(it)
        }
        // 消息未读总数
        mViewModel?.unreadTotal?.observe(viewLifecycleOwner) {
            unreadTotalObserver(it)
        }
        // Role 1 hides and clears the card. For other roles, the card view is added to its
        // container on the first delivery that finds it built by showRecruitmentCardView. Data
        // that arrives before the view exists is not shown, and later deliveries only pass data to
        // the service.
        mViewModel?.mMyRecruitListLiveData?.observe(viewLifecycleOwner) {
            if (userRole == 1) {
                hideRecruitmentCardView()
                return@observe
            }
            if (mViewBinding.flRecruitmentCard.childCount > 0) {//不是第一次，有孩子的话，就直接设置数据
                mViewBinding.flRecruitmentCard.visibility = View.VISIBLE
                getRecruitmentCardService()?.setRecruitmentData(it)
            } else {
                mRecruitmentCardOptionsView?.let { v ->
                    mViewBinding.flRecruitmentCard.visibility = View.VISIBLE
                    mViewBinding.flRecruitmentCard.addView(v)
                    getRecruitmentCardService()?.setRecruitmentData(it)
                }
            }
        }
        // A non-empty text shows the tip row and shakes it once per fragment; an empty text hides
        // the row and leaves the previous text in place.
        mViewModel?.mCompanyCheckStatusTextLiveData?.observe(viewLifecycleOwner) {
            mViewBinding.clResumeLayout.visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
            setCompanyAnim()
            if (it.isNotEmpty()) {
                if (!mUserTipsShaken) {
                    shakeView(mViewBinding.clResumeLayout)
                    mUserTipsShaken = true
                }
                mViewBinding.tvResumeCheckState.text = it
            }

        }
    }

    /**
     * Scrolls only when the role from the last user-data load differs from the role UserManager
     * reports now. userRole itself changes later, when updateUserInfoExtra runs.
     */
    private fun scrollToTop() {
        if (userRole != UserManager.getUserRole()) {
            // 尝试滚动到顶部
            mViewBinding.nsvBody.scrollTo(0, 0)
        }
    }

    /**
     * Both requests deliver their results through the observers; useCache is true only on the
     * first render after onResume.
     */
    private fun initializeData(useCache: Boolean){
        mViewModel?.loadUserInfoExtras(useCache)
        mViewModel?.loadBlockFunc()
    }

    //注册当前User模块广播接收器
    private fun registerLocalBroadcastReceiver(){
        // Skipped when the fragment has no context; LocalBroadcastManager delivers only in-process
        // intents, and here only those with the two listed actions.
        context?.let {
            LocalBroadcastManager.getInstance(it).registerReceiver(mBroadcastReceiver, IntentFilter().apply {
                addAction("POST_LOGIN_SUCCESS")
                addAction("login_out_success")
            })
        }
    }

    //注销当前User模块广播接收器
    private fun unregisterLocalBroadcastReceiver(){
        context?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(mBroadcastReceiver)
        }
    }

    /**
     * Renders user extras. Name, phone, avatar, VIP icon, upload tip and certification are set
     * even for null data, with placeholders where needed. Role-dependent work runs only for
     * non-null data. That work also stores the role, the expected address and the extras for later
     * clicks. It ends by choosing between the popup-status request and the rights request.
     */
    internal fun updateUserInfoExtra(userInfoExtra: UserInfoExtraVo?) {
        mViewBinding.tvName.text = userInfoExtra?.showName() ?: context.placeholder()
        // 处理昵称显示省略
        mViewBinding.tvName.setEllipsizeEnd(4)
        // An empty or null phone leaves the previous text. An 11-character number keeps its first
        // and last three characters, so 13812345678 becomes 138*****678; any other length is shown
        // unmasked. Role 2 may later overwrite this text with the position and company
        // description.
        if (!userInfoExtra?.userPhone().isNullOrEmpty()) {
            mViewBinding.tvPhone.text = userInfoExtra?.userPhone()?.let {
                if (it.length == 11) {
                    val formattedPhone = "${it.substring(0, 3)}*****${it.substring(8)}"
                    "手机号 : $formattedPhone"
                } else {
                    "手机号 : $it"
                }
            }
        }
        ImageLoaderHelper.loadAvatarForMine(mViewBinding.ivAvatar, userInfoExtra?.avatarLink())
        // 用户头像修饰标识
        mViewBinding.ivVipIcon.visible(userInfoExtra?.isVip_2() == true)
        // Null extras give true here, so the upload controls stay hidden until the data reports a
        // default avatar.
        handleUploadAvatarSharpView((userInfoExtra?.isDefaultAvatarLink() != true))
        // Example: certification 3 (binary 11) has bit 0 set and shows the verified label; 2
        // (binary 10) does not, so the verify button stays visible.
        var certification = userInfoExtra?.certification() ?: 0
        //将1移动小标志位 与当前状态进行与运算 如果结果为1真实姓名认证成功
        if((certification and 1) != 0){
            mViewBinding.tvCertificationRealName.visibility = View.VISIBLE
            mViewBinding.tvCertification.visibility = View.GONE
        } else {
            mViewBinding.tvCertificationRealName.visibility = View.GONE
            mViewBinding.tvCertification.visibility = View.VISIBLE
        }
        userInfoExtra?.let {
            // Any role other than 1 takes the recruiter branch of the when below, while the
            // company detail request here runs only for exactly 2.
            userRole = it.userRole()
            ChooseRoleUtils.saveRole(userRole)
            val resumeCheckStatus = userInfoExtra.resumeCheckingFieldsData.orEmpty()
            val resumeCheckFailStatus = userInfoExtra.resumeCheckingFailFieldsData.orEmpty()
            if (userRole == 2) {
                // A missing company id is sent as 0L.
                val companyId = userInfoExtra.company()?.id ?: 0L
                // 获取公司信息
                mViewModel.getCompanyDetail(companyId, userInfoExtra.readCompanyVerifyState(),resumeCheckStatus,resumeCheckFailStatus)
            }else{
                // Failed codes 2 through 6 show the resume dot. Code 7, or an attachment status
                // above 0, shows the attachment dot. Example: a fail list of [7] with attachment
                // status 0 hides the resume dot and shows the attachment dot.
                val isDescContentFail = resumeCheckFailStatus.any { checkFail->
                    checkFail in setOf(2, 3, 4, 5, 6) }
                mViewBinding.vResumeNotify.visibility = if (isDescContentFail) View.VISIBLE else View.GONE
                val isAttachmentFail = resumeCheckFailStatus.any { checkFail-> checkFail == 7 }
                mViewBinding.vAttachmentResumeNotify.visibility = if (!isAttachmentFail && userInfoExtra.priorityWorkerAttachmentsCheckStatus<=0) View.GONE else View.VISIBLE
                // Checking codes win over failed codes for the tip text: with checking [3] and
                // failed [7], the text is built from [3] with the failed flag false.
                if(resumeCheckStatus.isNotEmpty() || resumeCheckFailStatus.isNotEmpty()){
                    // 有审核中或审核失败时展示
                    mViewBinding.clResumeLayout.visibility = View.VISIBLE
                   if (!mUserTipsShaken){
                       shakeView(mViewBinding.clResumeLayout)
                       mUserTipsShaken = true
                   }
                    // 显示简历 - 审核状态文案
                    val checkStatusStr = if (resumeCheckStatus.isNotEmpty()){
                        // 审核中
                        mViewModel.getCheckStatusText(resumeCheckStatus, false, 1)
                    }else{
                        // 审核失败
                        mViewModel.getCheckStatusText(resumeCheckFailStatus, true, 1)
                    }
                    mViewBinding.tvResumeCheckState.text = checkStatusStr
                }else{
                    // 仅附件简历有审核状态时展示
                   if (userInfoExtra.priorityWorkerAttachmentsCheckStatus>0){
                       mViewBinding.clResumeLayout.visibility = View.VISIBLE
                       mViewBinding.tvResumeCheckState.text = mViewModel.getCheckStatusText(listOf(7), userInfoExtra.priorityWorkerAttachmentsCheckStatus == 1, 1)
                    }else{
                       mViewBinding.clResumeLayout.visibility = View.GONE
                   }
                }
            }
            // 获取用户期望地址模型数据
            expectAddress = userInfoExtra.expectAddress
            // 保存用户信息模型数据
            mUserInfoExtra = userInfoExtra
            // The percentage comes straight from the data; a value of 80 shows 完善度80%.
            mViewBinding.tvResumeState.text = "完善度${userInfoExtra.resumePerfectness()}%"
            /**
             * 切换视图
             */
            // 根据角色显示不同内容
            when (userRole) {
                1 -> {
                    // 工人视图
                    mViewBinding.tvSwitchRole.text = "我要招人"
                    mViewBinding.tvOptimizeResumeEntry.setText(R.string.user_optimize_resume)
                    mViewBinding.llWorker.visibility = View.VISIBLE
                    mViewBinding.llBoss.visibility = View.GONE
                    mViewBinding.layoutFuncBlockMyBenefits.tvBlockTitle.text = "牛人福利"
                    //审核失败未读提示数量更新状态
                    if (userInfoExtra.rejectJobCount() > 0){
                        mViewModel?.setRejectJobUnread(1)
                    }else{
                        mViewModel?.setRejectJobUnread(null)
                    }
                    updateWorkerCardInfo(userInfoExtra)
                    hideRecruitmentCardView()
                }
                else -> {
                    // 老板视图
                    logE("===动效==${userInfoExtra.isDisplayCompleteTheProfileAmin()}==")
                    mViewBinding.tvSwitchRole.text = "我要找工作"
                    mViewBinding.tvOptimizeResumeEntry.setText(R.string.user_base_info)
                    mViewBinding.layoutFuncBlockMyBenefits.tvBlockTitle.text = "老板福利"
                    mViewBinding.llWorker.visibility = View.GONE
                    mViewBinding.llBoss.visibility = View.VISIBLE
                    //审核失败未读提示数量更新状态
                    if (userInfoExtra.rejectJobCount() > 0){
                        mViewBinding.llCompanyNotify.visibility = View.VISIBLE
                        mViewBinding.tvCompanyNotify.text = userInfoExtra.rejectJobCount().toString()
                        mViewModel?.setRejectJobUnread(userInfoExtra.rejectJobCount())
                    }else{
                        mViewBinding.llCompanyNotify.visibility = View.GONE
                        mViewModel?.setRejectJobUnread(null)
                    }
                    isVerified = userInfoExtra.verified()
                    isEnterpriseVip = userInfoExtra.isVip_2()
                    setCompanyStatus(userInfoExtra.readCompanyVerifyState())
                    setCompanyAnim()
                    showRecruitmentCardView()
                    // A non-empty position and company description replaces the phone text written
                    // earlier in this method.
                    val positionAndCompanyDesc = mViewModel.getPositionAndCompanyDesc(userInfoExtra)
                    if (positionAndCompanyDesc.isNotEmpty()) {
                        mViewBinding.tvPhone.text = positionAndCompanyDesc
                    }
                }
            }
            // Runs after the role branch, with the role just read, for every non-null extras
            // update.
            getLargeRechargeShow(userRole)
        }
    }

    /**
     * Hides the container; the service is told to clear its data only once the card view has been
     * built.
     */
    private fun hideRecruitmentCardView() {
        mViewBinding.flRecruitmentCard.visibility = View.GONE
        if (mRecruitmentCardOptionsView != null) {
            getRecruitmentCardService()?.setRecruitmentData(null)
        }
    }

    private fun getRecruitmentCardService(): IRecruitmentCardService? {
        return ServiceHelper.getServiceProvider(IRecruitmentCardService::class.java)
    }

    /**
     * If the container already has a child, it only re-requests recruit data. Otherwise it builds
     * the card view through the service and subscribes to the find-worker tab reset. It also binds
     * this fragment and requests data. The view is added to the container later by the recruit
     * data observer, so calls made before that delivery find the container empty and build again.
     */
    private fun showRecruitmentCardView() {
        if (mViewBinding.flRecruitmentCard.childCount > 0) {
            getPublishRecruitData()
            return
        }

        getRecruitmentCardService()?.let { recruitmentCardService ->
            recruitmentCardService.observeFindWorkerTabReSet(this) {
                getPublishRecruitData()
            }

            // The lambda given to BlockUtils is the only path from the card's options action back
            // into this fragment; whenever it runs, recruit data is requested again.
            this.mRecruitmentCardOptionsView = recruitmentCardService
                .getRecruitmentCardOptionsView(context) {
                    //关闭渔泡功能 按照渔泡赋能的逻辑去屏蔽
                    BlockUtils.blockForDaltaToBySceneWithDialog(
                        requireContext(),
                        1,
                        lifecycleScope,
                        "因业务调整,本服务将于近期关闭，请您前往效果更好的「鱼泡直聘」。",
                        "Rturn_daltatoB",
                        "发布/上线岗位"
                    ) {
                            getPublishRecruitData()
                    }
                }
            recruitmentCardService.bindParentFragment(this@MineFragment)
            getPublishRecruitData()
        }

    }

    /**
     * 非真实头像时展示上传头像按钮，并首次展示一个引导浮层，3s后隐藏
     */
    private fun handleUploadAvatarSharpView(isRealAvatar: Boolean) {
        mViewBinding.viewBgUploadAvatarCamera.visibility = if (!isRealAvatar) View.VISIBLE else View.GONE
        mViewBinding.ivUploadAvatarCamera.visibility = if (!isRealAvatar) View.VISIBLE else View.GONE
        if (isRealAvatar) {
            mViewBinding.sharpViewUploadAvatar.visibility = View.GONE
            return
        }
        // The tip shows once per fragment instance; later default-avatar renders keep only the
        // camera button.
        if (mShownUploadAvatarTipsPop) return
        mShownUploadAvatarTipsPop = true
        // Reads the role from UserManager rather than userRole, because this runs before
        // updateUserInfoExtra stores the new role.
        if (UserManager.getUserRole() == 2) {
            mViewBinding.tvSharpUploadAvatar.text = "添加真实的头像，更快\n招到优质牛人"
        } else {
            mViewBinding.tvSharpUploadAvatar.text = "添加真实的头像，快速\n找到高薪好工作"
        }
        mViewBinding.sharpViewUploadAvatar.visibility = View.VISIBLE

        val fragment = this
        // Hides the tip after 3 * 1000 = 3000 ms unless the fragment has been detached by then.
        mViewBinding.sharpViewUploadAvatar.postDelayed({
            if (fragment.isDetached) return@postDelayed
            // 展示3s后，立刻消失
            fragment.mViewBinding.sharpViewUploadAvatar.visibility = View.GONE
        }, 3 * 1000L)
    }

    /**
     * For role 2, it reads the stored timestamp under key_large_recharge plus the user id. A value
     * of 0 (never stored) or a timestamp not from today requests the system popup status.
     * Otherwise, and for every other role, it requests rights info directly. Example: a recruiter
     * whose stored time is from yesterday gets the popup status request.
     */
    private fun getLargeRechargeShow(userRole: Int) {
        val increaseDatabaseBeanTime =
            DataStoreProxy.instance().getValue("key_large_recharge" + UserManager.getUserId(), 0L)
        // 流程1.是商家 and 没有记录过或记录的不是今天：查询弹窗状态
        // 流程2.否则直接调用一下权益接口
        if (userRole == 2 && (increaseDatabaseBeanTime == 0L || !DateUtils.isToady(increaseDatabaseBeanTime))) {
            //商家
            mViewModel.getSystemPopupStatus()
        } else {
            mViewModel.getUserRightsInfo()
        }
    }

    /**
     * 重新拉取用户权益信息
     *
     * @param show 未使用
     */
    fun updateLargeRechargeShow(show: Boolean) {
        mViewModel.getUserRightsInfo()
    }

    /**
     * Shows the publish entry and the worker menu as opposites; null data leaves both as they
     * were. The click listener is set again on every call.
     */
    private fun updateWorkerCardInfo(userInfoExtra: UserInfoExtraVo?) {
        userInfoExtra?.let {
            //未发布名片时展示发布入口，已发布时展示工人菜单
            mViewBinding.clBusinessCard.visibility = if (!it.isPublishedBusinessCard) View.VISIBLE else View.GONE
            mViewBinding.llWorkerMenu.visibility = if (!it.isPublishedBusinessCard) View.GONE else View.VISIBLE
        }
        mViewBinding.ivPublishBusinessCard.setOnClickListener {
            skipPublishBusinessCard()
        }
    }

    /**
     * Opens the city selector seeded with the last chosen codes. On RESULT_OK with data, the codes
     * of the returned list replace the stored ones. A cancel, null data or a failed cast leaves
     * them unchanged, because clearing happens only after the cast.
     */
    private fun skipPublishBusinessCard() {
        ServiceHelper.getServiceProvider(ICitySelectorService::class.java)?.let {
            it.openCitySelectorPage(
                requireActivity() as Activity, mLastSelectedCityCodeList
            ) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    //似乎什么都数据都没返回
                    if (result.data == null) {
                        return@openCitySelectorPage
                    }
                    try {
                        val list = result.data!!.getSerializableExtra("cityDataList") as ArrayList<CityDataBean>
                        mLastSelectedCityCodeList.clear()
                        list.forEach { cityData ->
                            mLastSelectedCityCodeList.add(cityData.code)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Applies rights data, then runs three steps whether or not the bean was null. For role 2 it
     * schedules the enterprise equity request 500 ms later. It queues the auth dialog with the
     * current extras and tries to start the dialog queue. A null bean leaves the entries and the
     * bubble untouched.
     */
    fun setUserRightsInfo(userRightsInfoBean: UserRightsInfoBean?) {
        userRightsInfoBean?.let {
            val userInfoExtra = mUserInfoExtra
            // Extras that have not loaded yet leave the VIP entry as it is; only a known role 1
            // hides it.
            if (userInfoExtra != null && userInfoExtra.userRole() == 1) {
                //找工作身份隐藏单项VIP入口
                mViewBinding.clVipJobSingle.visibility = View.GONE
            }

            mUserRightsInfoBean = userRightsInfoBean
            // 快捷沟通：活动开启时展示
            mViewBinding.llQuickCall.visibility = if (userRightsInfoBean.quickCall?.isActivityEnable == true) View.VISIBLE else View.GONE
            // 无限沟通：活动开启时展示
            mViewBinding.llUnlimitedChat.visibility = if (userRightsInfoBean.unlimitedChat?.isActivityEnable == true) View.VISIBLE else View.GONE
            // 省钱套餐：找工作身份且返回了省钱套餐时展示
            mViewBinding.clSave.visibility = if ((userInfoExtra != null && userInfoExtra.userRole() == 1) && userRightsInfoBean.economical != null) {
                View.VISIBLE
            } else if ((userInfoExtra != null && userInfoExtra.userRole() == 1) && userRightsInfoBean.economical != null) {
                if (userRightsInfoBean.economical?.list.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            } else {
                View.GONE
            }

            // The label shows the expiry date when the package list is non-empty, otherwise a
            // promotional line. The clSave click later reads this label to choose its report
            // title.
            if (mViewBinding.clSave.visibility == View.VISIBLE) {
                mViewBinding.clSave.setText(
                    if (userRightsInfoBean.economical != null && !userRightsInfoBean.economical?.list.isNullOrEmpty()) {
                        "省钱套餐有效期至${
                            DateUtils.long2String(
                                "yyyy.MM.dd",
                                userRightsInfoBean?.economical?.expireTime ?: 0L
                            )
                        }"
                    } else {
                        "快速找工作，超级划算"
                    }
                )
            }

            //本月有即将过期的数量时展示角标文本
            val shouldShown = userRightsInfoBean.thisMonthExpiredBeanNum > 0
            //构建角标气泡
            val bubbleVo = UserNumberInfoBubbleCompat().apply {
                setBubbleAnimation(1)
                //角标文本
                setBubbleText(
                    if (shouldShown) "${userRightsInfoBean.thisMonthExpiredBeanNum}个即将过期" else null
                )
            }
            updateUserBeanBubble(bubbleVo)
        }
        if (mUserInfoExtra?.userRole() == 2) {
            postDelay(500L) {
                mViewModel.getEnterpriseEquity()
            }
        }
        // The auth dialog is queued on every rights update, but showDialogQueue starts the queue
        // only if the gate opened by onResume or onHiddenChanged is still open.
        UserDialogQueueUtil.getInstance().addAuthDialog(mUserInfoExtra)
        showDialogQueue()
    }

    private fun setCompanyAnim() {
        mViewModel?.userUserInfoExtraLive?.value?.readCompanyVerifyState()
        mViewModel.companyDetail?.isDisplayEnterpriseAmin
    }

    /**
     * 设置公司认证状态显示。
     *
     * @param status 公司认证状态码：
     *   0=未认证；1=审核中；2=认证驳回；3=已认证；4=即将过期；5=已过期。
     *
     * 作用：根据公司认证状态切换"企业认证/企业主页"区域的图标、标题与状态角标，
     * 并按状态显示/隐藏角标图片（未认证、已认证不显示角标）。
     */
    private fun setCompanyStatus(status: Int?) {
        // Null or any code outside 0 to 5 leaves the icon, title and badge as last set.
        when (status) {
            0 -> {
                // 未认证：企业认证图标，无角标。
                mViewBinding.ivCompanyVerifyIcon.setImageResource(R.drawable.user_ic_company_verify)
                mViewBinding.ivCompanyVerifyTitle.text = "企业认证"
                mViewBinding.ivCompanyVerifyStatus.visibility = View.GONE
            }
            1 -> {
                // 审核中：待审核角标。
                mViewBinding.ivCompanyVerifyIcon.setImageResource(R.drawable.user_ic_company_verify)
                mViewBinding.ivCompanyVerifyTitle.text = "企业认证"
                mViewBinding.ivCompanyVerifyStatus.setImageResource(R.drawable.user_ic_company_pending)
                mViewBinding.ivCompanyVerifyStatus.visibility = View.VISIBLE
            }
            2 -> {
                // 认证驳回：已驳回角标。
                mViewBinding.ivCompanyVerifyIcon.setImageResource(R.drawable.user_ic_company_verify)
                mViewBinding.ivCompanyVerifyTitle.text = "企业认证"
                mViewBinding.ivCompanyVerifyStatus.setImageResource(R.drawable.user_ic_companyu_rejected)
                mViewBinding.ivCompanyVerifyStatus.visibility = View.VISIBLE
            }
            3 -> {
                // 已认证：企业主页图标，无角标。
                mViewBinding.ivCompanyVerifyIcon.setImageResource(R.drawable.user_ic_company_home)
                mViewBinding.ivCompanyVerifyTitle.text = "企业主页"
                mViewBinding.ivCompanyVerifyStatus.visibility = View.GONE
            }
            4 -> {
                // 即将过期：即将过期角标。
                mViewBinding.ivCompanyVerifyIcon.setImageResource(R.drawable.user_ic_company_home)
                mViewBinding.ivCompanyVerifyTitle.text = "企业主页"
                mViewBinding.ivCompanyVerifyStatus.setImageResource(R.drawable.user_ic_company_expiring_soon)
                mViewBinding.ivCompanyVerifyStatus.visibility = View.VISIBLE
            }
            5 -> {
                // 已过期：已过期角标。
                mViewBinding.ivCompanyVerifyIcon.setImageResource(R.drawable.user_ic_company_home)
                mViewBinding.ivCompanyVerifyTitle.text = "企业主页"
                mViewBinding.ivCompanyVerifyStatus.visibility = View.VISIBLE
                mViewBinding.ivCompanyVerifyStatus.setImageResource(R.drawable.user_ic_company_expired)
            }
        }
    }

    /** 打开认证结果 H5 页面。 */
    private fun openCompanyCertificationResultH5() {
        loadH5Url("https://h5.app.example/user/certification/result")
    }

    /**
     * 更新用户工作状态显示。
     *
     * @param status 用户工作状态值对象，为 null 时同时隐藏状态区与折叠条。
     *
     * 作用：当存在有效工作状态文案时，显示折叠条并隐藏主状态区；
     * 状态码为 -1 时折叠条显示工作状态文本，否则显示子状态说明；
     * 没有有效文案时两者均隐藏。
     */
    internal fun updateUserWorkStatus(status: UserWorkStatusVo?) {
        val workStatusText = status?.workStatusText()
        if (status == null || workStatusText.isNullOrEmpty()) {
            mViewBinding.llWorkStatue.visibility = View.GONE
            mViewBinding.llWorkStatueHide.visibility = View.GONE
            return
        }

        mViewBinding.llWorkStatue.visibility = View.GONE
        mViewBinding.llWorkStatueHide.visibility = View.VISIBLE

        val statusCode = status.workStatusCode()
        if (statusCode == -1) {
            // 状态码为 -1：直接显示状态文本。
            mViewBinding.tvWorkStatueHide.text = status.workStatusText()
        } else {
            // 其他状态：显示子状态说明。
            val subText = mViewModel.getWorkStatusSubText(status.getSubWorkStatus())
            mViewBinding.tvWorkStatueHide.text = subText
        }
    }

    /**
     * 更新开工豆数值显示。
     *
     * @param amount 开工豆数量，null 时显示占位符。
     *
     * 作用：将开工豆数值写入"开工豆"统计项。
     */
    internal fun updateKaigongBeanAmount(amount: Int?) {
        mViewBinding.univKaigongbean.setContent(amount?.toString() ?: placeholder(context))
    }

    /**
     * 更新积分数值显示。
     *
     * @param amount 积分数量，null 时显示占位符。
     *
     * 作用：将积分数值写入"积分"统计项。
     */
    internal fun updatePointsAmount(amount: Int?) {
        mViewBinding.univPoints.setContent(amount?.toString() ?: placeholder(context))
    }

    /**
     * 更新收藏数量显示。
     *
     * @param amount 收藏数量，null 时显示占位符。
     *
     * 作用：将收藏数量写入"收藏"统计项。
     */
    internal fun updateCollectAmount(amount: Int?) {
        mViewBinding.univCollects.setContent(amount?.toString() ?: placeholder(context))
    }

    /**
     * 更新联系人记录数量显示。
     *
     * @param amount 联系人记录数量，null 时显示占位符。
     *
     * 作用：将联系人记录数量写入"联系人记录"统计项。
     */
    internal fun updateContactRecordAmount(amount: Int?) {
        mViewBinding.univContactRecord.setContent(amount?.toString() ?: placeholder(context))
    }

    /**
     * 更新开工豆气泡提示文本。
     *
     * @param bubble 用户Bean气泡数据，null 时隐藏气泡。
     *
     * 作用：把开工豆气泡文本设置到"开工豆"统计项的气泡区域。
     */
    internal fun updateKaigongBubble(bubble: UserNumberInfoBubbleVo?) {
        mViewBinding.univKaigongbean.setBubbleText(bubble?.bubbleText())
    }

    /** 隐藏积分气泡。 */
    private fun hidePointsBubble() {
        mViewBinding.univPoints.setBubbleText(null)
    }

    /**
     * 更新用户Bean（开工豆）气泡提示。
     *
     * @param bubble 用户Bean气泡数据，null 时气泡将被隐藏。
     *
     * 作用：把气泡文本设置到"开工豆"统计项的气泡区域。
     */
    private fun updateUserBeanBubble(bubble: UserNumberInfoBubbleVo?) {
        mViewBinding.univKaigongbean.setBubbleText(bubble?.bubbleText())
    }


    /**
     * 我的工作
     */
    internal fun updateMyWorkBlockFlipper(flipperVo: MyWorkBlockFlipperVo?) {
        // Both flippers are rebuilt from the same flipperContent list. A null list shows one fixed
        // cell and stops flipping, an empty list leaves no cells, and auto-flipping needs two or
        // more cells. Example: one item adds one cell and stops; three items add three cells and
        // start flipping.
        mViewBinding.vfBoss.removeAllViews()
        val bossList = flipperVo?.flipperContent()
        if (bossList == null) {
            mViewBinding.vfBoss.addView(createFlipperCell(mViewBinding.vfBoss, "充值开工豆"))
            mViewBinding.vfBoss.stopFlipping()
        } else {
            bossList.forEach {
                mViewBinding.vfBoss.addView(
                    createFlipperCell(
                        mViewBinding.vfBoss,
                        it
                    )
                )
            }
            if (bossList.size > 1) {
                mViewBinding.vfBoss.startFlipping()
            } else {
                mViewBinding.vfBoss.stopFlipping()
            }
        }

        mViewBinding.vfWorker.removeAllViews()
        val workerList = flipperVo?.flipperContent()
        if (workerList == null) {
            mViewBinding.vfWorker.addView(
                createFlipperCell(
                    mViewBinding.vfWorker,
                    "充值开工豆",
                )
            )
            mViewBinding.vfWorker.stopFlipping()
        } else {
            workerList.forEach {
                mViewBinding.vfWorker.addView(
                    createFlipperCell(
                        mViewBinding.vfWorker,
                        it
                    )
                )
            }
            if (workerList.size > 1) {
                mViewBinding.vfWorker.startFlipping()
            } else {
                mViewBinding.vfWorker.stopFlipping()
            }
        }
    }

    /**
     * 顶部banner
     */
    internal fun updateBannerTop(data: BannerInfoResult?) {
        // Both top slots must have media, or the whole top area hides; one missing slot hides
        // both. roll_time is multiplied by 1000, so 5 becomes a playDelay of 5000. Each slot
        // reports exposure for its first item after 2000 ms if it is fully on screen, which covers
        // the case where no page change or scroll happens.
        val banner1 =
            data?.banner_list?.filterNotNull()?.firstOrNull { it.position == "home-banner-multi-1" }
        val banner2 =
            data?.banner_list?.filterNotNull()?.firstOrNull { it.position == "home-banner-multi-2" }

        if (banner1 == null || banner1.medias.isNullOrEmpty() || banner2 == null || banner2.medias.isNullOrEmpty()) {
            mViewBinding.llTopBanner.isVisible = false
            return
        }

        mViewBinding.llTopBanner.isVisible = true
        mViewBinding.banner1.bannerView.playDelay = banner1.roll_time * 1000
        mBanner1Adapter.addNewDataList(banner1.medias)
        mViewBinding.banner1.bannerView.resume()
        // 2 秒后 banner 仍完整可见时上报曝光
        mViewBinding.banner1.bannerView.postDelayed({
            if (mViewBinding.banner1.bannerView.fullyWithinScreen()) {
                onBannerShow(
                    mBanner1Adapter.getBannerData(0)?.id,
                    mViewModel?.bannerTopLive?.value?.banner_list?.filterNotNull()
                        ?.firstOrNull { it.position == "home-banner-multi-1" }?.id
                )
            }
        }, 2000)


        mViewBinding.banner2.bannerView.playDelay = banner2.roll_time * 1000
        mBanner2Adapter.addNewDataList(banner2.medias)
        mViewBinding.banner2.bannerView.resume()
        mViewBinding.banner2.bannerView.postDelayed({
            if (mViewBinding.banner2.bannerView.fullyWithinScreen()) {
                onBannerShow(
                    mBanner2Adapter.getBannerData(0)?.id,
                    mViewModel?.bannerTopLive?.value?.banner_list?.filterNotNull()
                        ?.firstOrNull { it.position == "home-banner-multi-2" }?.id
                )
            }
        }, 2000)

    }

    /**
     * 更新底部广告
     */
    internal fun updateBannerBottom(data: BannerInfoResult?) {
        // The same all-or-nothing rule applies to slots 3 and 4; the non-null assertions below
        // hold because canShow has already checked both.
        val banner3 = data?.banner_list?.filterNotNull()
            ?.firstOrNull { it.position == "home-banner-multi-3" }
        val banner4 = data?.banner_list?.filterNotNull()
            ?.firstOrNull { it.position == "home-banner-multi-4" }
        val canShow =
            banner3 != null && !banner3.medias.isNullOrEmpty() && banner4 != null && !banner4.medias.isNullOrEmpty()
        if (canShow) {
            mViewBinding.llBottomBanner.visibility = View.VISIBLE
            mViewBinding.banner3.bannerView.setPlayDelay(banner3!!.roll_time * 1000)
            mBanner3Adapter.addNewDataList(banner3.medias)
            mViewBinding.banner3.bannerView.postDelayed({
                if (mViewBinding.banner3.bannerView.fullyWithinScreen()) {
                    val bannerId = mBanner3Adapter.getBannerData(0)?.id
                    val groupId = mViewModel?.bannerBottomLive?.value?.banner_list?.filterNotNull()
                        ?.firstOrNull { it.position == "home-banner-multi-3" }?.id
                    onBannerShow(bannerId, groupId)
                }
            }, 2000)

            mViewBinding.banner4.bannerView.setPlayDelay(banner4!!.roll_time * 1000)
            mBanner4Adapter.addNewDataList(banner4.medias)
            mViewBinding.banner4.bannerView.postDelayed({
                if (mViewBinding.banner4.bannerView.fullyWithinScreen()) {
                    val bannerId = mBanner4Adapter.getBannerData(0)?.id
                    val groupId = mViewModel?.bannerBottomLive?.value?.banner_list?.filterNotNull()
                        ?.firstOrNull { it.position == "home-banner-multi-4" }?.id
                    onBannerShow(bannerId, groupId)
                }
            }, 2000)
        } else {
            mViewBinding.llBottomBanner.visibility = View.GONE
        }
    }

    /**
     * 通知Activity更新消息数
     */
    internal fun updateUnreadTotal(total: Int?) {
        // Forwards only when the host activity implements the receiver interface; otherwise the
        // count is dropped.
        if (activity is IMineUnreadTotalReceiver) {
            (activity as IMineUnreadTotalReceiver).onMineUnreadTotalChanged(total)
        }
    }

    /**
     * A null price or a hidden page skips the dialog.
     */
    internal fun showChatFreePackages(data: String?) {
        if (data != null && !isHidden) {
            DialogChatFreePackage(requireContext(), data).show()
        }
    }

    /**
     * 更新用户权益数据
     */
    private fun updateUserEquityData(userEnterpriseEquityBean: EnterpriseEquityBean?) {
        if (mUserInfoExtra?.userRole() != 2) return
        mUserEnterpriseEquityBean = userEnterpriseEquityBean
        mViewBinding.also {
            it.clVipJobSingle.updateUserEquityData(mUserEnterpriseEquityBean)
        }
    }

    /**
     * 创建ViewFlipper文本内容
     * @param text 文本
     */
    private fun createFlipperCell(parent: ViewGroup, text: CharSequence?): View {
        // Each cell is a TextView at 14dp in the theme's primary color, aligned to the end and
        // centred vertically, so short text sits at the trailing edge of the flipper.
        return TextView(parent.context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
            setTextColor(
                ThemeUtils.getThemeColor(
                    parent.context,
                    R.attr.colorPrimary
                )
            )
            this.text = text
            this.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                this.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            }
        }
    }


    /**
     * 更新状态栏
     */
    private fun updateStatusBar() {
        // Sets the navigation bar color with dark icons and uses viewStatusBar as the status bar
        // area with dark text; it is skipped when the fragment has no activity.
        activity?.apply {
            ImmersionBar.with(this@MineFragment)
                .navigationBarColorInt(
                    ThemeUtils.getThemeColor(
                        this,
                        R.attr.scaffold_theme_light_1_color
                    )
                )
                .navigationBarDarkIcon(true)
                .let {
                    it.statusBarView(mViewBinding.viewStatusBar)
                        .statusBarDarkFont(true)
                        .init()
                }
        }
    }


    /**
     * Null data shows an error toast instead of navigating; otherwise the app func service
     * performs the jump, and nothing happens when that service is absent.
     */
    private fun onBannerClick(data: BannerInfoResult.MediasInfo?) {
        if (data == null) {
            JgjWeakToast.instance()
                .showShortToast(context, "抱歉~出错啦！如有问题请联系客服", -2)
            return
        }
        val serviceProvider = ServiceHelper.getServiceProvider(IAppFuncCompatService::class.java)
        serviceProvider?.actionStartBannerJump(activity, data)
    }

    /**
     * Steps run in order. Id -2 clears feedback unread first, even for a cell without a link. An
     * empty link then stops, and the two special link strings are handled directly. Identify 166
     * asks for confirmation before handleLink, and all other cells go straight to handleLink.
     */
    private fun onBlockFunClick(func: MineBlockFuncCellVo?) {
        // 清空未读消息数量
        if (func?.id() == -2L) {
            mViewModel?.setFeedbackUnread(null)
        }
        val link = func?.link()
        if (link.isNullOrEmpty()) return

        //邀请
        if (link == "invite_friend") {
            AppMarKEventUtil.initialize().clickButton("/user/index", 0, "邀请送豆", "main", 23)
            ServiceHelper.getServiceProvider(IAppFuncCompatService::class.java)
                ?.handleShare(activity)
            return
        }
        //客服
        if (link == "mine/contact/customer/service") {
            val serviceProvider =
                ServiceHelper.getServiceProvider(IAppFuncCompatService::class.java)
            serviceProvider?.startCustomerService("/user/index")
            return
        }

        // func cannot be null here, because a null func gives a null link and has already
        // returned.
        if (func!!.identify() == "166") {
            SimpleActionDialog.Builder(requireContext())
                .setContent("即将打开\"闪电直聘|招聘求职找工作\"小程序")
                .setNegativeButtonText("取消")
                .setOnNegativeClickListener { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButtonText("允许")
                .setOnPositiveClickListener { dialog, _ ->
                    dialog.dismiss()
                    handleLink(func, link)
                }.build()
                .show()
        } else {
            //其他功能
            handleLink(func, link)
        }
    }

    /**
     * Dispatches on linkType. Type 1 parses the link as a Uri for handleSchemeByApp, type 2 opens
     * a web page, and type 3 jumps through a banner object built on the spot. Other types do
     * nothing.
     */
    private fun handleLink(func: MineBlockFuncCellVo, link: String) {
        if (func.linkType() == 1) {
            //去掉红点
            if (link.contains("/my/set")) {
                // Settings links also reset the red dot state. They tell the activity to remove
                // one unread, save the red-dot values, and redraw the service block.
                ChooseRoleUtils.setCurrentShowStatus("mine_page_red_dot_key", 0)
                if (activity is IMineUnreadTotalReceiver) {
                    (activity as IMineUnreadTotalReceiver).onMineRemoveUnreadChanged(1)
                }
                ChooseRoleUtils.saveMinePageRedDotNum()
                ChooseRoleUtils.saveMinePageSetTopRight()
                mMyServiceFuncAdapter.notifyDataSetChanged()
            }
            // A parse failure gives null and stops the jump without an error.
            val uri = try {
                Uri.parse(link)
            } catch (_: Exception) {
                null
            }
            if (uri == null) return
            ServiceHelper.getServiceProvider(IAppFuncCompatService::class.java)
                ?.handleSchemeByApp(activity, uri)
        } else if (func.linkType() == 2) {
            //网页
            if (!TextUtils.isEmpty(link) && link.contains("activity/registrationGiftBag")) {
                // Appends from=4 with the right separator: a link already holding ?x=1 ends with
                // &from=4, a link without a query gets ?from=4.
                val url = if (link.contains("?")) {
                    "$link&from=4"
                } else {
                    "$link?from=4"
                }
                ServiceHelper.getServiceProvider(IAppFuncCompatService::class.java)
                    ?.handleWebView(activity, url)
            } else {
                ServiceHelper.getServiceProvider(IAppFuncCompatService::class.java)
                    ?.handleWebView(activity, link)
            }
        } else if (func.linkType() == 3) {
            //小程序
            if (!func.appId().isNullOrEmpty()) {
                val mediasInfo = BannerInfoResult.MediasInfo()
                mediasInfo.android_url = link
                mediasInfo.android_appid = func.appId()
                mediasInfo.url_type = 3
                ServiceHelper.getServiceProvider(IAppFuncCompatService::class.java)
                    ?.actionStartBannerJump(activity, mediasInfo)
            }
        }
    }

    /**
     * Every tap is first handed to Tracker and then requires login. A false or unknown login value
     * opens the login screen and stops, using the value the LiveData holds at that moment.
     */
    private fun onViewClick(v: View?) {
        Tracker.onClick(v)
        if (!checkLogin()) {
            launchLogin()
            return
        }
        when (v?.id) {
            mViewBinding.llUserInfo.id -> {
                // Role 2 opens base info with 1000, the REQ_EDIT_PROFILE value. Other roles open
                // the resume only when a card is published; otherwise they start the city selector
                // flow.
                if (userRole == 2) {
                    UserARouteNavigationUtil.jumpToUserBaseInfoPage(requireActivity(), 1000)
                } else {
                    if (mUserInfoExtra?.isPublishedBusinessCard == true) {
                        CommonH5NavigationUtil.jumpToUserCard() //个人简历
                    } else {
                        skipPublishBusinessCard()
                    }
                }
            }

            mViewBinding.tvCertification.id -> {
                //实名认证
                AppMarKEventUtil.initialize()
                    .clickButton("/user/index", "实名认证", 40, "main")
                ServiceHelper.getServiceProvider(IAppFuncCompatService::class.java)
                    ?.startRealNameAuth(activity)
            }

            // Both work status views share this branch, and the report uses the tapped view's
            // text. Code -2 opens the publish flow. Code -1 opens filter settings with 1007, the
            // REQ_MASK_AND_FILTER_SETTING value. Any other code, including null before data loads,
            // opens the status chooser.
            mViewBinding.tvWorkStatue.id, mViewBinding.llWorkStatueHide.id -> {
                val text = if (v?.id == mViewBinding.tvWorkStatue.id) {
                    mViewBinding.tvWorkStatue.text?.toString()
                } else {
                    mViewBinding.tvWorkStatueHide.text?.toString()
                }
                AppMarKEventUtil.initialize()
                    .clickButton("/user/index", text, 41, "main")
                val value = mViewModel?.userWorkStatusLive?.value?.workStatusCode()
                if (value == -2) {
                    //上架工作
                    ServiceHelper.getServiceProvider(IAppFuncCompatService::class.java)
                        ?.actionStartPublishWorker(requireActivity(), 0, 5)
                } else if (value == -1) {
                    // 屏蔽设置
                    ARouter.getInstance()
                        .build("/setting/shield_filter_activity")
                        .navigation(requireActivity() as Activity?, 1007)
                } else {
                    //弹窗切换工作状态
                    showChooseWorkStatusDialog()
                }
            }

            mViewBinding.univKaigongbean.id -> {
                //开工豆
                val message: CharSequence = if (userRole == 1) {
                    "因业务调整，本服务将于近期关闭，请您前往求职效果更好的「鱼泡直聘」。"
                } else {
                    "因业务调整，本服务将于近期关闭，请您前往效果更好的「鱼泡直聘」。"
                }
                BlockUtils.blockForDaltaToByKaigongBeanWithDialog(
                    this.requireContext(),
                    mViewModel?.kaigongBeanAmountLive?.value,
                    message,
                    "Pturn_daltatoC",
                    "开工豆"
                ) {
                    loadH5Url("https://h5.app.example/user/bean", 1001)
                }
            }

            mViewBinding.univPoints.id -> {
                //积分
                AppMarKEventUtil.initialize().clickButton(
                    "/user/index", 0, "每天赚积分", "main", 73
                )
                // Role also chooses the tag passed to the dialog: Pturn_daltatoC for role 1,
                // Rturn_daltatoB otherwise; the points page opens with 1002 (REQ_POINTS) from the
                // lambda.
                val message: CharSequence = if (userRole == 1) {
                    "因业务调整，本服务将于近期关闭，请您前往求职效果更好的「鱼泡直聘」。"
                } else {
                    "因业务调整，本服务将于近期关闭，请您前往效果更好的「鱼泡直聘」。"
                }
                BlockUtils.blockForDaltaToByPointsWithDialog(
                    this.requireContext(),
                    mViewModel?.pointsAmountLive?.value,
                    message,
                    if (userRole == 1) "Pturn_daltatoC" else "Rturn_daltatoB",
                    "积分"
                ) {
                    loadH5Url("https://h5.app.example/user/sign/points?forward=/user/index", 1002)
                }
            }

            mViewBinding.univCollects.id -> {
                //我的收藏
                AppMarKEventUtil.initialize().clickButton(
                    "/user/index", "我的收藏", 47, "main"
                )
                // Uses 1003, the REQ_COLLECTS value, as the request code.
                ARouter.getInstance().build("/work_impl/my/collection")
                    .navigation(requireActivity(), 1003)
            }

            mViewBinding.univContactRecord.id -> {
                //联系记录
                AppMarKEventUtil.initialize().clickButton(
                    "/user/index", "联系记录", 46, "main"
                )
                WorkARouteNavigationUtil.navigationContactRecordActivity(fromMine = true)
            }

            mViewBinding.clSwitchRoleBoss.id -> {
                //切换为求职者
                AppMarKEventUtil.initialize().clickButton("/user/index", "切换为“求职者”", 42, "main")
                UserARouterNavigationUtils.openUserChooseRolePage()
            }

            mViewBinding.clSwitchRoleWorker.id -> {
                //切换为招聘者
                AppMarKEventUtil.initialize().clickButton("/user/index", "切换为“招聘者”", 43, "main")
                UserARouterNavigationUtils.openUserChooseRolePage()
            }

            // Both flippers behave the same way. With the lottery switch on, they open the lottery
            // page. Otherwise they open the bean payment page for result 1005
            // (REQ_TOPUP_KAIGONG_BEAN) and append the current page as forward.
            mViewBinding.vfBoss.id -> {
                if (TopupPromotionConfigure.instance.getLotterySwitch()) {
                    //我的工作
                    CommonH5NavigationUtil.jumpToActivityLotteryPage()
                    AppMarKEventUtil.initialize().clickButton("/user/index", 0, "我的工作", "main", 21)
                } else {
                    //我的账户
                    val url = "https://h5.app.example/user/bean/payment?from=10&type=2&forward=" +
                            MarkCompatUtil.getMarKatPage()
                    H5Helper.openH5PageForResult(
                        activity, H5ParamsBean(url).apply {
                            this.isAccount = true
                        }, 1005
                    )
                    AppMarKEventUtil.initialize().clickChargeBean(10, "/user/index")
                }
            }

            mViewBinding.vfWorker.id -> {
                if (TopupPromotionConfigure.instance.getLotterySwitch()) {
                    //开工豆抽奖
                    CommonH5NavigationUtil.jumpToActivityLotteryPage()
                    AppMarKEventUtil.initialize().clickButton("/user/index", 0, "我的工作", "main", 21)
                } else {
                    //账户明细
                    val url = "https://h5.app.example/user/bean/payment?from=10&type=2&forward=" +
                            MarkCompatUtil.getMarKatPage()
                    H5Helper.openH5PageForResult(
                        activity, H5ParamsBean(url).apply {
                            this.isAccount = true
                        }, 1005
                    )
                    AppMarKEventUtil.initialize().clickChargeBean(10, "/user/index")
                }
            }

            mViewBinding.llGroupBomb.id -> {
                //群发炸弹
                AppMarKEventUtil.initialize()
                    .clickButton("/user/index", 0, "群发炸弹", "main", 34)
                // Scenes 2, 3 and 4 pass empty lambdas, so after the block dialog no further code
                // in this fragment runs for these entries.
                BlockUtils.blockForDaltaToBySceneWithDialog(
                    this.requireContext(),
                    2,
                    this.lifecycleScope,
                    "因业务调整，本服务将于近期关闭，请您前往效果更好的「鱼泡直聘」。",
                    "Rturn_daltatoB",
                    "群发炸弹"
                ) {
                }
            }

            mViewBinding.llPosition.id -> {
                //岗位
                AppMarKEventUtil.initialize().clickButton(
                    "/user/index", 0, "岗位管理", "main", 69
                )
                WorkARouteNavigationUtil.navigationMyRecruit()
            }

            mViewBinding.llQuickCall.id -> {
                //极速电话
                AppMarKEventUtil.initialize().clickButton(
                    "/user/index", 0, "极速电话", "main", 66
                )
                BlockUtils.blockForDaltaToBySceneWithDialog(
                    this.requireContext(),
                    3,
                    this.lifecycleScope,
                    "因业务调整，本服务将于近期关闭，请您前往效果更好的「鱼泡直聘」。",
                    "Rturn_daltatoB",
                    "极速电话"
                ) {
                }
            }

            mViewBinding.llUnlimitedChat.id -> {
                //无限畅聊
                AppMarKEventUtil.initialize().clickButton(
                    "/user/index", 0, "无限畅聊", "main", 67
                )
                BlockUtils.blockForDaltaToBySceneWithDialog(
                    this.requireContext(),
                    4,
                    this.lifecycleScope,
                    "因业务调整，本服务将于近期关闭，请您前往效果更好的「鱼泡直聘」。",
                    "Rturn_daltatoB",
                    "无限畅聊"
                ) {
                }
            }

            mViewBinding.llPointsLayout.id -> {
                //每天赚积分
                BlockUtils.blockForDaltaToByPointsWithDialog(
                    this.requireContext(),
                    mViewModel.pointsAmountLive.value,
                    "因业务调整，本服务将于近期关闭，请您前往效果更好的「鱼泡直聘」。",
                    "Rturn_daltatoB",
                    "每天赚点"
                ) {
                    loadH5Url("https://h5.app.example/user/sign/task")
                }
                AppMarKEventUtil.initialize().clickButton("main", "/user/index", "每天赚积分", 73)
            }

            mViewBinding.llResumeLayout.id -> {
                //求职简历
                mUserInfoExtra?.run {
                    AppMarKEventUtil.initialize().clickButton("main", "/user/index", "我的简历", 70)
                    CommonH5NavigationUtil.jumpToUserCard()
                }
            }

            mViewBinding.llUrgentLayout.id -> {
                UserStartWebUtils.startFileResume(requireContext())
            }

            mViewBinding.llPropsStore.id -> {
                // 道具商城入口点击事件
                AppMarKEventUtil.initialize().clickButton("main", "/user/index", "道具商城", 72)
                UserStartWebUtils.startPropMall(requireContext(), false)
            }

            mViewBinding.clVipJobSingle.id -> {
                // VIP打赏后置入口点击事件
                val isVip = mUserEnterpriseEquityBean?.is_vip
                val map = MeerkatMap().apply {
                    append("user_id", AppMarKEventUtil.stringToInteger(Meerkat.getAppInfo().userId))
                    append("page", "/user/index")
                    append("title", if (isVip == true) "开通VIP_去看看" else "开通VIP_去开通")
                }
                AppMarKEventUtil.initialize().clickInfo(map)
                if (isVip == true) {
                    // VIP打赏
                    UserStartWebUtils.startPropMall(requireContext(), true)
                } else {
                    // VIP 开通详情
                    loadH5Url("https://h5.app.example/enterprise/middle")
                }
            }

            mViewBinding.clSave.id -> {
                // 省钱套餐后置入口点击事件
                val map = MeerkatMap().apply {
                    append("user_id", AppMarKEventUtil.stringToInteger(Meerkat.getAppInfo().userId))
                    append("page", "/user/index")
                    // The title follows the label written by setUserRightsInfo: a label containing
                    // 有效期至 counts as already opened and reports 去看看.
                    val text_from = mViewBinding.clSave.getText()
                    val title = if (text_from.length > 0 && text_from.toString()
                            .contains("有效期至")
                    ) "省钱套餐_去看看" else "省钱套餐_去开通"
                    append("title", title)
                }
                AppMarKEventUtil.initialize().clickInfo(map)

                UserStartWebUtils.startSavaMoneyPackage(requireContext())
            }

            mViewBinding.tvScan.id -> {
                //扫一扫
                ARouter.getInstance().build("/qr/code").navigation(requireContext())
                MeerkatElder.onEvent("click_button") {
                    it["page"] = "/user/index"
                    it["button_name"] = "顶部扫一扫"
                }
                SpannedString(SpannableStringBuilder())
            }

            mViewBinding.tvSwitchRole.id -> {
                AppMarKEventUtil.initialize().clickButton("/user/index", "右上角身份切换", 65, "main")
                UserARouterNavigationUtils.openUserChooseRolePage()
            }

            mViewBinding.clContactService.id -> {
                //我的客服
                val customerServiceParams = CustomerServiceUtil.getCustomerServiceParams("/user/index")
                CustomerServiceUtil.startCustomerService(customerServiceParams)
            }

            mViewBinding.userBossPropTv.id -> {
                // 道具商城入口点击
                UserStartWebUtils.startPropMall(requireContext(), false)
            }

            // Picks one destination in priority order. Recruiters: failed company verify, then
            // failed company info, failed codes 1 or 8, company info under review, company verify
            // under review, and checking codes 1 or 8. Workers: failed fields 2 to 6, then any
            // positive attachment status, failed 1 or 8, checking 2 to 6, checking 7, and checking
            // 1 or 8. With no match, the tap only reports.
            mViewBinding.clResumeLayout.id -> {
                //简历校验
                MeerkatElder.onEvent("click_button") {
                    it["page"] = "/user/index"
                    it["button_name"] = "我的简历异常文案"
                }
                // Reads the view model's current extras rather than mUserInfoExtra, so it sees the
                // latest delivered value even if that value was null.
                val value = mViewModel?.userUserInfoExtraLive?.value
                val checkingFieldsData = value?.resumeCheckingFieldsData ?: listOf()
                val checkFailedFieldsData = value?.resumeCheckingFailFieldsData ?: listOf()
                if (userRole == 2) {
                    //招聘者
                    if (value?.readCompanyVerifyState() == 2) {
                        //企业认证 未通过
                        openCompanyCertificationResultH5()
                    } else if (CompanyDetailBean.getCheckFailedResultDesc(mViewModel.companyDetail).isNotEmpty()) {
                        //企业信息 未通过
                        CommonH5NavigationUtil.jumpToEnterpriseHome()
                    } else if (value?.readCompanyVerifyState() == 2) {
                        //企业认证 审核失败
                        openCompanyCertificationResultH5()
                    } else if (checkFailedFieldsData.any { it in setOf(1, 8) }) {
                        //实名信息 未通过
                        UserARouteNavigationUtil.jumpToUserBaseInfoPage(requireActivity(), 1000)
                    } else if (CompanyDetailBean.getCheckingResultDesc(mViewModel.companyDetail).isNotEmpty()) {
                        //企业信息 审核中
                        CommonH5NavigationUtil.jumpToEnterpriseHome()
                    } else if (value?.readCompanyVerifyState() == 1) {
                        //企业认证 审核中
                        openCompanyCertificationResultH5()
                    } else if (checkingFieldsData.any { it in setOf(1, 8) }) {
                        //实名认证 审核中
                        UserARouteNavigationUtil.jumpToUserBaseInfoPage(requireActivity(), 1000)
                    }
                } else if (userRole == 1) {
                    //求职者
                    if (checkFailedFieldsData.any { it in setOf(2, 3, 4, 5, 6) }) {
                        CommonH5NavigationUtil.jumpToUserCard()
                    } else if ((value?.priorityWorkerAttachmentsCheckStatus ?: 0) > 0) {
                        UserStartWebUtils.startFileResume(requireContext())
                    } else if (checkFailedFieldsData.any { it in setOf(1, 8) }) {
                        UserARouteNavigationUtil.jumpToUserBaseInfoPage(requireActivity(), 1000)
                    } else if (checkingFieldsData.any { it in setOf(2, 3, 4, 5, 6) }) {
                        CommonH5NavigationUtil.jumpToUserCard()
                    } else if (checkingFieldsData.any { it in setOf(7) }) {
                        UserStartWebUtils.startFileResume(requireContext())
                    } else if (checkingFieldsData.any { it in setOf(1, 8) }) {
                        UserARouteNavigationUtil.jumpToUserBaseInfoPage(requireActivity(), 1000)
                    }
                }
            }

            // State 0 opens the auth page, 1 and 2 the result page, and 3 to 5 the enterprise
            // home; null or any other state does nothing. Only the last two groups report a click.
            mViewBinding.flCompanyVerify.id -> {
                //企业认证
                when (mUserInfoExtra?.readCompanyVerifyState()) {
                    0 -> {
                        CommonH5NavigationUtil.jumpToEnterpriseAuthPage()
                    }

                    1, 2 -> {
                        openCompanyCertificationResultH5()
                        MeerkatElder.onEvent("click_button") {
                            it["page"] = "/user/index"
                            it["button_name"] = "企业认证"
                        }
                    }

                    3, 4, 5 -> {
                        CommonH5NavigationUtil.jumpToEnterpriseHome()
                        MeerkatElder.onEvent("click_button") {
                            it["page"] = "/user/index"
                            it["button_name"] = "企业信息"
                        }
                    }
                }
            }

            mViewBinding.llRecruitmentData.id -> {
                //- 招聘数据
                WebLauncher.launchRecruitmentDashboard(
                    this@MineFragment.requireContext(),
                    MarkCompatUtil.getMarKatPage(),
                    null
                )
                MeerkatElder.onEvent("click_button") {
                    it["page"] = "/user/index"
                    it["button_name"] = "招聘数据"
                }
            }

            else -> {}
        }
    }

    /**
     * A null view model or an unset value counts as logged out.
     */
    private fun checkLogin() = mViewModel?.loginStatusLive?.value ?: false

    private fun launchLogin() {
        UserARouteNavigationUtil.startLoginActivity()
    }


    /**
     * 当Fragment显示是调用，用于处理页面完全显示在屏幕上的逻辑
     */
    private fun onFragmentShow() {
        // 更新状态栏颜色
        updateStatusBar()
        // 页面显示时滚动到顶部
        scrollToTop()
    }

    /**
     * 获取发布招聘数据
     */
    private fun getPublishRecruitData() {
        // Workers never request recruit data.
        if (userRole == 1) return
        mViewModel.getPublishRecruitData()
    }

    /**
     * Starts the queue at most once per open gate. isShowDialog is cleared before starting, so
     * later rights updates in the same visit do not start it again until onResume or
     * onHiddenChanged reopens the gate.
     */
    private fun showDialogQueue(type: String = "") {
        logE("===BB====getIfEconomical=mine=此处准备显示==$isShowDialog,,,$isHidden")
        if (isShowDialog && !isHidden) {
            isShowDialog = false
            UserDialogQueueUtil.getInstance().startDialogQueue()
        }
    }

    /**
     * Reports only while resumed and visible, and only for pairs not yet in mReportedBanner. Null
     * ids are sent as 0 but stored as null. Example: group 12 with banner 5 is reported once, and
     * later calls with that pair are ignored until the set is cleared.
     */
    private fun onBannerShow(bannerId: Int?, groupId: Int?) {
        val id = Pair(groupId, bannerId)
        if (isResumed && !isHidden && !mReportedBanner.contains(id)) {
            AppMarKEventUtil.initialize().displayBanner("/user/index", bannerId ?: 0, groupId ?: 0)
            mReportedBanner.add(id)
        }
    }

    /**
     * 开工豆数量变化
     */
    override fun onKaigongBeanAmountChanged(amount: Int) {
        // These overrides only push values into the view model; the views change when its
        // observers fire.
        mViewModel?.setKaigongBeanAmount(amount)
    }

    override fun onPointsAmountChanged(amount: Int?) {
        mViewModel?.setPointsAmount(amount)
    }

    /**
     * 我发布的招聘未读状态
     */
    override fun onMyRecruitmentUnreadChanged(count: Int?) {
        mViewModel?.setMyRecruitmentUnread(count)
    }

    /**
     * 我收到的投递未读状态
     */
    override fun onMyCvUnreadChanged(count: Int?) {
        mViewModel?.setMyCvUnread(count)
    }

    /**
     * 意见反馈未读状态
     */
    override fun onFeedbackUnreadChanged(count: Int?) {
        mViewModel?.setFeedbackUnread(count)
    }

    /**
     * Shared by the camera, crop and album paths; the upload is handled by the view model.
     */
    private fun uploadAvatarFile(imgPath: String) {
        mViewModel.uploadAvatarFile(imgPath)
    }

    internal fun showSavaMoneyPackages(data: String?){

    }

    /**
     * Acts only for status code 2 with no start time (workStartTime at or below 0) and an attached
     * activity. The preselected time is the stored approachTime when it is at least tomorrow's
     * timestamp, otherwise tomorrow's. The range runs from tomorrow to three years ahead, and
     * picking a time closes the dialog and saves the status with it. Example: an approachTime from
     * last week becomes tomorrow.
     */
    internal fun showNextWorkSelectDateDialog(userWorkStatusVo: UserWorkStatusVo) {
        val workStatusCode = userWorkStatusVo.workStatusCode()
        if (workStatusCode == 2 && userWorkStatusVo.workStartTime() <= 0) {
            val activity = activity ?: return
            if (commonDatePickerDialog == null) {
                commonDatePickerDialog = CommonDatePickerDialog(activity)
            }
            val millisecond = mUserInfoExtra?.let { mine ->
                if (mine.approachTime > 0) {
                    if (mine.approachTime >= DateUtils.getAddCurrentTimeStamp(1)) mine.approachTime
                    else DateUtils.getAddCurrentTimeStamp(1)
                } else {
                    DateUtils.getAddCurrentTimeStamp(1)
                }
            } ?: DateUtils.getAddCurrentTimeStamp(1)
            commonDatePickerDialog?.let { dialog ->
                val startDate = getStartPickerRangDate(DateUtils.getAddCurrentTimeStamp(1)) // 限制，下一份工作开始时间只能是明天开始
                val endDate = getPickerRangDate(3) // 最远选到 3年以后
                dialog.setPickerRangDate(startDate, endDate)
                dialog.setPickerTimeLowerLimit(DateUtils.getAddCurrentTimeStamp(1))
                dialog.setTitle("下一份工作开始时间")
                dialog.addOnCompleteListener { time ->
                    dialog.dismiss()
                    mViewModel?.setUserWorkStatus(userWorkStatusVo, time)
                }
                // A dialog that is already showing is not reopened, although its range and title
                // were reset above.
                if (!dialog.isShowing) {
                    dialog.onShowNow(millisecond)
                }
            }

        }
    }

    /**
     * Either choice closes the popup first. The camera result returns through the TakePhotoHelper
     * listener set in setUiListener. The album allows one item with crop shape 0 and, on
     * RESULT_OK, uploads the realPath of the first selected media; an empty or missing list is
     * ignored.
     */
    override fun showChooseAvatarBottomDialog() {
        ChooseAvatarBottomDialog.Builder {
            ChooseAvatarBottomDialog(requireContext())
        }.setCancelableOnTouchOutside(true)
            .setOnDialogViewClickListener { popup, view ->
                popup.dismissPopup() // 关闭弹窗
                when (view.id) {
                    R.id.tv_take_photo -> { // 拍照
                        TakePhotoHelper.openSystemCamera(requireActivity())
                    }
                    R.id.tv_album -> { // 相册
                        val albumParam = AlbumParam()
                        albumParam.canSelectMediaCount = 1
                        // 设置裁剪形状
                        albumParam.cropShape = 0
                        AlbumHelper.openAlbum(requireActivity(), albumParam, ActivityResultCallback<ActivityResult> { result ->
                            if (result?.resultCode == Activity.RESULT_OK) {
                                val data = result.data
                                val selectedMedias = data?.getParcelableArrayListExtra<LocalMedia>("selectedMedias")
                                if (selectedMedias != null && selectedMedias.isNotEmpty()) {
                                    val imgPath = selectedMedias[0].realPath
                                    // 上传头像图片
                                    uploadAvatarFile(imgPath)
                                }
                            }
                        })
                    }
                }
            }.build().show()
    }

    /**
     * Example: called with 3, it returns the current day and time three years later, which is the
     * far end of the date picker.
     */
    private fun getPickerRangDate(year: Int): Calendar {
        val now = Calendar.getInstance()
        now.time = Date()
        now.add(Calendar.YEAR, year)
        return now
    }

    /**
     * Wraps an epoch-millisecond value in a Calendar for the picker's start bound.
     */
    private fun getStartPickerRangDate(millisecond: Long): Calendar {
        val now: Calendar = Calendar.getInstance()
        now.timeInMillis = millisecond
        return now
    }

    private fun toUrgentWorkerPage() {
        mUserInfoExtra?.let {mine ->
            val codeList = listOf(0, 1, 4)
            if (mine.workStickStatus() in codeList) {
                val isSticky = mine.workStickStatus() == 1
                val cityCodeList = expectAddress?.map{ it.code }
                val city_name = ""
                val city_code = if (cityCodeList == null || cityCodeList.isEmpty()) "" else cityCodeList?.joinToString(","){
                    // 截取后面的数字
                    it.substring(it.lastIndexOf("_") + 1)
                } ?: ""
                ARouter.getInstance().build("/work_impl/work/worker/sticky")
                    .withInt("type", 2)
                    .withString("city_code", city_code)
                    .withString("city_name", city_name)
                    .withBoolean("isSticky", isSticky)
                    .withInt("from", 1)
                    .navigation()
            } else {
                CommonH5NavigationUtil.jumpToUserCard()
            }
        }
    }

    /**
     * 显示工作状态弹窗
     */
    private fun showChooseWorkStatusDialog() {
        val workStatusSubArrayList = mViewModel.createWorkStatusSubItem()
        ChooseWorkStatusDialog.Builder {
            ChooseWorkStatusDialog(requireContext())
        }.setWorkStatusSubList(workStatusSubArrayList).setItemClick { popup, item ->
            popup.dismissPopup()
            val workSubText = mViewModel.getWorkStatusSubText(item)
            val checkWorkStatusSubOldWorkStatus = mViewModel.checkWorkStatusSubOldWorkStatus(item)
            val userWorkStatusBean = if (checkWorkStatusSubOldWorkStatus == 1) {
                UserWorkStatusBean(
                    workSubText ?: "暂不找工作",
                    checkWorkStatusSubOldWorkStatus
                )
            } else {
                UserWorkStatusBean(
                    workSubText ?: "正在找工作",
                    checkWorkStatusSubOldWorkStatus
                )
            }
            userWorkStatusBean.setWorkSubStatus(item.tag)
            mViewModel?.setUserWorkStatus(userWorkStatusBean, 0)
        }.setCancelableOnTouchOutside(true).setOnDialogViewClickListener { popup, view ->
            // 关闭弹窗
            popup.dismissPopup()
        }.build().show()

    }

    /**
     * 水平抖动
     */
    private fun shakeView(view: View) {
        // Example: if 6.getDp() is 18 px, the view swings to -18, 18, -13.5, 13.5, -9, 9, -4.5 and
        // 4.5 px over 800 ms. It rests at 0 from 90% of the run to the end.
        val amplitude = 6.getDp().toFloat() // 最大移动距离（dp单位，可调整）

        // 创建水平移动的关键帧，形成左右抖动
        val frames = arrayOf(
            Keyframe.ofFloat(0f, 0f), // 起始位置
            Keyframe.ofFloat(0.1f, -amplitude), // 向左
            Keyframe.ofFloat(0.2f, amplitude), // 向右
            Keyframe.ofFloat(0.3f, -amplitude * 0.75f),
            Keyframe.ofFloat(0.4f, amplitude * 0.75f),
            Keyframe.ofFloat(0.5f, -amplitude * 0.5f),
            Keyframe.ofFloat(0.6f, amplitude * 0.5f),
            Keyframe.ofFloat(0.7f, -amplitude * 0.25f),
            Keyframe.ofFloat(0.8f, amplitude * 0.25f),
            Keyframe.ofFloat(0.9f, 0f),  // 回到原位
            Keyframe.ofFloat(1f, 0f)     // 保持原位
        )

        val holder = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, *frames)
        ObjectAnimator.ofPropertyValuesHolder(view, holder).apply {
            interpolator = LinearInterpolator()
            duration = 800
            repeatCount = 0  // 抖动动画不重复
            start()
        }
    }

    /**
     * 检查并显示开启找工作弹窗
     */
    private fun checkIfShoOpenSeekingDialog() {
        // Returns without action when the service is missing or the fragment has no activity; the
        // dialog's callback reloads user extras without cache so the page reflects the new state.
        val serviceProvider = ServiceHelper.getServiceProvider(IWorkComponentService::class.java) ?: return
        // 判断是否需要显示"开启找工作"弹窗
        if (serviceProvider.checkIfNeedShowOpenSeekingDialog()) {
            serviceProvider.showOpenSeekingDialog(
                activity ?: return, {
                    // 重新获取用户扩展信息，刷新页面
                    mViewModel.loadUserInfoExtras(false)
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Reloads without cache, like the login broadcast, but leaves mFirstRenderUi unchanged.
     */
    override fun refreshData() {
        initializeData(false)
    }

    /**
     * 跳转H5
     * @param path H5页面路径
     * @param requestCode 请求码
     */
    private fun loadH5Url(path: String, requestCode: Int? = null) {
        // Without a request code it opens the page plainly; with one it opens the page for a
        // result carrying that code, as the bean and points taps do with 1001 and 1002.
        val h5ParamsBean = H5ParamsBean(path)

        if (requestCode == null) {
            H5Helper.openH5Page(activity, h5ParamsBean)
        } else {
            H5Helper.openH5PageForResult(activity, h5ParamsBean, requestCode)
        }
    }
}
