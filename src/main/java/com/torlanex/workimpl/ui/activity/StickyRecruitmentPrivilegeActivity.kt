/*
 * Runs the screen where a user pins a recruitment post, either by paying or by spending an
 * annual-package credit. It hosts a fragment, and the ViewModel is scoped to that fragment, so the
 * activity and the fragment share one state. The activity observes that ViewModel's LiveData to
 * switch buttons, build the pay label and react to pin or unpin results by posting a refresh event
 * and finishing. Both back paths go through blockFinish, which may show a retention dialog or a
 * real-name guide once before the screen closes. The fragment must be committed before the
 * ViewModel is first read.
 */
package com.torlanex.workimpl.ui.activity

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.workimpl.bean.sticky.StickyCalculatePriceBean
import com.torlanex.workimpl.bean.sticky.StickyResult
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.ui.fragment.StickyRecruitmentFragment
import com.torlanex.workimpl.ui.popup.ToppingInstructionsDialog
import com.torlanex.workimpl.ui.sticky.dialog.WorkStickyRetainDialog
import com.torlanex.workimpl.viewmodel.StickyRecruitmentPrivilegeViewmodel
import com.jz.common.extension.addBuyVipBtnScaleAnimation
import com.jz.common.mamanger.SelectRecruitServiceDataBusManager
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.meerkat.event.getPublicClickMap
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.scaffold.font
import com.jz.scaffold.size
import com.jz.scaffold.sp
import com.jz.scaffold.tint
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.extension.showShortToast
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.worki.iservice.IWorkTypeCompatService
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityStickyRecruitmentBuyBinding
import java.math.BigDecimal
import java.math.RoundingMode

class StickyRecruitmentPrivilegeActivity : AppCompatActivity() {

    companion object {
        /**
         * Long extra; it is copied into the fragment's arguments as "arg_recruitment_default" only
         * when the intent actually carries it.
         */
        const val ARG_PID = "pid"
        /**
         * Int extra read through originPage; the code below checks for -1, 3 and positive values.
         */
        const val ARG_ORIGIN_PAGE = "from"
    }

    /**
     * 来源页面
     */
    private val originPage: Int
        get() {
            // Read from the intent on every access, so it is 0 when the extra is absent.
            return intent.getIntExtra(ARG_ORIGIN_PAGE, 0)
        }

    /**
     * 标记是否显示过实名认证引导视图
     */
    private var mRealNameVerifyGuideShowed = false
    /**
     * Set by shouldShowRetentionDialog so the retention dialog appears at most once per activity
     * instance.
     */
    private var mRetentionDialogShowed = false

    private val mViewBinding by lazy { WorkActivityStickyRecruitmentBuyBinding.inflate(layoutInflater) }
    /**
     * Created eagerly together with the activity; the ViewModel below is looked up in this
     * fragment's store.
     */
    private val mStickyRecruitmentFragment = StickyRecruitmentFragment()
    /**
     * A fragment's ViewModelStore can only be read once the fragment is attached, so first access
     * must wait until after commitNow in initializeUi.
     */
    private val mStickyRecruitmentPrivilegeViewmodel by lazy { ViewModelProvider(mStickyRecruitmentFragment)[StickyRecruitmentPrivilegeViewmodel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        // Must run before subscribeBusinessData, because it attaches the fragment that the
        // ViewModel lookup depends on.
        initializeUi()
        subscribeBusinessData()
        setViewListener()
    }

    override fun onBackPressed() {
        // True means a dialog has taken over, and that dialog's own callback finishes the activity
        // later.
        if (!blockFinish()) {
            super.onBackPressed()
        }
    }

    private fun initializeUi() {
        ImmersionBar.with(this)
            .transparentStatusBar()
            .navigationBarColorInt(ContextCompat.getColor(this, R.color.scaffold_bg_light))
            .navigationBarDarkIcon(true)
            .statusBarView(mViewBinding.vStatusBarPlaceholder)
            .statusBarDarkFont(false)
            .init()
        mViewBinding.btPay.addBuyVipBtnScaleAnimation()

        // Arguments are set before the transaction so the fragment can read the default pid when
        // it is created.
        mStickyRecruitmentFragment.arguments = Bundle().also {
            if (intent.hasExtra(ARG_PID)) {
                it.putLong("arg_recruitment_default", intent.getLongExtra(ARG_PID, 0L))
            }
        }
        // commitNow attaches the fragment synchronously; with a plain commit, the ViewModel lookup
        // in subscribeBusinessData would run against a detached fragment.
        supportFragmentManager
            .beginTransaction()
            .replace(mViewBinding.container.id, mStickyRecruitmentFragment, "StickyRecruitmentFragment")
            .commitNow()
    }

    private fun subscribeBusinessData() {
        mStickyRecruitmentPrivilegeViewmodel.stickyRecruitmentTypeLive.observe(this) {
            when {
                // Type 3 shows the cancel button and the lower guide button; 1, 2 and any other
                // value, null included, show only the top guide button.
                it == 3 -> {
                    mViewBinding.btCancelSticky.visibility = View.VISIBLE
                    mViewBinding.btUserGuideTop.visibility = View.GONE
                    mViewBinding.btUserGuide.visibility = View.VISIBLE
                }

                it == 1 || it == 2 -> {
                    mViewBinding.btCancelSticky.visibility = View.GONE
                    mViewBinding.btUserGuideTop.visibility = View.VISIBLE
                    mViewBinding.btUserGuide.visibility = View.GONE
                }

                else -> {
                    mViewBinding.btCancelSticky.visibility = View.GONE
                    mViewBinding.btUserGuideTop.visibility = View.VISIBLE
                    mViewBinding.btUserGuide.visibility = View.GONE
                }
            }
        }

        // Each of these two observers pairs its new value with the other LiveData's current value,
        // so the label is rebuilt whichever one changes. The other value may still be null.
        mStickyRecruitmentPrivilegeViewmodel.payAmountLive.observe(this) { bean ->
            setPayButtonText(
                price = bean,
                annualPackageAvailable = mStickyRecruitmentPrivilegeViewmodel.annualPackageAvailableLive.value,
            )
        }
        mStickyRecruitmentPrivilegeViewmodel.annualPackageAvailableLive.observe(this) {
            setPayButtonText(
                price = mStickyRecruitmentPrivilegeViewmodel.payAmountLive.value,
                annualPackageAvailable = it,
            )
        }
        mStickyRecruitmentPrivilegeViewmodel.stickyResultLive.observe(this) { bean ->
            if (bean == null) {
                return@observe
            }
            // action：1 置顶，2 取消置顶
            when (bean.action) {
                1 -> {
                    if (bean.code == 0) {
                        // A null annualPackageConsumed counts as 0, so only way 1 with at least
                        // one consumed credit shows the package toast.
                        if (bean.way == 1 && (bean.annualPackageConsumed ?: 0) > 0) {
                            showShortToast("已消耗一次年度套餐置顶岗位权益！", 0)
                        } else {
                            // A type outside 1 to 3, or null, shows no toast.
                            when (mStickyRecruitmentPrivilegeViewmodel.stickyRecruitmentTypeLive.value) {
                                1 -> showShortToast("置顶成功！", 1)
                                2 -> showShortToast("预约置顶成功！", 1)
                                3 -> showShortToast("延长置顶成功！", 1)
                            }
                        }
                    } else if (bean.code == 400) {
                        // Code 400 posts an empty refresh result, then opens the publish list
                        // unless originPage is 3, and closes the screen without a toast.
                        WorkDataBusManager.postRefreshDataAfterStickyDataBus(StickyResult())

                        if (originPage != 3) {
                            WorkARouteNavigationUtil.navigationMyPublishRecruitActivity()
                        }
                        if (originPage == -1) {
                            SelectRecruitServiceDataBusManager.postSelectRecruitServiceData("succ")
                        }
                        finish()
                    }
                }

                2 -> {
                    // Shown for any code. The unpin result still reaches the code-0 block below.
                    showShortToast("取消成功！", 1)
                }
            }

            // Runs for both pin and unpin results with code 0, after the toast above.
            if (bean.code == 0) {
                val result = StickyResult()
                val selectedJobList = mStickyRecruitmentPrivilegeViewmodel.selectedRecruitmentLive.value
                val stickyRecruitmentType = mStickyRecruitmentPrivilegeViewmodel.stickyRecruitmentTypeLive.value
                // The pid is shared only for type 1 with a selected job; for example, type 2 gives
                // 0 even when a job is selected.
                result.sharePid = if (stickyRecruitmentType == 1 && selectedJobList != null) selectedJobList.pid.toLong() else 0L
                result.shareWorkType = selectedJobList?.work_type ?: 0
                result.shareCityCode = selectedJobList?.city_code ?: ""
                result.shareCityName = selectedJobList?.city_name ?: ""
                result.fromPage = originPage

                WorkDataBusManager.postRefreshDataAfterStickyDataBus(result)
                // Type 2 also opens the main find-worker page before closing.
                if (stickyRecruitmentType == 2) {
                    CommonARouterNavigationUtils.openAppMainPageToFindWorker()
                }
                if (originPage == -1) {
                    SelectRecruitServiceDataBusManager.postSelectRecruitServiceData("succ")
                }
                finish()
            }
        }
    }

    private fun setPayButtonText(price: StickyCalculatePriceBean?, annualPackageAvailable: Boolean?) {
        // When an annual-package credit is available, the price is ignored. Otherwise cash is
        // divided by 100 and floored to two decimals, for example 1999 gives 19.99 and 5 gives
        // 0.05. A null bean or null cash leaves the plain pay label.
        if (annualPackageAvailable == true) {
            mViewBinding.btPay.text = "消耗1次权益次数"
        } else {
            mViewBinding.btPay.text = price?.cash?.let {
                SpannableStringBuilder()
                    .append("支付".size(16.sp))
                    .append(
                        BigDecimal(it).divide(BigDecimal(100)).setScale(2, RoundingMode.FLOOR).toString()
                            .size(18.sp)
                            .font(ResourcesCompat.getFont(this, R.font.outfit_medium))
                    )
                    .append("元".size(16.sp))
            } ?: "支付"
        }
    }

    private fun setViewListener() {
        mViewBinding.ibBack.setOnClickListener {
            if (!blockFinish()) {
                finish()
            }
        }

        mViewBinding.btCancelSticky.setOnClickListener {
            // This only opens a confirmation dialog; the ViewModel call happens on confirm.
            offlineSticky()
        }

        mViewBinding.btUserGuideTop.setOnClickListener {
            // Both guide buttons share the same dialog and report, and only one of them is visible
            // at a time, depending on the sticky type.
            ToppingInstructionsDialog(this).show()
            AppMarKEventUtil.initialize().reportClickStickyRecruitmentUserGuide()
        }
        mViewBinding.btUserGuide.setOnClickListener {
            ToppingInstructionsDialog(this).show()
            AppMarKEventUtil.initialize().reportClickStickyRecruitmentUserGuide()
        }

        mViewBinding.btPay.setOnClickListener {
            // sticky() is started first, and the report then reads the LiveData values as they are
            // at click time. It reports "buy" when the job has null or empty stick_infos,
            // otherwise "renew", plus the current button label.
            mStickyRecruitmentPrivilegeViewmodel.sticky()
            val selectedJobList = mStickyRecruitmentPrivilegeViewmodel.selectedRecruitmentLive.value
            AppMarKEventUtil.initialize().reportClickStickyRecruitmentPay(
                mStickyRecruitmentPrivilegeViewmodel.selectedPayWayLive.value?.payType,
                mStickyRecruitmentPrivilegeViewmodel.selectedStickyRecruitmentPrivilegeLive.value?.name,
                if (selectedJobList?.stick_infos.isNullOrEmpty()) "buy" else "renew",
                mStickyRecruitmentPrivilegeViewmodel.newUser,
                mViewBinding.btPay.text.toString(),
            )
        }
    }

    /**
     * 是否需要显示一次实名认证引导视图
     *
     * @return 是否显示
     */
    private fun shouldShowRealNameGuide(): Boolean {
        // Returns true at most once per activity instance, and never for a verified user.
        if (UserManager.isVerified() || mRealNameVerifyGuideShowed) {
            // 已实名认证或已显示过
            return false
        }
        mRealNameVerifyGuideShowed = true
        return true
    }

    /**
     * 是否需要显示对话框，每次返回动作都判断
     *
     * @return 是否显示
     */
    private fun shouldShowRetentionDialog(): Boolean {
        // The first call returns true and sets the flag; every later call returns false.
        return if (mRetentionDialogShowed) {
            false
        } else {
            mRetentionDialogShowed = true
            true
        }
    }

    /**
     * 取消置顶
     */
    private fun offlineSticky() {
        // Only the confirm button triggers the unpin request. The cancel and close buttons only
        // report their click.
        val dialog = TextContentDoubleUnfilledBtWctDialog.Builder {
            TextContentDoubleUnfilledBtWctDialog(this)
        }.setContentText("取消置顶后，信息曝光将会降低，确定取消置顶吗")
            .setBottomStartBtText("取消".tint(ContextCompat.getColor(this, R.color.scaffold_fg_dark_low)))
            .setBottomEndBtText("确定".tintPrimaryColor(this))
            .setTitleText("温馨提示")
            .setOnDialogViewClickListener { popup, view ->
                when (view.id) {
                    (popup as? TextContentDoubleUnfilledBtWctDialog)?.doubleUnfilledBtBinding?.btBottomEnd?.id -> {
                        mStickyRecruitmentPrivilegeViewmodel.offlineSticky()
                        AppMarKEventUtil.initialize().clickButton(MarkCompatUtil.getMarKatPage(), "确定", 7, "popup")
                    }

                    (popup as? TextContentDoubleUnfilledBtWctDialog)?.doubleUnfilledBtBinding?.btBottomStart?.id -> {
                        AppMarKEventUtil.initialize().clickButton(MarkCompatUtil.getMarKatPage(), "取消", 6, "popup")
                    }

                    (popup as? TextContentDoubleUnfilledBtWctDialog)?.closeableTitleBinding?.ibClose?.id -> {
                        AppMarKEventUtil.initialize().clickButton(MarkCompatUtil.getMarKatPage(), "关闭", 5, "popup")
                    }
                }
                // Every click in the dialog dismisses it, including views that matched no branch
                // above.
                popup.dismissPopup()
            }
            .build()
        dialog.show()

        // Reported when the dialog opens, not when the user confirms.
        clickButton("取消置顶", 2)
        AppMarKEventUtil.initialize().showModal(MarkCompatUtil.getMarKatPage(), "取消置顶温馨提示")
    }

    /**
     * Builds the click map with fixed "main" as the first argument. It adds "from" only for
     * positive origin pages, adds "pid" even when no job is selected, and adds "forward" only when
     * that extra is non-empty.
     */
    private fun clickButton(title: String, seat: Int) {
        val values = title.getPublicClickMap("main", seat)
        if (originPage > 0) {
            values.append("from", originPage)
        }
        val selectedRecruitment = mStickyRecruitmentPrivilegeViewmodel.selectedRecruitmentLive.value
        values.append("pid", selectedRecruitment?.pid)

        val forward = intent.getStringExtra("forward")
        if (!forward.isNullOrEmpty()) {
            values.append("forward", forward)
        }
        AppMarKEventUtil.initialize().clickButton(values)
    }

    private fun blockFinish(): Boolean {
        // Returns false, letting the caller finish, when the origin is -1 or no job is selected.
        // Otherwise a type 2 screen leads to the main page, and other types get a one-time
        // retention dialog.
        if (originPage == -1) {
            return false
        }
        if (mStickyRecruitmentPrivilegeViewmodel.selectedRecruitmentLive.value == null) {
            return false
        }
        if (mStickyRecruitmentPrivilegeViewmodel.stickyRecruitmentTypeLive.value == 2) {
            if (!shouldShowRealNameGuide()) {
                // If the guide was already shown or the user is verified, the main page is opened
                // and the caller finishes.
                CommonARouterNavigationUtils.openAppMainPageToFindWorker()
                return false
            } else {
                val iWorkTypeCompatService = ServiceHelper.getServiceProvider(IWorkTypeCompatService::class.java)
                // The dialog's callback both opens the main page and finishes, which is why true
                // is returned in this case.
                iWorkTypeCompatService?.showRealNameVerifyDialog(this, true) {
                    CommonARouterNavigationUtils.openAppMainPageToFindWorker()
                    finish()
                }
            }
        } else {
            if (!shouldShowRetentionDialog()) {
                return false
            }
            // The retention dialog's callback finishes, so this back press is consumed; a second
            // press closes the screen directly.
            WorkStickyRetainDialog(this) {
                finish()
            }.show()
        }
        return true
    }

}
