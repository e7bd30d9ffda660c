package com.torlanex.workimpl.ui.workdetail

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.torlanex.workimpl.bean.workdetail.WorkDetailInquireRepo
import com.torlanex.workimpl.bean.workdetail.WorkDetailProject
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.ui.findwork.dialog.DialogCertified
import com.torlanex.workimpl.ui.popup.CompanyAuthDescriptionDialog
import com.torlanex.workimpl.util.OnMultiClickListener
import com.torlanex.workimpl.util.WorkExtendedRecruitmentUtil
import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactConfigParamsBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.contact.interf.IContactResultListener
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.keel.ui.BasicUiFragment
import com.jz.scaffold.popup.toast.JgjCommonToast

class WorkDetailFragment : BasicUiFragment(), IContactResultListener {

    private var mWorkDetailInquireRepo: WorkDetailInquireRepo? = null
    private lateinit var mWorkDetailRepo: WorkDetailRepo
    private lateinit var mWorkProject: WorkDetailProject

    private fun initView() {
        mViewBinding.tvDetailContentAn.setOnClickListener {
            mViewBinding.tvDetailContentAn.visibility = View.GONE
            mViewBinding.tvDetailContentAway.visibility = View.VISIBLE
            // 100 lines shows the expanded text and 15 shows the collapsed text. The parent height
            // is recalculated after each toggle.
            mViewBinding.tvDetailContent.maxLines = 100
            updateParentViewHeight(true)
        }

        mViewBinding.tvDetailContentAway.setOnClickListener {
            mViewBinding.tvDetailContentAn.visibility = View.VISIBLE
            mViewBinding.tvDetailContentAway.visibility = View.GONE
            mViewBinding.tvDetailContent.maxLines = 15
            updateParentViewHeight(true)
        }

        mViewBinding.imgIsVerified.setOnClickListener {
            if (UserManager.isVerified()) {
                // context_2 must be an Activity here, or the cast throws.
                DialogCertified.showDialog(context_2 as Activity)
            } else {
                CompanyAuthDescriptionDialog(context_2 as Context).show()
            }
        }

        mViewBinding.tvDetailBossBg.setOnClickListener {
            mWorkDetailRepo.publish_user?.apply {
                company_info?.let { mViewModel.getCompanyJobList(it.id) }
            }
        }

        // Triple tap on the title copies the pid during inner inspection
        if (context_2.isInnerInspection()) {
            mViewBinding.tvDetailTitle.setOnClickListener(object : OnMultiClickListener(600, 3) {
                override fun onMultiClick(v: View) {
                    // A pid of 0 means there is nothing to copy, so no toast is shown and the
                    // clipboard is left alone.
                    if (context_2.mPid != 0L) {
                        JgjCommonToast.instance().showShortToast(context_2, "${context_2.mPid}", 0)
                        val clipboard = context_2.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText(null, "${context_2.mPid}"))
                    }
                }
            })
        }

        mViewBinding.llVerificationEnterpriseSmall.setOnClickListener {
            // The enterprise check passes 2 and the real-name checks pass 1. The small and large
            // real-name entries run the same action and log the same event.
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

        mViewBinding.workInquireIssue.setItemClickListener { item, _, _ ->
            mWorkDetailInquireRepo = item
            mContactHelper.contactParams(
                ContactCategoryEnum.RECRUITMENT,
                ContactTypeEnum.CHAT,
                ContactConfigParamsBean().apply {
                    pid = workProject?.pid ?: 0L
                    // uid is a string here. A non-numeric or null uid becomes 0.
                    uid = workProject?.uid?.toLongOrNull() ?: 0L
                    // contacted is true only when is_contact() is exactly 1, so a null project
                    // counts as not contacted.
                    contacted = workProject?.is_contact() == 1
                    rechargeDialogTitle = "您的开工豆余额已不足，充值后更快找到工作"
                    autoCreateChat = false
                    // When pageType is 0 the scene comes from pub_type: "0" gives 0 and any other
                    // value, including null, gives 2. A non-zero pageType is used as is, so
                    // pageType 3 gives scene 3.
                    scene = if (context_2.pageType == 0) if (workProject?.pub_type == "0") 0 else 2 else context_2.pageType
                    markParams = ContactConfigParamsBean.MarkParams(workProject?.info_tag_list, workProject?.stick_info?.stick_status == 1, workDetailRepo?.features).apply {
                        trigger = "发起聊天"
                    }
                }
            ).process()
            false
        }
        mViewBinding.rvKitsOther.setOnItemClickListener { onKitsClickListener(it) }
        mViewBinding.rvDetailKits.setOnItemClickListener {
            // The menu click is logged before branching, so popup items and direct items are both
            // recorded.
            AppMarKEventUtil.initialize().kitsWorkDetail("click_menu", it.name, it.identify, it.id)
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

        mViewBinding.cardMass.setOnClickListener {
            MeerkatElder.onEvent("click_button") { }
            when {
                (mWorkProject.status in setOf(1, 3)) && mWorkProject.is_expired() != 1 && mWorkProject.is_full_tag() == 1 && mWorkDetailRepo.mass_bomb?.status == 0 -> {
                    CommonH5NavigationUtil.jumpToGroupBombPage(mWorkProject.pid.toInt())
                }

                // If mass_bomb status is 0 but any other condition fails, the tap does nothing.
                // Every other case, including a null mass_bomb, goes to the chat route.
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
                context_2 as Context,
                mWorkProject.pid,
                mWorkProject.pub_type ?: "",
                mWorkProject.tags?.filter { it.type == 0 }?.map { it.id.toString() },
                mWorkProject.enterprise_id
            ) { refreshData() }
        }
    }

}
