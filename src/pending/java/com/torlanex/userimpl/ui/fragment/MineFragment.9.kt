package com.torlanex.userimpl.ui.fragment

import android.net.Uri
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.userimpl.bean.vo.MineBlockFuncCellVo
import com.torlanex.userimpl.bean.vo.UserInfoExtraVo
import com.torlanex.userimpl.ui.adapter.MineBannerPagerAdapter
import com.torlanex.userimpl.ui.adapter.MineBlockCommonFuncAdapter
import com.torlanex.userimpl.ui.dialog.DialogChatFreePackage
import com.torlanex.userimpl.ui.i.IMineUnreadTotalReceiver
import com.torlanex.userimpl.viewmodel.MineViewModel
import com.jz.basic.tools.ThemeUtils
import com.jz.common.bean.EnterpriseEquityBean
import com.jz.common.compat.service.IAppFuncCompatService
import com.jz.common.keel.model.dto.banner.BannerInfoResult
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.chooserole.ChooseRoleUtils
import com.jz.scaffold.fullyWithinScreen
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.scaffold.popup.toast.JgjWeakToast
import com.jz.userimpl.R
import com.jz.userimpl.databinding.UserFragmentMineBinding
import com.user.i.IUserInfoReceiver

class MineFragment : BasicFragment<MineViewModel>(), IUserInfoReceiver, IMine {

    companion object

    private var mUserEnterpriseEquityBean: EnterpriseEquityBean? = null

    private var mUserInfoExtra: UserInfoExtraVo? = null
    private lateinit var mViewBinding: UserFragmentMineBinding

    private val mMyServiceFuncAdapter = MineBlockCommonFuncAdapter()
    private val mBanner3Adapter = MineBannerPagerAdapter()
    private val mBanner4Adapter = MineBannerPagerAdapter()

    /**
     * 更新底部广告
     */
    private fun updateBannerBottom(data: BannerInfoResult?) {
        val banner3 = data?.banner_list?.filterNotNull()
            ?.firstOrNull { it.position == "home-banner-multi-3" }
        val banner4 = data?.banner_list?.filterNotNull()
            ?.firstOrNull { it.position == "home-banner-multi-4" }
        val canShow =
            banner3 != null && !banner3.medias.isNullOrEmpty() && banner4 != null && !banner4.medias.isNullOrEmpty()
        // The bottom area shows only when both multi-3 and multi-4 banners exist and each has at
        // least one media item. If either is missing or empty, the whole area is hidden.
        if (canShow) {
            mViewBinding.llBottomBanner.visibility = View.VISIBLE
            // roll_time is multiplied by 1000 before being passed to setPlayDelay, so a roll_time
            // of 3 becomes 3000.
            mViewBinding.banner3.bannerView.setPlayDelay(banner3!!.roll_time * 1000)
            mBanner3Adapter.addNewDataList(banner3.medias)
            // After 2000 ms, an exposure is reported only if the banner view is fully on screen.
            // Only the first media item's id is reported, not the one currently showing.
            mViewBinding.banner3.bannerView.postDelayed({
                if (mViewBinding.banner3.bannerView.fullyWithinScreen()) {
                    val bannerId = mBanner3Adapter.getBannerData(0)?.id
                    // The group id is looked up again from bannerBottomLive when the callback
                    // runs, not taken from banner3. It is null when the view model or live value
                    // is absent.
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
    private fun updateUnreadTotal(total: Int?) {
        // If the host activity does not implement the receiver, the count is silently dropped.
        if (activity is IMineUnreadTotalReceiver) {
            (activity as IMineUnreadTotalReceiver).onMineUnreadTotalChanged(total)
        }
    }

    private fun showChatFreePackages(data: String?) {
        // The free-package dialog is skipped when there is no data or the fragment is hidden.
        if (data != null && !isHidden) {
            DialogChatFreePackage(requireContext(), data).show()
        }
    }

    /**
     * 更新用户权益数据
     */
    private fun updateUserEquityData(userEnterpriseEquityBean: EnterpriseEquityBean?) {
        // Equity data is applied only for user role 2. It is also skipped while mUserInfoExtra is
        // still null, and any previously stored bean is kept.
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


    private fun onBannerClick(data: BannerInfoResult.MediasInfo?) {
        // A null banner item shows an error toast instead of jumping.
        if (data == null) {
            JgjWeakToast.instance()
                .showShortToast(context, "抱歉~出错啦！如有问题请联系客服", -2)
            return
        }
        val serviceProvider = ServiceHelper.getServiceProvider(IAppFuncCompatService::class.java)
        serviceProvider?.actionStartBannerJump(activity, data)
    }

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

        // func cannot be null here: a null func gives a null link, and a null or empty link has
        // already returned above.
        if (func!!.identify() == "166") {
            // Entry "166" asks for confirmation first, and the link is handled only after the user
            // presses the positive button.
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
     * linkType 1 is an in-app scheme, 2 is a web page and 3 is a mini program. Any other linkType
     * does nothing.
     */
    private fun handleLink(func: MineBlockFuncCellVo, link: String) {
        if (func.linkType() == 1) {
            //去掉红点
            if (link.contains("/my/set")) {
                ChooseRoleUtils.setCurrentShowStatus("mine_page_red_dot_key", 0)
                if (activity is IMineUnreadTotalReceiver) {
                    (activity as IMineUnreadTotalReceiver).onMineRemoveUnreadChanged(1)
                }
                ChooseRoleUtils.saveMinePageRedDotNum()
                ChooseRoleUtils.saveMinePageSetTopRight()
                mMyServiceFuncAdapter.notifyDataSetChanged()
            }
            // If the link cannot be parsed, nothing opens and no message is shown.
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
                // Appends from=4 using the correct separator. For example,
                // "a/activity/registrationGiftBag" becomes "…?from=4", and "…?x=1" becomes
                // "…?x=1&from=4".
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
                // Wraps the link as a banner media item with url_type 3, so the banner jump path
                // can open the mini program.
                val mediasInfo = BannerInfoResult.MediasInfo()
                mediasInfo.android_url = link
                mediasInfo.android_appid = func.appId()
                mediasInfo.url_type = 3
                ServiceHelper.getServiceProvider(IAppFuncCompatService::class.java)
                    ?.actionStartBannerJump(activity, mediasInfo)
            }
        }
    }


}
