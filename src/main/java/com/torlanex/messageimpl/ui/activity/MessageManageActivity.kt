/*
 * Shows the settings page for a single chat, where the user can block the other party, report
 * them, clear the chat history, open the safety section, and toggle pin-to-top or do-not-disturb.
 * The chat comes in as a serializable GroupInfoBean extra, and every action sends that chat's
 * groupId to MessageManageViewModel. subscribeData observes the view model's LiveData results. On
 * a successful block or clear, the activity returns RESULT_OK with a flag extra and finishes.
 * Toggle changes come back through the IGroupMamageSwitch callback clickListener.
 */
package com.torlanex.messageimpl.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bytedance.applog.tracker.Tracker
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.messagei.i.IGroupMamageSwitch
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.dialog.MessageBlockUserDialog
import com.torlanex.messageimpl.view.MessageSafetyView
import com.torlanex.messageimpl.viewmodel.MessageManageViewModel
import com.jz.common.compat.service.IChatMessageNavigationService
import com.jz.common.mamanger.UserManager
import com.jz.messageimpl.R
import com.jz.messageimpl.databinding.MessageActivityManagerBinding
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.scaffold.popup.toast.JgjCommonToast

/**
 * This route path must stay identical to the one built in navigation, or ARouter will not resolve
 * this activity.
 */
@Route(path = "/message_impl/ui/system/message_manager")
open class MessageManageActivity : BasicActivity<MessageManageViewModel>(), IGroupMamageSwitch {

    companion object {

        /**
         * Puts the bean under the "groupInfo" key that initGroupInfo reads back. No "isContacted"
         * extra is set here, so a report from a page opened this way sends 0.
         */
        fun navigation(groupInfo: GroupInfoBean) {
            ARouter.getInstance().build("/message_impl/ui/system/message_manager")
                .withSerializable("groupInfo", groupInfo)
                .navigation()
        }
    }

    override fun createViewModel(): MessageManageViewModel {
        return ViewModelProvider(this).get(MessageManageViewModel::class.java)
    }

    private lateinit var mViewBinding: MessageActivityManagerBinding

    // 群信息
    protected var groupInfo: GroupInfoBean? = null

    /**
     * The binding has to be inflated before initView touches its views. initGroupInfo runs before
     * initView so that the click handlers and initial toggle states can read groupInfo.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = MessageActivityManagerBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        initStatusBar()
        initGroupInfo()
        initView()
    }

    override fun subscribeData() {
        super.subscribeData()
        // A false block result is ignored. A true result shows a toast, hands the "blocked" flag
        // back to the caller, and closes the page.
        mViewModel.mBlockUserLiveData.observe(this) {
            if (it) {
                JgjCommonToast.instance().showShortToast(this, "拉黑成功", 1)
                val intent = Intent()
                intent.putExtra("blocked", true)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
        // A successful clear returns a "cleared" flag to the caller. A failure keeps the page open
        // and shows a retry toast.
        mViewModel.mClearChatMsgListLiveData.observe(this) {
            if (it) {
                val intent = Intent()
                intent.putExtra("cleared", true)
                setResult(RESULT_OK, intent)
                finish()
            } else {
                JgjCommonToast.instance().showShortToast(this, "清空失败，请重试！", -1)
            }
        }
    }

    private fun initGroupInfo() {
        groupInfo = intent?.getSerializableExtra("groupInfo") as GroupInfoBean?
        if (groupInfo == null || groupInfo?.groupId == null || groupInfo?.groupId == 0L) {
            finish()
        }
    }

    private fun initStatusBar() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.scaffold_fg_light_1)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.scaffold_fg_light_1)
            .navigationBarDarkIcon(true)
            .fitsSystemWindows(true)
            .init()
    }

    private fun initView() {
        with(mViewBinding) {
            navbarView.navbarLeftLayoutView?.setOnClickListener {
                Tracker.onClick(it)
                finish()
            }
            // 拉黑用户
            viewBlockUser.setOnClickListener {
                Tracker.onClick(it)
                showBlockUserDialog()
            }
            // 举报
            viewReport.setOnClickListener {
                Tracker.onClick(it)
                // Read from the launching intent and defaults to false when the caller did not set
                // it.
                val isContacted = intent.getBooleanExtra("isContacted", false)
                ServiceHelper.getServiceProvider(IChatMessageNavigationService::class.java)?.apply {
                    // Missing fields fall back to uid "0", role type 1 and pid "0". The contacted
                    // state is sent as 1 or 0.
                    navigationToReportPage(
                        "${groupInfo?.beUid ?: 0}",
                        groupInfo?.roleType ?: 1,
                        "${groupInfo?.extendInfo?.pid ?: 0}",
                        if (isContacted) 1 else 0,
                        this@MessageManageActivity
                    )
                }
            }
            // 清空消息
            viewClear.setOnClickListener {
                Tracker.onClick(it)
                showClearMsgListDialog()
            }
            // 安全专区
            viewSafety.apply {
                // The safety section appears only when the current user's role is 2.
                visibility = if (UserManager.getUserRole() == 2) View.VISIBLE else View.GONE
            }
            viewLineSafety.apply {
                // The divider follows the safety row's visibility, so no separator is left behind
                // a hidden row.
                visibility = if (viewSafety.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            }
            viewSafety.setOnClickListener {
                Tracker.onClick(it)
                val safetyDialog = MessageSafetyView(this@MessageManageActivity)
                // Uses the chat's roleType when present and falls back to the current user's role.
                // For example, with groupInfo null and a user role of 2, the dialog receives 2.
                safetyDialog.showSafeDialog(groupInfo?.roleType ?: UserManager.getUserRole())
            }
            viewSafety.setItemColor(R.color.scaffold_CC5414)
            // 置顶
            viewStick.setGroupManageSwitch(this@MessageManageActivity)
            // 免打扰
            viewDisturb.setGroupManageSwitch(this@MessageManageActivity)
            // 是否置顶
            viewStick.setToggleSwitch(groupInfo?.isSticked == 1)
            // 是否消息免打扰
            viewDisturb.setToggleSwitch(groupInfo?.isNoDisturbed == 1)
        }
    }

    /**
     * Sends the switch's current toggleSwitch state as the new setting. Any id other than
     * viewStick's is treated as the do-not-disturb switch.
     */
    override fun clickListener(id: Int) {
        if (id == mViewBinding.viewStick.id) {
            mViewModel.updateChatSetting(
                "stick_on_top",
                mViewBinding.viewStick.toggleSwitch,
                groupInfo?.groupId ?: 0
            )
        } else {
            mViewModel.updateChatSetting(
                "do_not_disturb",
                mViewBinding.viewDisturb.toggleSwitch,
                groupInfo?.groupId ?: 0
            )
        }
    }

    /*
    *  清空聊天记录弹窗
    * */
    private fun showClearMsgListDialog() {
        SimpleActionDialog.Builder(this)
            .setContent("确定清空聊天记录吗？")
            .setNegativeButtonText("取消")
            .setPositiveButtonText("确定")
            .setOnNegativeClickListener { dialog, _ ->
                dialog.dismiss()
            }
            .setOnPositiveClickListener { dialog, _ ->
                dialog.dismiss()
                // The dialog is dismissed first. A missing groupId is sent as 0, and the result
                // arrives through mClearChatMsgListLiveData.
                mViewModel.clearChatMsgList(groupInfo?.groupId ?: 0)
            }
            .build()
            .show()
    }

    /*
    * 黑名单弹窗
    * */
    private fun showBlockUserDialog() {
        MessageBlockUserDialog.Builder { MessageBlockUserDialog(this) }
            .setOnConfirmClickListener {
                // Runs only on confirm. Missing ids are sent as 0, and the outcome is handled by
                // the mBlockUserLiveData observer.
                mViewModel.blockUser(groupInfo?.groupId ?: 0, groupInfo?.beUid ?: 0)
            }
            .build()
            .show()
    }
}
