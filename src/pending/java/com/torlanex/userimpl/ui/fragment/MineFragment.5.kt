package com.torlanex.userimpl.ui.fragment

import android.annotation.SuppressLint
import android.content.IntentFilter
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.torlanex.userimpl.bean.dto.UserExpectAddrDto
import com.torlanex.userimpl.bean.vo.UserInfoExtraVo
import com.torlanex.userimpl.viewmodel.MineViewModel
import com.jz.common.placeholder
import com.jz.common.mamanger.UserManager
import com.jz.common.utils.ImageLoaderHelper
import com.jz.common.utils.chooserole.ChooseRoleUtils
import com.jz.scaffold.setEllipsizeEnd
import com.jz.scaffold.visible
import com.jz.scaffold.extension.logE
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.userimpl.R
import com.jz.userimpl.databinding.UserFragmentMineBinding
import com.user.i.IUserInfoReceiver

@SuppressLint("SetTextI18n")
class MineFragment : BasicFragment<MineViewModel>(), IUserInfoReceiver, IMine{

    private var mUserInfoExtra: UserInfoExtraVo? = null
    private var expectAddress: List<UserExpectAddrDto>? = null

    private var userRole = 1
    private var isVerified = false
    private var isEnterpriseVip: Boolean = false
    private var mUserTipsShaken = false
    private lateinit var mViewBinding: UserFragmentMineBinding

    private fun scrollToTop() {
        // Compares the role last shown here with the current global role; it must run before
        // updateUserInfoExtra overwrites userRole, or a role switch is never detected.
        if (userRole != UserManager.getUserRole()) {
            // 尝试滚动到顶部
            mViewBinding.nsvBody.scrollTo(0, 0)
        }
    }

    private fun initializeData(useCache: Boolean){
        mViewModel?.loadUserInfoExtras(useCache)
        mViewModel?.loadBlockFunc()
    }

    //注册当前User模块广播接收器
    private fun registerLocalBroadcastReceiver(){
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

    internal fun updateUserInfoExtra(userInfoExtra: UserInfoExtraVo?) {
        mViewBinding.tvName.text = userInfoExtra?.showName() ?: context.placeholder()
        // 处理昵称显示省略
        mViewBinding.tvName.setEllipsizeEnd(4)
        // With no phone, tvPhone keeps whatever text it already had.
        if (!userInfoExtra?.userPhone().isNullOrEmpty()) {
            mViewBinding.tvPhone.text = userInfoExtra?.userPhone()?.let {
                // Only 11-character numbers are masked, keeping the first 3 and last 3 characters,
                // e.g. "12345678901" becomes "123*****901"; other lengths are shown unmasked.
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
        handleUploadAvatarSharpView((userInfoExtra?.isDefaultAvatarLink() != true))
        var certification = userInfoExtra?.certification() ?: 0
        //将1移动小标志位 与当前状态进行与运算 如果结果为1真实姓名认证成功
        if((certification and 1) != 0){
            mViewBinding.tvCertificationRealName.visibility = View.VISIBLE
            mViewBinding.tvCertification.visibility = View.GONE
        } else {
            mViewBinding.tvCertificationRealName.visibility = View.GONE
            mViewBinding.tvCertification.visibility = View.VISIBLE
        }
        // When the info is null, every role-dependent view and the stored userRole stay as they
        // were.
        userInfoExtra?.let {
            userRole = it.userRole()
            ChooseRoleUtils.saveRole(userRole)
            // Null status lists are treated as "no status", so the checks below never see null.
            val resumeCheckStatus = userInfoExtra.resumeCheckingFieldsData.orEmpty()
            val resumeCheckFailStatus = userInfoExtra.resumeCheckingFailFieldsData.orEmpty()
            if (userRole == 2) {
                val companyId = userInfoExtra.company()?.id ?: 0L
                // 获取公司信息
                mViewModel.getCompanyDetail(companyId, userInfoExtra.readCompanyVerifyState(),resumeCheckStatus,resumeCheckFailStatus)
            }else{
                // Fail codes 2 to 6 raise the resume-content notice; code 7 is handled separately
                // as the attachment failure.
                val isDescContentFail = resumeCheckFailStatus.any { checkFail->
                    checkFail in setOf(2, 3, 4, 5, 6) }
                mViewBinding.vResumeNotify.visibility = if (isDescContentFail) View.VISIBLE else View.GONE
                val isAttachmentFail = resumeCheckFailStatus.any { checkFail-> checkFail == 7 }
                // The attachment notice shows if code 7 failed or the attachment status is
                // positive.
                mViewBinding.vAttachmentResumeNotify.visibility = if (!isAttachmentFail && userInfoExtra.priorityWorkerAttachmentsCheckStatus<=0) View.GONE else View.VISIBLE
                if(resumeCheckStatus.isNotEmpty() || resumeCheckFailStatus.isNotEmpty()){
                    // 有审核中或审核失败时展示
                    mViewBinding.clResumeLayout.visibility = View.VISIBLE
                   // The shake plays at most once per fragment instance, however often the info is
                   // refreshed.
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
                    // A pending status list takes precedence; the failed list is only described
                    // when nothing is pending.
                    mViewBinding.tvResumeCheckState.text = checkStatusStr
                }else{
                    // 仅附件简历有审核状态时展示
                   if (userInfoExtra.priorityWorkerAttachmentsCheckStatus>0){
                       mViewBinding.clResumeLayout.visibility = View.VISIBLE
                       // Reached only when both lists are empty, so the text depends solely on the
                       // attachment status.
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
                        // The worker view passes a fixed 1 instead of the count; null clears the
                        // unread marker.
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
                        // The boss view passes the actual rejected count, matching the number
                        // shown in tvCompanyNotify.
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
                    val positionAndCompanyDesc = mViewModel.getPositionAndCompanyDesc(userInfoExtra)
                    // Runs after the phone text is set above, so in the boss view a non-empty
                    // position/company description replaces the masked phone number.
                    if (positionAndCompanyDesc.isNotEmpty()) {
                        mViewBinding.tvPhone.text = positionAndCompanyDesc
                    }
                }
            }
            getLargeRechargeShow(userRole)
        }
    }
}
