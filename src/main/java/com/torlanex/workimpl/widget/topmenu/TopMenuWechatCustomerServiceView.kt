/*
 * Top-menu item that pairs a join-WeChat-group entry with a customer-service hotline. After
 * initView binds the four text views, initData picks one of two join flows. A new user with a
 * known account sees an invitation naming that account and gets a copy-and-open dialog; everyone
 * else sees a generic invitation and gets a group-info dialog. Both dialogs are created on the
 * first tap, reused after that, and dismissed in onDetached.
 */
package com.torlanex.workimpl.widget.topmenu

import android.content.Context
import android.view.View
import android.widget.TextView

import com.torlanex.workimpl.bean.wechatview.WechatCustomerConfigBean
import com.torlanex.workimpl.ui.popup.CopyOpenWechatDialog
import com.torlanex.workimpl.ui.popup.WechatGroupInfoDialog
import com.jz.basic.tools.ThemeUtils
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.utils.CallPhoneUtils
import com.jz.scaffold.tintFirstTarget
import com.jz.workimpl.R

/**
 * @description 微信入口加客服图标
 */
class TopMenuWechatCustomerServiceView : AbstractTopMenuView() {

    private var tvInvitationJoinTips: TextView? = null
    private var tvJoinGroup: TextView? = null
    private var tvConsumerHotline: TextView? = null
    private var tvContactCustomerService: TextView? = null

    private var mWechatGroupInfoDialog: WechatGroupInfoDialog? = null
    private var mCopyOpenWechatDialog: CopyOpenWechatDialog? = null
    /**
     * Set by initData and read by the copy dialog each time it opens; it is an empty string when
     * no account is configured.
     */
    private var mWechatAccount: String? = null

    override fun onDetached() {
        mWechatGroupInfoDialog?.dismiss()
        mCopyOpenWechatDialog?.dismiss()
    }

    override fun getLayoutResId(): Int {
        return R.layout.work_top_menu_wechat_customer_service_view
    }

    override fun initView(view: View) {
        super.initView(view)
        tvInvitationJoinTips = view.findViewById(R.id.tv_invitation_join_tips)
        tvJoinGroup = view.findViewById(R.id.tv_join_group)
        tvConsumerHotline = view.findViewById(R.id.tv_consumer_hotline)
        tvContactCustomerService = view.findViewById(R.id.tv_contact_customer_service)

    }

    override fun initData(type: Int, configData: WechatCustomerConfigBean?) {

        val isNewUser = configData?.isNewUser ?: false
        mWechatAccount = configData?.wechatAccountData?.commonConfig?.wechatAccount ?: ""
        var telNumber = configData?.customerTel ?: ""


        if (isNewUser) {

            NewUserViewHelper().changeView(view, type)

        }

        // Only this branch adds to the stored join-click count; the other branch only records the
        // event.
        if (isNewUser && (mWechatAccount ?: "").isNotEmpty()) {
            var wechatAccount: String = mWechatAccount ?: ""
            // Accounts longer than 7 characters are cut to their first 5 plus an ellipsis, so a
            // 10-character account shows 5 characters and three dots. This shortened text is also
            // the part that gets tinted.
            if (wechatAccount.length > 7) {
                wechatAccount = "${wechatAccount.substring(0, 5)}..."
            }
            val wchatInfo = "添加$wechatAccount" + "工友微信拉你进群"
            view?.let {
                it.context?.let {
                    // Colors the first occurrence of the shown account inside the message with the
                    // theme's primary color.
                    tvInvitationJoinTips?.text = tintFirstTarget(wchatInfo, wechatAccount, ThemeUtils.getThemeColor(view?.context!!, R.attr.colorPrimary))

                }
            }
            tvJoinGroup?.setOnClickListener {
                SetupConfigManager.saveJoinWechatGroupClickCount(SetupConfigManager.getJoinWechatGroupClickCount() + 1)
                TopMenuMarkEventHelper.markEvent(1, "加入群聊", 1)
                showCopyOpenWechatDialog(it.context)
            }
        } else {
            tvInvitationJoinTips?.text = "添加客服，拉你进招工找活微信群"
            tvJoinGroup?.setOnClickListener {
                TopMenuMarkEventHelper.markEvent(2, "加入群聊", 1)
                showWechatGroupInfoDialog(it.context)
            }
        }

        // 客服电话
        tvConsumerHotline?.text = "客服电话：$telNumber"
        // Here only the contact text dials, not the whole item as in the plain customer-service
        // view.
        tvContactCustomerService?.setOnClickListener {
            TopMenuMarkEventHelper.markEvent(0, "联系客服", 2)
            CallPhoneUtils.callPhone(it.context, telNumber)
        }

    }

    /**
     * Built with the context of the first tap and kept for later shows.
     */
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
        // The account is bound after every show, so the dialog always reflects the latest
        // initData.
        mCopyOpenWechatDialog?.show()
        mCopyOpenWechatDialog?.bindWechatAccount(mWechatAccount)
    }
}
