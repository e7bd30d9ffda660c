/*
 * The list comes straight from the view model and is redrawn whenever the view model's live data
 * changes. A tap goes one of three ways: a row without a switch may open the blacklist, an open
 * switch asks before closing, and a closed switch flips at once. A flip sends a changed copy and
 * changes the shown item only in the success callback.
 */
package com.torlanex.userimpl.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.jz.userimpl.R
import com.jz.userimpl.databinding.UserActivityShieldFilterSettingBinding
import com.torlanex.userimpl.bean.ShieldFilterSettingItemBean
import com.torlanex.userimpl.ui.adapter.ShieldFilterSettingAdapter
import com.torlanex.userimpl.viewmodel.ShieldFilterSettingViewModel

/**
 * 屏蔽过滤设置: the recommendation and privacy switches, read from the backend when the page opens.
 * Turning a switch off asks first (its [ShieldFilterSettingItemBean.switchSubTitle]); a change the
 * backend took gives the page the result code [RESULT_CHANGED] for its caller.
 */
@Route(path = "/setting/shield_filter_activity")
class ShieldFilterSettingActivity : BasicActivity<ShieldFilterSettingViewModel>() {

    private val mViewBinding by lazy(LazyThreadSafetyMode.NONE) { UserActivityShieldFilterSettingBinding.inflate(layoutInflater) }
    private val mAdapter = ShieldFilterSettingAdapter()

    override fun createViewModel(): ShieldFilterSettingViewModel = ShieldFilterSettingViewModel(application)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        mIStatusBar.setStatusBarColor(android.R.color.white)
        mViewBinding.navbarView.setOnNavbarLeftClickListener { finish() }
        mViewBinding.rvShieldFilter.layoutManager = LinearLayoutManager(this)
        mViewBinding.rvShieldFilter.adapter = mAdapter
        // The observer below only calls notifyDataSetChanged, so what it redraws is whatever this
        // list holds at that time.
        mAdapter.setNewDataList(mViewModel.getDataList())
        mAdapter.onItemClickListener = { item ->
            when {
                // 5 the blacklist row: the message part's blacklist page
                !item.showSwitchView -> if (item.itemType == 5) startActivity(Intent().setClassName(this, BLACKLIST_PAGE))
                // Only an open switch asks first; a closed one goes straight to switchItem. A row
                // without a switch whose itemType is not 5 does nothing.
                mAdapter.switchButtonIsOpen(item) -> confirmClose(item)
                else -> switchItem(item)
            }
        }
        mViewModel.getShieldFilterSettingLive().observe(this) { mAdapter.notifyDataSetChanged() }
        // Loads the switches' states when the page opens; the observer above then redraws the
        // rows.
        mViewModel.getShieldSwitch()
    }

    private fun confirmClose(item: ShieldFilterSettingItemBean) {
        TextContentDoubleUnfilledBtWctDialog.Builder { TextContentDoubleUnfilledBtWctDialog(this) }
            .setTitleText("提示")
            .setContentText(item.switchSubTitle)
            .setBottomStartBtText("确定关闭".tintWeakColor(this))
            .setBottomEndBtText("保持打开".tintPrimaryColor(this))
            .setOnDialogViewClickListener { popup, view ->
                popup.dismissPopup()
                // The popup closes on either button, but only the start button ("确定关闭") turns the
                // switch off; the end button leaves it open.
                if (view.id == R.id.bt_bottom_start) switchItem(item)
            }.build().show()
    }

    /** Sends the item's other state; the list shows it once the backend took it. */
    private fun switchItem(item: ShieldFilterSettingItemBean) {
        // 1 counts as open, so 1 becomes 0; any other value, such as 0, becomes 1.
        val state = if (item.openState == 1) 0 else 1
        // A copy is sent, so the row keeps its old state until the backend takes the change.
        mViewModel.setShieldSwitch(listOf(item.copy(openState = state))) {
            item.openState = state
            // Set again on every change, with no data, so the caller sees 325 even if the user
            // later switched back.
            setResult(RESULT_CHANGED)
            mAdapter.notifyDataSetChanged()
        }
    }

    companion object {
        const val RESULT_CHANGED = 325
        /**
         * Started by class name within this app's package, so this part needs no import of the
         * message part.
         */
        private const val BLACKLIST_PAGE = "com.torlanex.messageimpl.ui.activity.BlacklistManagementActivity"
    }
}
