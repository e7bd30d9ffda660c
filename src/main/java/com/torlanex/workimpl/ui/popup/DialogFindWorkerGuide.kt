package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import com.torlanex.workimpl.util.WorkerForceAuthCheckUtil
import com.jz.basic.json.JsonProxy
import com.jz.common.bean.PopupConfig
import com.jz.common.bean.PopupExtra
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.popup.dialog.CenterDialog
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogFindWorkerGuideBinding

/**
 * Shows one of several guide layouts chosen by type: the comment inside onCreate maps 1 and 3 to
 * the enterprise variant, 2 to the VIP variant and any other value to the real-name variant. The
 * same type then decides which tracking labels are sent and which H5 page opens when a button is
 * tapped. For the real-name variant, the optional popupConfig supplies JSON extra data that can
 * show a bean reward. Type 3 shares the layout of type 1 but sends no tracking events at all.
 */
class DialogFindWorkerGuide(context: Context, type: Int = 0, popupConfig: PopupConfig? = null) : CenterDialog(context) {

    /**
     * Copied from the constructor and never reassigned, so onCreate, both click handlers and
     * show() all branch on the same value.
     */
    private var mType: Int = type

    private var mPopupConfig: PopupConfig? = popupConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = WorkDialogFindWorkerGuideBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        setCanceledOnTouchOutside(false)
        // 1、3: 企业认证, 2: 企业VIP, 其他: 实名认证
        when(mType) {
            // Only items one and three are restyled here, so item two and item four keep the
            // layout's default look.
            1 ->{
                binding.ivGuideTitle.setImageResource(R.drawable.work_icon_worker_guide_company_title)
                binding.tvGuideTips.text = "完成企业认证将获得以下权益"
                var drawable = ContextCompat.getDrawable(context, R.drawable.work_icon_worker_guide_two_one)
                binding.tvItemOne.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                binding.tvItemOne.text = "优先审核"
                drawable = ContextCompat.getDrawable(context, R.drawable.work_icon_worker_guide_two_three)
                binding.tvItemThree.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                binding.tvItemThree.text = "岗位快招"
            }
            2 ->{
                binding.ivGuideTitle.setImageResource(R.drawable.work_icon_worker_guide_vip_title)
                binding.tvGuideTips.text = "畅享更多企业招聘权益"
                var drawable = ContextCompat.getDrawable(context, R.drawable.work_icon_worker_guide_three_one)
                binding.tvItemOne.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                binding.tvItemOne.text = "自由更换岗位"
                drawable = ContextCompat.getDrawable(context, R.drawable.work_icon_worker_guide_three_two)
                binding.tvItemTwo.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                binding.tvItemTwo.text = "开工豆折扣"
                drawable = ContextCompat.getDrawable(context, R.drawable.work_icon_worker_guide_three_three)
                binding.tvItemThree.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                binding.tvItemThree.text = "专属岗位标识"
                // Only this variant hides the fourth item; every other type leaves it visible.
                binding.tvItemFour.visibility = View.GONE
            }
            3 -> {
                binding.ivGuideTitle.setImageResource(R.drawable.work_icon_worker_guide_company_title)
                binding.tvGuideTips.text = "完成企业认证将获得以下权益"
                var drawable = ContextCompat.getDrawable(context, R.drawable.work_icon_worker_guide_two_one)
                binding.tvItemOne.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                binding.tvItemOne.text = "优先审核"
                drawable = ContextCompat.getDrawable(context, R.drawable.work_icon_worker_guide_two_three)
                binding.tvItemThree.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                binding.tvItemThree.text = "岗位快招"
            }
            else ->{
                //判断为实名认证
                if (!TextUtils.isEmpty(mPopupConfig?.extra)) {
                    val popupExtra = JsonProxy.instance().fromJson(mPopupConfig?.extra, PopupExtra::class.java)
                    // A missing bean number is treated as 0, and 0 leaves the count hidden; for
                    // example, beanNum = 5 shows the reward text with 5 in it.
                    if ((popupExtra?.beanNum?:0) != 0) {
                        binding.tvGuideBeanCount.text = "认证就送${popupExtra?.beanNum}个开工豆"
                        binding.tvGuideBeanCount.visibility = View.VISIBLE
                    }
                }
            }
        }
        binding.ivClose.setOnClickListener {
            val page:String
            val location:String
            val markType:Int
            // Each branch assigns page, markType and location exactly once, which the vals require
            // before they are read below.
            if (mType == 1 ) {
                page = "关闭_企业认证"
                markType = 36
                location = "popup"
            } else if (mType == 2) {
                page = "关闭_企业VIP"
                markType = 38
                location = "popup"
            } else if (mType == 3) {
                page = ""
                markType = 0
                location = ""
            } else {
                page = "关闭_实名认证"
                markType = 34
                location = "popup"
            }
            // Type 3 sets only empty placeholders above, and this check keeps them from being
            // sent.
            if (mType != 3) {
                AppMarKEventUtil.initialize().clickButton(MarkCompatUtil.getMarKatPage(), page,markType,location)
            }
            dismissPopup()
        }
        binding.tvJumpButton.setOnClickListener {
            val page:String
            val location:String
            val markType:Int
            // Each type opens a different H5 page before the dialog closes; type 3 still navigates
            // even though it sends no tracking event.
            if (mType == 1 ) {
                page = "去看看_企业认证"
                markType = 35
                location = "popup"
                CommonH5NavigationUtil.jumpToBusinessEquityPage()
            } else if (mType == 2) {
                page = "去看看_企业VIP"
                markType = 37
                location = "popup"
                CommonH5NavigationUtil.jumpToEnterpriseEquity()
            } else if (mType == 3) {
                page = ""
                markType = 0
                CommonH5NavigationUtil.jumpToEnterpriseAuthPage()
                location = ""
            } else {
                page = "去看看_实名认证"
                markType = 33
                location = "popup"
                CommonH5NavigationUtil.jumpToRealNameAuthPage()
            }
            if (mType != 3) {
                AppMarKEventUtil.initialize().clickButton(MarkCompatUtil.getMarKatPage(), page,markType,location)
            }

            dismissPopup()
        }
    }

    override fun show() {
        // The base show() runs first so that the side effects below happen only after the dialog
        // has been asked to appear.
        super.show()
        val page:String
        when(mType) {
            1 -> {
                page = "企业认证后更快招到人"
            }
            2 -> {
                page = "购买企业VIP"
                // Reports the display of the VIP popup under a fixed key, passing along the raw
                // extra string; this may be null if no config was given.
                CommonRepository.feedBackPopupStatus("findworker_enterprise_vip",mPopupConfig?.extra)
            }
            3 -> {
                page = ""
            }
            else -> {
                page = "实名认证后更快招工到人"
                // Runs only for the real-name variant, which is the else branch, each time the
                // dialog is shown.
                WorkerForceAuthCheckUtil.checkAuthDialogShowType()
            }
        }
        if (mType != 3) {
            AppMarKEventUtil.initialize().showModal(MarkCompatUtil.getMarKatPage(), page)
        }
    }
}
