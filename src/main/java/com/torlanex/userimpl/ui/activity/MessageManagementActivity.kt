/*
 * Shows a list of message-related settings built from the view model's data and routes each row
 * tap, by item type, to another screen or to the system settings. Each resume requests the
 * official-account binding status again. The result is written into the type-2 row's right-hand
 * text and kept in bindStatus for the next tap on that row.
 */
package com.torlanex.userimpl.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlanex.userimpl.bean.UserWechatBean
import com.torlanex.userimpl.ui.adapter.UserSetAdapter
import com.torlanex.userimpl.viewmodel.MessageManagementViewModel
import com.jz.common.utils.OpenLocalIntentUtil
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.userimpl.databinding.UserActivityMessageManagermentBinding

class MessageManagementActivity : BasicActivity<MessageManagementViewModel>() {

    /**
     * Holds the last status set by setUIData; it stays 0 until a result arrives or if no type-2
     * row exists, and it is passed to OpenWechatServiceActivity.
     */
    private var bindStatus = 0
    private val mViewBinding: UserActivityMessageManagermentBinding by lazy(
        LazyThreadSafetyMode.NONE
    ) { UserActivityMessageManagermentBinding.inflate(layoutInflater) }
    /**
     * Built once from mViewModel.getData(); a NONE lazy is not synchronized, which holds only
     * while it is touched on the main thread.
     */
    private val messageAdapter: UserSetAdapter by lazy(LazyThreadSafetyMode.NONE) {
        UserSetAdapter(mViewModel.getData())
    }

    override fun createViewModel(): MessageManagementViewModel {
        return ViewModelProvider(this).get(
            MessageManagementViewModel::class.java
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        mIStatusBar.setStatusBarColor(android.R.color.white)
        initView()
    }

    /**
     * Requesting in onResume refreshes the binding status each time the screen comes back,
     * including after OpenWechatServiceActivity closes.
     */
    override fun onResume() {
        super.onResume()
        initData()
    }

    private fun initData() {
        mViewModel.getOpenWechatStatus()
        mViewModel.mOpenWechatLive.observe(this) { bean ->
            setUIData(bean)

        }
    }

    private fun setUIData(userWechatBean: UserWechatBean) {
        // Only the first row of type 2 is updated and redrawn; status 0 shows the prompt text, and
        // any other value shows the opened label.
        for ((index,data) in messageAdapter.data.withIndex()){
            if (data.itemType == 2){
                bindStatus = userWechatBean.status
                data.rightTitle = if (userWechatBean.status == 0) "不再错过重要的信息" else "已开通"
                messageAdapter.notifyItemChanged(index)
                break
            }
        }

    }

    private fun initView() {
        mViewBinding.rvMessageManagement.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        mViewBinding.rvMessageManagement.adapter = messageAdapter
        mViewBinding.navbarView.setOnNavbarLeftClickListener {
            finish()
        }
        messageAdapter.onItemClickListener = {
            when (it.itemType) {
                // Types 1 and 3 open the same screen, told apart by handleType 1 or 2; item types
                // outside 1 to 5 do nothing.
                1 -> {
                    val intent = Intent(this, SingleItemSettingActivity::class.java)
                        .putExtra("handleType", 1)
                    startActivity(intent)
                }
                //开启公众号服务
                2 -> {
                    OpenWechatServiceActivity.actionStart(this, bindStatus)
                }
                3 -> {
                    val intent = Intent(this, SingleItemSettingActivity::class.java)
                        .putExtra("handleType", 2)
                    startActivity(intent)
                }
                //系统设置
                4 -> {
                    OpenLocalIntentUtil.toLocalIntentSet(this)
                }
                //账号设置
                5 ->{
                    val intent = Intent(this, AccountSettingActivity::class.java)
                    startActivity(intent)
                }
            }
        }

    }
}
