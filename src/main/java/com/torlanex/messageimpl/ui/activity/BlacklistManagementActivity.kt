/*
 * Shows the current user's blacklist as a paged list with pull-to-refresh, and lets the user
 * unblock someone after confirming in a dialog. Refresh sets mPageNum to 1 and load-more
 * increments it. Both ask the view model for that page, and one observer reads mPageNum to choose
 * between replacing and appending rows. Unblocking stores the tapped row in mPosition and confirms
 * through a dialog before calling the view model. On a true result it removes that row, logs a
 * click event and shows a toast.
 */
package com.torlanex.messageimpl.ui.activity

import android.os.Bundle
import android.view.Gravity
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.lifecycle.ViewModelProvider
import com.torlanex.messageimpl.ui.adapter.BlacklistManagementAdapter
import com.torlanex.messageimpl.viewmodel.BlacklistManagementViewModel
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.getPublicClickMap
import com.jz.messageimpl.R
import com.jz.messageimpl.databinding.MessageActivityBlacklistManagementBinding
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.extension.setBackgroundColorRes
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import kotlin.LazyThreadSafetyMode

/**
 * desc：黑名单管理
 */
class BlacklistManagementActivity : BasicActivity<BlacklistManagementViewModel>() {

    private val mViewBinding by lazy(LazyThreadSafetyMode.NONE) {
        MessageActivityBlacklistManagementBinding.inflate(layoutInflater)
    }

    private val mAdapter by lazy(LazyThreadSafetyMode.NONE) { BlacklistManagementAdapter() }

    /**
     * Page number of the latest request; the list observer reads it to decide between replacing
     * and appending, so it must match the page in flight.
     */
    private var mPageNum: Int = 1

    /**
     * Adapter index of the last tapped row; the unblock success handler removes this index, not a
     * position looked up again by uid.
     */
    private var mPosition: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        initView()
        initData()
    }

    private fun initView() {
        mIStatusBar.setStatusBarColor(R.color.scaffold_fg_light_1)

        mViewBinding.navbarView.setOnNavbarLeftClickListener {
            markEvent(2)
            finish()
        }
        initEmptyView()
        initRefreshLayoutView()
        initRvView()
    }

    private fun initEmptyView() {
        mViewBinding.viewEmpty.apply {
            tvEmptyTips.text = "暂无被拉黑的用户信息"
            llRoot.setBackgroundColorRes(R.color.scaffold_fg_light_1)
            llRoot.updatePadding(top = 0)
            llRoot.gravity = Gravity.CENTER
        }
    }

    private fun initRefreshLayoutView() {
        mViewBinding.refreshLayout.apply {
            setOnRefreshListener {
                mPageNum = 1
                getBlacklist()
            }
            setOnLoadMoreListener {
                // Incremented before the request; if that page comes back null, the observer
                // decrements it again, so a failed page 3 returns the counter to 2 and the next
                // load-more asks for page 3 again.
                mPageNum++
                getBlacklist()
            }
        }
    }

    private fun initRvView() {
        mViewBinding.rvBlacklist.apply {
            adapter = mAdapter
            // Only taps on the remove view are routed here; getItemOrNull yields a null uid if the
            // position no longer exists.
            attachOnItemClickListener(intArrayOf(R.id.tv_item_remove)) { _, position, view ->
                mPosition = position
                if (view.id == R.id.tv_item_remove) {
                    showRemoveBlacklistTipsDialog(mAdapter.getItemOrNull(position)?.uid)
                }
                true
            }
        }
    }

    override fun createViewModel(): BlacklistManagementViewModel =
        ViewModelProvider(this).get(BlacklistManagementViewModel::class.java)

    private fun initData() {
        // autoRefresh fires the refresh listener, so the first load takes the same page-1 path as
        // a manual pull.
        mViewBinding.refreshLayout.autoRefresh()
    }

    private fun getBlacklist() {
        mViewModel.getBlacklist(mPageNum)
    }

    override fun subscribeData() {
        super.subscribeData()
        mViewModel.mBlacklistLiveData.observe(this) {
            // Page 1 replaces all rows and shows the empty view when the result is null or empty.
            if (mPageNum == 1) {
                mViewBinding.refreshLayout.finishRefresh()
                mAdapter.addNewDataList(it)
                mViewBinding.viewEmpty.llRoot.isVisible = it.isNullOrEmpty()
            } else {
                mAdapter.addData(it ?: emptyList())
                // A null result means the load failed, while an empty list means there are no more
                // pages.
                if (it == null) {
                    mPageNum--
                    mViewBinding.refreshLayout.finishLoadMore(false)
                } else if (it.isEmpty()) {
                    mViewBinding.refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    mViewBinding.refreshLayout.finishLoadMore()
                }
            }
        }
        mViewModel.mRemoveBlacklistLiveData.observe(this) {
            if (it) {
                markEvent(1)
                // Checked before removeAt, since a count of 1 means the list becomes empty once
                // this row is removed.
                if (mAdapter.itemCount == 1) mViewBinding.viewEmpty.llRoot.isVisible = true
                mAdapter.removeAt(mPosition)
                JgjCommonToast.instance().showShortToast(this, "解除成功！", 1)
            } else {
                JgjCommonToast.instance().showShortToast(this, "解除失败！", -1)
            }
        }
    }

    private fun removeBlacklist(uid: Long?) {
        mViewModel.removeBlacklist(uid)
    }

    private fun showRemoveBlacklistTipsDialog(uid: Long?) {
        SimpleActionDialog.Builder(this)
            .setTitle("解除拉黑")
            .setContent("解除拉黑后，将正常接收对方发来的消息，是否要解除拉黑")
            .setNegativeButtonText("保持拉黑")
            .setPositiveButtonText("确定")
            .setOnNegativeClickListener { dialog, _ ->
                dialog.dismiss()
            }
            .setOnPositiveClickListener { dialog, _ ->
                dialog.dismiss()
                removeBlacklist(uid)
            }
            .build()
            .show()
    }

    /**
     * Seat 1 is labelled as unblock and any other value as back; the user role is added to the
     * shared click map before it is sent.
     */
    private fun markEvent(seat: Int) {
        val map =
            getPublicClickMap(
                "/block/users",
                if (seat == 1) "解除" else "返回",
                "main",
                seat
            )
        map["role"] = UserManager.getUserRole()
        AppMarKEventUtil.initialize().clickButton(map)
    }
}
