/*
 * Hosts the current user's recruitment list. On creation it attaches a single parent fragment to
 * the container and asks the view model to check job statuses and the extend-time gift dialog.
 * Those results come back through two LiveData streams observed in subscribeData, and each one
 * turns into a dialog. Navbar publish and VIP taps go through BlockUtils with a message, and the
 * publish or charge action is passed in as its continuation. New intents are forwarded to the same
 * fragment instance, and back navigation can reopen the main page.
 */
package com.torlanex.workimpl.ui.myrecruit

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.workimpl.bean.mypublishrecruit.MyPublishRecruitBean
import com.torlanex.workimpl.bean.publishrecruit.TransmitMyRecruitmentInfo
import com.torlanex.workimpl.ui.popup.DialogFindWorkerGuide
import com.torlanex.workimpl.ui.popup.DialogJobInfoStatusOnlyTips
import com.torlanex.workimpl.ui.popup.RecruitExtendTimeGiftDialog
import com.torlanex.workimpl.util.WorkerForceAuthCheckUtil
import com.jz.basic.json.JsonProxy
import com.jz.basic.tools.ThemeUtils
import com.jz.common.bean.RenewalExpiredJobsExtra
import com.jz.common.compat.service.LoginNavigationService
import com.jz.common.mamanger.UserManager
import com.jz.common.utils.BlockUtils
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicUiActivity
import com.jz.scaffold.keel.ui.viewBindings
import com.jz.scaffold.limit
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityMyRecruitBinding

@Route(path = WorkARouteNavigationUtil.PATH_MY_RECRUIT)
class MyRecruitActivity : BasicUiActivity() {

    private val vb by viewBindings<WorkActivityMyRecruitBinding>()
    private val vm: MyRecruitActivityViewModel by viewModels()
    /**
     * Read lazily from the launching intent and defaults to false, so only an explicit true extra
     * makes onBackPressed open the main page.
     */
    private val fromEnterprise: Boolean by lazy { intent.getBooleanExtra("key_from_enterprise", false) }
    private val precinctCate: String? by lazy { intent.getStringExtra("key_from_enterprise_precinct_cate") }

    /**
     * 要分享的对象
     */
    var shareBean: MyPublishRecruitBean.ProjectListBean? = null
    /**
     * Created once per activity instance and reused by onNewIntent, so later intents reach the
     * same fragment that initView attached.
     */
    internal val mParentFragment = MyRecruitParentFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vb.root)
        subscribeUI(vm)
        initView()
        subscribeData()
        setViewListener()
        // The observers are registered in subscribeData before these two checks start, so their
        // results already have listeners.
        vm.checkJobsStatusList()
        vm.checkRecruitExtendTimeGiftDialog()
    }

    private fun subscribeData() {

        vm.mJobStatusLiveData.observe(this@MyRecruitActivity) {
            // A null status makes the observer return without a dialog; the dialog's refresh
            // callback goes through jumpPublishPage, including its login check.
            DialogJobInfoStatusOnlyTips(
                mContext = this@MyRecruitActivity,
                jobData = it ?: return@observe,
                mPageType = 1,
                refreshCallback = { jumpPublishPage() }
            ).show()
        }

        //续期大礼包
        vm.renewRecruitExtendTimeDialogLive.observe(this@MyRecruitActivity) { config ->
            config?.let {
                val extra = JsonProxy.instance().fromJson(config.extra, RenewalExpiredJobsExtra::class.java)
                // Only non-blank titles are kept, so the title count used below can be smaller
                // than the number of job ids.
                val titles = extra?.jobsInfo?.values?.mapNotNull { if (it?.title.isNullOrBlank()) null else it?.title } ?: emptyList()
                // Null and blank keys and the literal "0" are dropped, so these ids can differ in
                // count from the titles.
                val jobIds = extra?.jobsInfo?.keys?.filterNotNull()?.filterNot { it.isBlank() || it == "0" } ?: emptyList()
                // The dialog is considered only when the extra parsed and showRenewalDays is
                // positive; a null or zero value skips straight to marking it shown.
                if (extra != null && extra.showRenewalDays != null && extra.showRenewalDays!! > 0) {
                    val spannableString =
                        try {
                            // Example: titles A, B, C take the else branch, which names A and B,
                            // each cut by limit(10), and gives the count 3. No titles gives an
                            // empty string, which suppresses the dialog below.
                            when (titles.size) {
                                0 -> {
                                    ""
                                }
                                1 -> {
                                    "您的岗位“${titles[0].limit(10)}”已到期"
                                }
                                2 -> {
                                    "您的岗位“${titles[0].limit(10)}”、“${titles[1].limit(10)}”已到期"
                                }
                                else -> {
                                    "您的“${titles[0].limit(10)}”、“${titles[1].limit(10)}”等${titles.size}个岗位已到期"
                                }
                            }
                        } catch (e: Exception) {
                            ""
                        }

                    if (spannableString.isNotBlank()) {
                        RecruitExtendTimeGiftDialog.newInstance(
                            context = this@MyRecruitActivity,
                            isShowCampusRecruitTab = extra.checkCompetition(),
                            titleText = spannableString,
                            showRenewalDays = extra.showRenewalDays,
                            jobIds = jobIds
                        ).show()
                    }
                }
                // Runs for every non-null config, even when parsing failed or no dialog appeared,
                // so the view model is told in each of those cases.
                vm.recruitExtendTimeGiftDialogShowed()
            }
        }
    }

    private fun setStatusBar() {
        ImmersionBar.with(this@MyRecruitActivity)
            .navigationBarColorInt(
                ThemeUtils.getThemeColor(
                    this@MyRecruitActivity,
                    R.attr.scaffold_theme_light_1_color
                )
            )
            .navigationBarDarkIcon(true)
            .statusBarView(vb.viewStatusBarPlaceholder)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .init()
    }

    /**
     * Returning false leaves the status bar styling to setStatusBar instead of the base activity
     * default.
     */
    override fun configDefaultStatusBarColor(): Boolean = false

    private fun initView() {
        setStatusBar()
        initNavbarView()

        supportFragmentManager.run {
            beginTransaction().run {
                val bundle = Bundle().apply {
                    // Passes the anchor status from the intent on to the fragment, using -1 when
                    // the extra is absent.
                    putInt(ARG_ANCHOR_STATUS, intent.getIntExtra(ARG_ANCHOR_STATUS, -1))
                }
                mParentFragment.arguments = bundle
                replace(vb.containerFragment.id, mParentFragment)
                // Commits synchronously, so the fragment is attached before onCreate continues and
                // before onNewIntent can call into it.
                commitNowAllowingStateLoss()
            }
        }
        // The guide dialog appears only when the category is "A" and the company auth status is 0
        // or 3.
        if ("A" == precinctCate) {
            //需要判断企业权限
            if (UserManager.companyAuthStatus == 0 || 3 == UserManager.companyAuthStatus) {
                DialogFindWorkerGuide(this@MyRecruitActivity, 3).show()
            }
        }
    }

    private fun setViewListener() {
        vb.viewNavbar.setOnPublishClickListener {

            BlockUtils.blockForDaltaToBySceneWithDialog(
                this@MyRecruitActivity,
                1,
                lifecycleScope,
                "因业务调整,本服务将于近期关闭，请您前往效果更好的「鱼泡直聘」。",
                "Rturn_daltatoB",
                "发布",
                { jumpPublishPage() }
            )


        }
        vb.viewNavbar.setOnVipClickListener{
            BlockUtils.blockForDaltaToBySceneWithDialog(
                this@MyRecruitActivity,
                5,
                lifecycleScope,
                "因业务调整，本服务将于近期关闭，请您前往效果更好的「鱼泡直聘」。",
                "Rturn_daltatoB",
                "升级VIP",
                {
                    // When the charge page returns, the navbar reloads its VIP status so the
                    // change shows without reopening the screen.
                    CommonH5NavigationUtil.jumpToChargeBeanAndVip(null, null, onBack = {
                        vb.viewNavbar.refreshVipStatus()
                    })
                }
            )
        }
    }

    private fun initNavbarView() {
        vb.viewNavbar.showBackIcon(true)
        vb.viewNavbar.getViewBinding().tvReturn.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A missing "bean_object" extra, or one of another type, gives null. A null intent gives a
        // null anchor status rather than -1.
        val info = intent?.getSerializableExtra("bean_object") as? TransmitMyRecruitmentInfo
        mParentFragment.onNewIntent(info)
        val anchorStatus = intent?.getIntExtra(ARG_ANCHOR_STATUS, -1)
        mParentFragment.anchorStatus(anchorStatus)
    }

    override fun onBackPressed() {
        // The base handling runs first, and the main page is opened afterwards only when the
        // activity was launched with the enterprise flag.
        super.onBackPressed()
        if (fromEnterprise) {
            CommonARouterNavigationUtils.openAppMainPage("")
        }
    }

    companion object {
        const val ARG_ANCHOR_STATUS = "anchor_status"
    }

    /**
     * 跳转发布页
     */
    internal fun jumpPublishPage() {
        // A logged-out user is sent to login, if the service is registered, and the auth check is
        // skipped; nothing here resumes publishing afterwards.
        if (!UserManager.isLogin()) {
            val serviceProvider = ServiceHelper.getServiceProvider(LoginNavigationService::class.java)
            serviceProvider?.startLoginActivity()
            return
        }
        // The callback passed to checkForceAuth is empty, so nothing more happens here once the
        // check finishes.
        WorkerForceAuthCheckUtil.checkForceAuth(this@MyRecruitActivity) { }
    }
}
