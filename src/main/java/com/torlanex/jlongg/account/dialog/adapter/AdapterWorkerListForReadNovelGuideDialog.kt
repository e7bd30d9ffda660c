/*
 * Adapts the shared worker-list item for a dialog by hiding the extend and stick views and making
 * the whole row open a user card. A click logs a Tracker click and an AppMarKEventUtil event. It
 * then opens the current user's own card, or builds a query string for another user's card. That
 * query carries role_type, search and uid, plus isSwitch and possibly a WeChat account taken from
 * the cached WeChat group config.
 */
package com.torlanex.jlongg.account.dialog.adapter

import android.text.TextUtils
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.bean.wechatview.WechatCustomerConfigBean
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.torlanex.workimpl.ui.findwork.adapter.BaseListWorkerAdapter
import com.jz.basic.json.JsonProxy
import com.jz.common.mamanger.UserManager
import com.jz.common.mamanger.WeChatGroupConfigManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.workimpl.databinding.WorkRecycleItemListWorkerBinding

class AdapterWorkerListForReadNovelGuideDialog(mActivity: FragmentActivity, val title: String) : BaseListWorkerAdapter(mActivity) {


    override fun setBottomLayout(binding: WorkRecycleItemListWorkerBinding, entity: WorkerEntity) {
        binding.llExtend.visibility = View.GONE
        binding.tvStick.visibility = View.GONE
        binding.layoutRoot.setOnClickListener {
            Tracker.onClick(it)
            entity.user_info?.let { user_info ->
                try {
                    // uid is a String, so parseInt throws for an empty or non-numeric uid; the
                    // catch lets the click carry on without the event.
                    AppMarKEventUtil.initialize().clickButton("/note/index", Integer.parseInt(user_info.uid), 15, "popup")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val length = user_info.uid.length
                // An empty uid ends the click after the event attempt, with no navigation.
                if (length > 0) {
                    if (TextUtils.equals(user_info.uid, UserManager.getUserId())) {
                        CommonH5NavigationUtil.jumpToUserCard()
                    } else {
                        //同行微信号
                        var querySB = StringBuilder()
                        querySB.append("role_type=" + entity.role_type)
                        querySB.append("&search=true" +
                                "&uid=" + user_info.uid)
                        var wechatGroupConfig = WeChatGroupConfigManager().getConfig()
                        var bean: WechatCustomerConfigBean? = null
                        var isSwitch: Int = 0
                        // isSwitch is appended only when a config string exists; if parsing
                        // throws, bean stays null, isSwitch stays 0, and isSwitch=0 is still
                        // appended.
                        if (wechatGroupConfig.isNotEmpty()) {
                            try {
                                bean = JsonProxy.instance().fromJson(wechatGroupConfig, WechatCustomerConfigBean::class.java)
                                if (bean != null) {
                                    // isSwitch is 1 only when wechatCustomerSwitch and the
                                    // position config's workerDetailSwitch both equal 1; for
                                    // example, a switch of 1 with a workerDetailSwitch of 0 gives
                                    // 0.
                                    isSwitch = if (bean.wechatCustomerSwitch == 1) {
                                        val wechatCustomerPositionConfig = bean.wechatCustomerPositionConfig
                                        if (wechatCustomerPositionConfig != null && wechatCustomerPositionConfig.workerDetailSwitch == 1) {
                                            1
                                        } else {
                                            0
                                        }
                                    } else {
                                        0
                                    }
                                }
                            } catch (ignored: Exception) {
                            }

                            querySB.append("&isSwitch=${isSwitch}")
                        }
                        val wechat_account = bean?.wechatAccountData?.commonConfig?.wechatAccount
                        // For example, uid 42 with role_type 2, both switches on and account abc
                        // yields role_type=2&search=true&uid=42&isSwitch=1&wechat_account=abc.
                        if (isSwitch == 1) {    //开关开启了就将对应的微信号传递
                            if (!wechat_account.isNullOrEmpty()) {
                                querySB.append("&wechat_account=${wechat_account}")
                            }
                        }
                        CommonH5NavigationUtil.jumpToOtherUserCard(querySB.toString(),user_info.uid)
                    }
                }
            }
        }
    }
}
