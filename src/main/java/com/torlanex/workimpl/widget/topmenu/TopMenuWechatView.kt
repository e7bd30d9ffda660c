/*
 * Top-menu item that offers only a join-WeChat-group entry, with no hotline. initData picks
 * between two states. A new user with a WeChat account sees that account, and a tap stores a click
 * count and opens a copy-and-open dialog. Otherwise the number is hidden and a tap opens a
 * group-info dialog. The whole item is the tap target, the dialogs are created on first use and
 * reused, and onDetached dismisses any that exist.
 */
package com.torlanex.workimpl.widget.topmenu

import android.content.Context
import android.view.View
import android.widget.TextView

import com.torlanex.workimpl.bean.wechatview.WechatCustomerConfigBean
import com.torlanex.workimpl.ui.popup.CopyOpenWechatDialog
import com.torlanex.workimpl.ui.popup.WechatGroupInfoDialog
import com.jz.common.mamanger.SetupConfigManager
import com.jz.workimpl.R

/**
 * @description 微信入口
 */
class TopMenuWechatView : AbstractTopMenuView() {

    private var tvInvitationJoinTips: TextView? = null
    private var tvWeChatNum: TextView? = null

    private var mWechatGroupInfoDialog: WechatGroupInfoDialog? = null
    private var mCopyOpenWechatDialog: CopyOpenWechatDialog? = null
    private var mWechatAccount: String? = null

    override fun onDetached() {
        mWechatGroupInfoDialog?.dismiss()
        mCopyOpenWechatDialog?.dismiss()
    }

    override fun getLayoutResId(): Int {
        return R.layout.work_top_menu_wechat_view
    }

    override fun initView(view: View) {
        super.initView(view)
        tvInvitationJoinTips = view.findViewById(R.id.tv_invitation_join_tips)
        tvWeChatNum = view.findViewById(R.id.tv_wechat_num)
    }

    override fun initData(type: Int, configData: WechatCustomerConfigBean?) {

        val isNewUser = configData?.isNewUser ?: false
        // An empty string when no account is configured, which sends initData to the generic
        // branch.
        mWechatAccount = configData?.wechatAccountData?.commonConfig?.wechatAccount ?: ""

        if (isNewUser) {

            NewUserViewHelper().changeView(view, type)

        }

        if (isNewUser && (mWechatAccount ?: "").isNotEmpty()) {
            tvInvitationJoinTips?.text = "进微信群看海量招工"

            // The number view is only made visible here. The other branch hides it.
            tvWeChatNum?.visibility = View.VISIBLE
            // Unlike the combined item, the account is shown in full with no shortening.
            tvWeChatNum?.text = "加微信：${mWechatAccount ?: ""}"
            // Each initData call replaces the root click listener, so only the latest branch's
            // behavior stays active.
            view?.setOnClickListener {
                SetupConfigManager.saveJoinWechatGroupClickCount(SetupConfigManager.getJoinWechatGroupClickCount() + 1)
                TopMenuMarkEventHelper.markEvent(1, "加入群聊", 1)
                showCopyOpenWechatDialog(it.context)
            }
        } else {
            tvInvitationJoinTips?.text = "拉你进招工找活微信群"
            tvWeChatNum?.visibility = View.GONE
            view?.setOnClickListener {
                TopMenuMarkEventHelper.markEvent(2, "加入群聊", 1)
                showWechatGroupInfoDialog(it.context)
            }
        }

    }

    private fun showWechatGroupInfoDialog(context: Context) {
        if (mWechatGroupInfoDialog == null) {
            mWechatGroupInfoDialog = WechatGroupInfoDialog(context)
        }
        mWechatGroupInfoDialog?.show()
    }

    private fun showCopyOpenWechatDialog(context: Context) {
        if (mCopyOpenWechatDialog == null) {
            mCopyOpenWechatDialog = CopyOpenWechatDialog(context)
        }
        mCopyOpenWechatDialog?.show()
        // Binding happens after every show, so the reused dialog picks up the account from the
        // latest initData.
        mCopyOpenWechatDialog?.bindWechatAccount(mWechatAccount)
    }
}
