package com.torlanex.userimpl.ui.fragment

import android.app.Activity
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.bytedance.applog.tracker.Tracker
import com.torlanex.userimpl.bean.CompanyDetailBean
import com.torlanex.userimpl.bean.vo.UserInfoExtraVo
import com.torlanex.userimpl.utils.UserStartWebUtils
import com.torlanex.userimpl.viewmodel.MineViewModel
import com.jz.common.bean.EnterpriseEquityBean
import com.jz.common.compat.service.IAppFuncCompatService
import com.jz.common.configure.TopupPromotionConfigure
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.BlockUtils
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.utils.CustomerServiceUtil
import com.jz.common.utils.WebLauncher
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.meerkat.Meerkat
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.useri.arouter.UserARouterNavigationUtils
import com.jz.userimpl.databinding.UserFragmentMineBinding
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.user.UserARouteNavigationUtil
import com.user.i.IUserInfoReceiver

/**
 * "Mine" page. Almost every click branch depends on userRole and on data that may not have loaded
 * yet.
 */
class MineFragment : BasicFragment<MineViewModel>(), IUserInfoReceiver, IMine {

    private lateinit var mViewBinding: UserFragmentMineBinding

    /*当前用户角色：1 求职者，2 招聘者*/
    private var userRole: Int = 1

    /**
     * Stays null until equity data arrives. The VIP branch treats null as not VIP.
     */
    private var mUserEnterpriseEquityBean: EnterpriseEquityBean? = null

    /**
     * Null until extra user info arrives. The user-info and resume branches check it before
     * acting.
     */
    private var mUserInfoExtra: UserInfoExtraVo? = null

    /**
     * Every click is tracked first. Then a logged-out user is sent to login and no branch below
     * runs, so the branches can assume a logged-in user.
     */
    private fun onViewClick(v: View?) {
        Tracker.onClick(v)
        if (!checkLogin()) {
            launchLogin()
            return
        }
        when (v?.id) {
            mViewBinding.llUserInfo.id -> {
                // Role 2 (recruiter) always edits base info. Every other role value takes the
                // seeker path.
                if (userRole == 2) {
                    UserARouteNavigationUtil.jumpToUserBaseInfoPage(requireActivity(), 1000)
                } else {
                    // A null extra-info object, or one whose card is not published, sends the
                    // seeker to the publish flow instead of the card page.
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
                // If no IAppFuncCompatService provider is registered, the safe call skips the
                // launch and only the event above is sent.
                ServiceHelper.getServiceProvider(IAppFuncCompatService::class.java)
                    ?.startRealNameAuth(activity)
            }

            mViewBinding.tvWorkStatue.id, mViewBinding.llWorkStatueHide.id -> {
                // Both views share this branch. The event label is read from whichever view was
                // tapped, and may be null if its text is null.
                val text = if (v?.id == mViewBinding.tvWorkStatue.id) {
                    mViewBinding.tvWorkStatue.text?.toString()
                } else {
                    mViewBinding.tvWorkStatueHide.text?.toString()
                }
                AppMarKEventUtil.initialize()
                    .clickButton("/user/index", text, 41, "main")
                // Status code -2 opens the publish-worker flow and -1 opens shield settings. Any
                // other code, including null while the LiveData is still empty, shows the status
                // dialog.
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
                // The second argument is the request code this page's result arrives under.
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

            mViewBinding.vfBoss.id -> {
                // The lottery switch chooses between the lottery page and the account H5 page.
                // vfBoss and vfWorker behave the same way, sending the same event id and the same
                // result code 1005.
                if (TopupPromotionConfigure.getInstance().lotterySwitch) {
                    //我的工作
                    CommonH5NavigationUtil.jumpToActivityLotteryPage()
                    AppMarKEventUtil.initialize().clickButton("/user/index", 0, "我的工作", "main", 21)
                } else {
                    //我的账户
                    val url = "https://h5.app.example/user/bean/payment?from=10&type=2&forward=" +
                            MarkCompatUtil.getMarKatPage()
                    // isAccount is set on the params before opening. The forward parameter carries
                    // the current tracking page, so the H5 page knows where the user came from.
                    H5Helper.openH5PageForResult(
                        activity, H5ParamsBean(url).apply {
                            this.isAccount = true
                        }, 1005
                    )
                    AppMarKEventUtil.initialize().clickChargeBean(10, "/user/index")
                }
            }

            mViewBinding.vfWorker.id -> {
                if (TopupPromotionConfigure.getInstance().lotterySwitch) {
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
                // The trailing callback is empty, so this entry has no follow-up action. The
                // points and bean entries open an H5 page from theirs.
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
                    "极速电话",
                    "Rturn_daltatoB"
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
                    "无限畅聊",
                    "Rturn_daltatoB"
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
                // Opens the file resume page with no login-independent checks beyond the gate at
                // the top.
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
                    val text_from = mViewBinding.clSave.getText()
                    // The title follows the label as currently shown. A label containing "有效期至"
                    // yields "省钱套餐_去看看", and an empty label or any other text yields "省钱套餐_去开通".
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

            // Customer service parameters are built for the "/user/index" page before the service
            // screen starts.
            mViewBinding.clContactService.id -> {
                //我的客服
                val customerServiceParams = CustomerServiceUtil.getCustomerServiceParams("/user/index")
                CustomerServiceUtil.startCustomerService(customerServiceParams)
            }

            mViewBinding.userBossPropTv.id -> {
                // 道具商城入口点击
                UserStartWebUtils.startPropMall(requireContext(), false)
            }

            mViewBinding.clResumeLayout.id -> {
                //简历校验
                MeerkatElder.onEvent("click_button") {
                    it["page"] = "/user/index"
                    it["button_name"] = "我的简历异常文案"
                }
                // Resolution order matters: the first matching branch wins and the rest are
                // skipped. A null extra-info value gives empty field lists, so every any() check
                // is false and no verify-state comparison matches. If no branch matches, or
                // userRole is neither 1 nor 2, the click does nothing beyond the event above.
                val value = mViewModel?.userUserInfoExtraLive?.value
                val checkingFieldsData = value?.resumeCheckingFieldsData ?: listOf()
                val checkFailedFieldsData = value?.resumeCheckingFailFieldsData ?: listOf()
                // For recruiters, failures are checked before in-review states: company verify
                // state 2, then failed company info, then failed field codes 1 or 8. Only after
                // that come company info in review, verify state 1 and checking codes 1 or 8.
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

    companion object
}
