package com.torlanex.workimpl.ui.workdetail

import android.os.Bundle
import android.view.View
import com.torlanex.workimpl.bean.rxbus.JobContactedEvent
import com.torlanex.workimpl.bean.workdetail.WorkDetailInquireRepo
import com.torlanex.workimpl.bean.workdetail.WorkDetailProject
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.ui.popup.CopyOpenWechatDialog
import com.torlanex.workimpl.ui.sticky.navigationStickPage
import com.jz.common.bean.JobTrickBean
import com.jz.common.contact.interf.IContactResultListener
import com.jz.common.widget.streamer.JoinNativeGroupBannerForWorkWorker
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.jz.scaffold.keel.ui.BasicUiFragment
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.workimpl.R

class WorkDetailFragment : BasicUiFragment(), IContactResultListener {
    lateinit var mWorkProject: WorkDetailProject
    private var mWorkDetailInquireRepo: WorkDetailInquireRepo? = null
    private var mCopyOpenWechatDialog: CopyOpenWechatDialog? = null
    private lateinit var mWorkDetailRepo: WorkDetailRepo

    override fun onInterruptDial(callerPhone: String) {
        //联系中断
        refreshData()
    }

    override fun onEvaluateSucceed() {
        //评价成功刷新
        refreshData()
    }

    /**
     * 刷新数据
     */
    private fun refreshDataAndPostDataBus() {
        refreshData()
        // The contacted event carries detailPid as a string, so listeners can match it to this
        // job.
        WorkDataBusManager.postWorkDetailWorkContacted(JobContactedEvent(detailPid.toString()))
    }

    /**
     * 设置中间位置的打电话按钮状态
     */
    private fun setBtnMiddleCallStatus() {
        // The middle button copies text and tag from whichever bottom control is showing: the chat
        // one when visible, otherwise the call layout.
        if (context.mViewBinding.flBottomChat.visibility == View.VISIBLE) {
            mViewBinding.tvBtnCall.text = context.mViewBinding.tvBottomChatText.text
            mViewBinding.tvBtnCall.tag = context.mViewBinding.flBottomChat.tag
        } else {
            mViewBinding.tvBtnCall.text = context.mViewBinding.tvBottomCall.text
            mViewBinding.tvBtnCall.tag = context.mViewBinding.clCallLayout.tag
        }
    }

    /**
     * 统一的联系功能
     */
    fun contactAction(viewType: Int, viewTag: Int) {
        // The stored inquire result is cleared before each new contact attempt.
        mWorkDetailInquireRepo = null
        mWorkDetailBottomBtnsWrapper.contactAction(
            viewType,
            viewTag,
            mWorkDetailRepo,
            context.pageType,
            mContactHelper
        )
    }

    //显示一个中间的状态
    private fun showJobInfoStatus() {
        // All three views are hidden first, so each branch below only has to show what it needs.
        mViewBinding.clDetailTips.visibility = View.GONE
        mViewBinding.ivDetailContact.visibility = View.GONE
        context.mViewBinding.tvDetailSelfShare.visibility = View.GONE
        when {
            // This check comes before status: a job whose pub_type is not "0" and that is offline
            // or expired always gets the yxx label, whatever its status.
            mWorkProject.pub_type != "0" && !(mWorkProject.is_online() == 1 && mWorkProject.is_expired() != 1) -> {
                mViewBinding.ivDetailContact.visibility = View.VISIBLE
                mViewBinding.ivDetailContact.setImageResource(R.drawable.work_icon_label_yxx)
            }
            else -> {
                when (mWorkProject.status) {
                    1, 3 -> {
                        if (mWorkProject.is_closed() == 1 || mWorkProject.is_invalid()) {
                            mViewBinding.clDetailTips.visibility = View.VISIBLE
                            mViewBinding.ivDetailContact.visibility = View.VISIBLE
                            mViewBinding.ivDetailContact.setImageResource(R.drawable.work_icon_label_wtg)
                        } else if (mWorkProject.is_expired() != 1 && mWorkProject.is_full_tag() != 0) {
                            context.mViewBinding.tvDetailSelfShare.visibility = View.GONE
                        } else {
                            mViewBinding.ivDetailContact.visibility = View.VISIBLE
                            mViewBinding.ivDetailContact.setImageResource(R.drawable.work_icon_label_ygb)
                        }
                    }
                    2, 4 -> {
                        mViewBinding.clDetailTips.visibility = View.VISIBLE
                        mViewBinding.ivDetailContact.visibility = View.VISIBLE
                        mViewBinding.ivDetailContact.setImageResource(R.drawable.work_icon_label_wtg)
                    }
                    // Status 7 leaves the tips, label and share views all hidden.
                    7 -> {
                    }
                    else -> {
                        mViewBinding.ivDetailContact.visibility = View.VISIBLE
                        if (mWorkProject.is_expired() == 1) {
                            mViewBinding.ivDetailContact.setImageResource(R.drawable.work_icon_label_ygb)
                        } else {
                            mViewBinding.ivDetailContact.setImageResource(R.drawable.work_icon_label_shz)
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置中间的打工技巧
     */
    private fun setMiddleJobKits() {
        // Null tricks stay null through both filters, which hides the section and adds an empty
        // list.
        var kits: List<JobTrickBean>? = context.jobTrick
        if (JoinNativeGroupBannerForWorkWorker.isClickCopyGoWeChat()) {
            kits = kits?.filter { it.identify != "findjob-details-join-group" }
        }
        if (mWorkDetailRepo.isBindOfficial) {
            //已关注公众号，移出了关注公众号
            kits = kits?.filter { it.identify != "sub_wechat_official" }
        }
        mViewBinding.llDetailKits.visibility = if (kits.isNullOrEmpty()) View.GONE else View.VISIBLE
        mViewBinding.rvDetailKits.addData(kits ?: emptyList())
        updateParentViewHeight()
    }

    /**
     * 设置其它的打工技巧
     */
    private fun setOtherKits() {
        // Null data adds an empty list and hides the section, as with the middle kits.
        val datas = context.tipsBottomData
        mViewBinding.rvKitsOther.addData(datas ?: emptyList())
        mViewBinding.flOtherKits.visibility = if (datas.isNullOrEmpty()) View.GONE else View.VISIBLE
        updateParentViewHeight()
    }

    /**
     * 显示复制打开微信弹窗
     */
    private fun showCopyOpenWechatDialog() {
        // The dialog is built once and reused; the account is bound again on every show, so it
        // reflects the current view model value.
        if (mCopyOpenWechatDialog == null) {
            mCopyOpenWechatDialog = CopyOpenWechatDialog(context)
        }
        mCopyOpenWechatDialog?.bindWechatAccount(mViewModel.mWechatAccount)
        mCopyOpenWechatDialog?.show()
    }

    private fun onStickyClick() {
        when (mWorkProject.stick_status) {
            // Status 5 opens the sticky page with resetApply set; 0, 1 and 4 open it without.
            0, 1, 4, 5 -> {
                navigationStickPage(
                    mWorkProject.pid,
                    resetApply = mWorkProject.stick_status == 5
                )
            }
            2, 6 ->
                if (mWorkProject.stick_status == 6) {
                    TextContentDoubleUnfilledBtWctDialog.Builder { TextContentDoubleUnfilledBtWctDialog(context) }
                        .setContentText("招工置顶，最快1分钟招到工人，你确定要取消预约置顶吗？")
                        .setBottomStartBtText(tintWeakColor("残忍取消", context))
                        .setBottomEndBtText(tintPrimaryColor("仍然置顶", context))
                        .setTitleText("温馨提示")
                        .setOnDialogViewClickListener { popup, view ->
                            if (popup is TextContentDoubleUnfilledBtWctDialog && view.id == popup.doubleUnfilledBtBinding.btBottomStart.id) {
                                mViewModel.setStickyStatus(
                                    mWorkProject.pid,
                                    onOffStickStatus = "offline",
                                    applyStatus = 6
                                )
                            }
                            popup.dismissPopup()
                        }
                        .build().show()
                } else {
                    mViewModel.setStickyStatus(
                        mWorkProject.pid,
                        onOffStickStatus = "offline",
                        applyStatus = 2
                    )
                }
            // Status 3 resumes sticking. Any value not listed here does nothing.
            3 -> {
                mViewModel.setStickyStatus(
                    mWorkProject.pid,
                    onOffStickStatus = "resume",
                    applyStatus = 3
                )
            }
        }
    }

    companion object {
        /**
         * @param config 页面启动所需的参数
         */
        fun newWorkDetailFragment(config: WorkDetailConfig? = null, pid: Long = 0): WorkDetailFragment {
            val workDetailFragment = WorkDetailFragment()
            val extra = Bundle()
            if (config != null) {
                extra.putSerializable("WORK_DETAIL_CONFIG", config)
                extra.putBoolean("WORK_DETAIL_START", true)
            }
            // This runs after the config branch, so its puts replace the values written there.
            if (pid != 0L) {
                extra.putSerializable("WORK_DETAIL_CONFIG", WorkDetailConfig())
                extra.putLong("WORK_DETAIL_START_PID", pid)
                extra.putBoolean("WORK_DETAIL_START", false)
            }
            workDetailFragment.arguments = extra
            return workDetailFragment
        }
    }
}
