package com.torlanex.userimpl.ui.fragment

import android.app.Activity
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.lifecycle.lifecycleScope
import com.torlanex.userimpl.bean.UserNumberInfoBubbleCompat
import com.torlanex.userimpl.bean.vo.UserInfoExtraVo
import com.torlanex.userimpl.ui.dialog.UserDialogQueueUtil
import com.torlanex.userimpl.viewmodel.MineViewModel
import com.jz.userimpl.databinding.UserFragmentMineBinding
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.date.DateUtils
import com.jz.common.postDelay
import com.jz.common.bean.UserRightsInfoBean
import com.jz.common.city.bean.CityDataBean
import com.jz.common.compat.service.ICitySelectorService
import com.jz.common.mamanger.UserManager
import com.jz.common.utils.BlockUtils
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.worki.iservice.IRecruitmentCardService
import com.user.i.IUserInfoReceiver

class MineFragment : BasicFragment<MineViewModel>(), IUserInfoReceiver, IMine {

    private lateinit var mViewBinding: UserFragmentMineBinding

    /**
     * 我的页面填充一条【招聘卡片】内容区
     */
    private var mRecruitmentCardOptionsView: View? = null

    /**
     * 当前展示的头像引导浮层是否展示过了
     */
    private var mShownUploadAvatarTipsPop = false

    private var mUserInfoExtra: UserInfoExtraVo? = null

    private var mUserRightsInfoBean: UserRightsInfoBean? = null

    private var userRole = 1

    private fun hideRecruitmentCardView() {
        mViewBinding.flRecruitmentCard.visibility = View.GONE
        // Card data is cleared only once the card view has been created, so hiding it before the
        // first show makes no service call.
        if (mRecruitmentCardOptionsView != null) {
            getRecruitmentCardService()?.setRecruitmentData(null)
        }
    }

    private fun getRecruitmentCardService(): IRecruitmentCardService? {
        return ServiceHelper.getServiceProvider(IRecruitmentCardService::class.java)
    }

    private fun showRecruitmentCardView() {
        // A child in the container means the card view was already created and its observer
        // registered, so only the data is refreshed, which avoids adding a second view or
        // observer.
        if (mViewBinding.flRecruitmentCard.childCount > 0) {
            getPublishRecruitData()
            return
        }

        // With no recruitment card service registered, nothing is built and the container stays
        // empty.
        getRecruitmentCardService()?.let { recruitmentCardService ->
            recruitmentCardService.observeFindWorkerTabReSet(this) {
                getPublishRecruitData()
            }

            this.mRecruitmentCardOptionsView = recruitmentCardService
                .getRecruitmentCardOptionsView(context) {
                    //关闭渔泡功能 按照渔泡赋能的逻辑去屏蔽
                    BlockUtils.blockForDaltaToBySceneWithDialog(
                        requireContext(),
                        1,
                        lifecycleScope,
                        "因业务调整,本服务将于近期关闭，请您前往效果更好的「鱼泡直聘」。",
                        blockDetailByPage = "Rturn_daltatoB",
                        blockDetailByFrom = "发布/上线岗位",
                        blockClickedFunction = {
                            getPublishRecruitData()
                        }
                    )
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
        // The tips bubble shows at most once per fragment instance. The flag is set before
        // showing, so later calls with a non-real avatar keep only the camera button.
        if (mShownUploadAvatarTipsPop) return
        mShownUploadAvatarTipsPop = true
        if (UserManager.getUserRole() == 2) {
            mViewBinding.tvSharpUploadAvatar.text = "添加真实的头像，更快\n招到优质牛人"
        } else {
            mViewBinding.tvSharpUploadAvatar.text = "添加真实的头像，快速\n找到高薪好工作"
        }
        mViewBinding.sharpViewUploadAvatar.visibility = View.VISIBLE

        val fragment = this
        mViewBinding.sharpViewUploadAvatar.postDelayed({
            // Runs 3000 ms later and may fire after the fragment leaves its activity, so it stops
            // before touching the binding.
            if (fragment.isDetached) return@postDelayed
            // 展示3s后，立刻消失
            fragment.mViewBinding.sharpViewUploadAvatar.visibility = View.GONE
        }, 3 * 1000L)
    }

    /**
     * The key is per user id. A stored 0L means no time was ever recorded, so role 2 goes to the
     * popup status check unless a time from today is stored.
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
        // The argument is ignored, and rights info is always fetched again.
        mViewModel.getUserRightsInfo()
    }

    private fun updateWorkerCardInfo(userInfoExtra: UserInfoExtraVo?) {
        // A null extra leaves both views as they were, but the click listener is still set.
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
     * Passed to the selector as the previous selection and replaced only by a successful result.
     */
    private var mLastSelectedCityCodeList: ArrayList<String> = ArrayList()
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
                        // A missing or mistyped extra throws here, before the clear, so the
                        // previous selection is kept.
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

    fun setUserRightsInfo(userRightsInfoBean: UserRightsInfoBean?) {
        // A null bean skips every view update, but the enterprise equity request and the dialog
        // queue below still run.
        userRightsInfoBean?.let {
            val userInfoExtra = mUserInfoExtra
            // This entry is only ever hidden here, never shown again by this method.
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

            if (mViewBinding.clSave.visibility == View.VISIBLE) {
                mViewBinding.clSave.setText(
                    if (userRightsInfoBean.economical != null && !userRightsInfoBean.economical?.list.isNullOrEmpty()) {
                        "省钱套餐有效期至${
                            DateUtils.long2String(
                                "yyyy.MM.dd",
                                userRightsInfoBean?.economical?.expireTime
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
            // The badge text is null unless the count is above zero; a count of 3 gives "3个即将过期".
            updateUserBeanBubble(bubbleVo)
        }
        if (mUserInfoExtra?.userRole() == 2) {
            // Only role 2 requests enterprise equity, 500 ms after the rights info has been
            // applied.
            postDelay(500L) {
                mViewModel.getEnterpriseEquity()
            }
        }
        // The auth dialog is queued with the current extra, which may be null, before the queue is
        // shown.
        UserDialogQueueUtil.getInstance().addAuthDialog(mUserInfoExtra)
        showDialogQueue()
    }

    private fun setCompanyAnim() {
        mViewModel?.userUserInfoExtraLive?.value?.readCompanyVerifyState()
        mViewModel.companyDetail?.isDisplayEnterpriseAmin
    }

    companion object {
    }
}
