/*
 * Extends the find-worker list adapter with two extra row kinds: a profile-completion guide card
 * for view type 1 and a marketing image card for view type 2. Any other view type goes to the
 * parent. handleViewData runs the parent's binding first, then picks behaviour from the binding
 * class that onCreateViewBindingHolder inflated. On both cards a tap in visitor mode opens the
 * login dialog and does not reach the host callbacks. Those callbacks are stored by the two
 * setters and read at tap time. setExpandMethod sets the top divider and the close icon on
 * ordinary worker rows.
 */
package com.torlanex.workimpl.ui.findworker.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.common.compat.service.LoginNavigationService
import com.jz.common.extension.loadMarketingCard
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.UserManager
import com.jz.common.mamanger.VisitorModeManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.workimpl.databinding.WorkCellWorkerMarketingCardBinding
import com.jz.workimpl.databinding.WorkRecycleItemWorkerListPerfectCardBinding
import com.jz.workimpl.databinding.WorkV3ItemListFindWorkerBinding

class FindWorkerStatusAdapter @JvmOverloads constructor(activity: FragmentActivity, pageType: Int = 0, employmentType: Int? = null) : FindWorkerV3Adapter(activity, pageType, employmentType) {

    /**
     * Called with no arguments when a non-visitor taps the guide card. If it is null, the tap
     * still sends the click event.
     */
    private var onPerfectCardClickListener: (() -> Unit)? = null
    fun setOnPerfectCardClickListener(listener: () -> Unit) {
        this.onPerfectCardClickListener = listener
    }

    /**
     * Receives the bound entity and the view that was tapped, either the close button or the card
     * root.
     */
    private var _onMarketingCardClickListener: ((worker: WorkerEntity, view: View) -> Unit)? = null

    fun setOnMarketingCardClickListener(onMarketingCardClickListener: ((worker: WorkerEntity, view: View) -> Unit)?) {
        this._onMarketingCardClickListener = onMarketingCardClickListener
    }

    override fun onCreateViewBindingHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<ViewBinding> {
        return when (viewType) {
            // This branch returns straight from the function, which has the same effect as using
            // it as the when value.
            1 -> {
                return ViewBindingHolder(
                    WorkRecycleItemWorkerListPerfectCardBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                )
            }

            2 -> ViewBindingHolder.create(parent, WorkCellWorkerMarketingCardBinding::inflate)
            else -> super.onCreateViewBindingHolder(parent, viewType)
        }

    }

    override fun handleViewData(holder: ViewBindingHolder<ViewBinding>, itemData: WorkerEntity) {
        super.handleViewData(holder, itemData)
        // The branches are chosen by binding type rather than view type, so any other binding gets
        // only the parent's binding.
        when (val viewBinding = holder.viewBinding) {
            is WorkRecycleItemWorkerListPerfectCardBinding -> {
                // Sent on every bind, so a card that is rebound after scrolling reports its
                // exposure again.
                AppMarKEventUtil.initialize().showInfoForCardView("/find/worker", "招工信息完善引导卡片", 0)
                holder.itemView.setOnClickListener {
                    if (VisitorModeManager.isVisitorMode()) {
                        ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                        return@setOnClickListener
                    }
                    onPerfectCardClickListener?.invoke()
                    // Sent only after the callback has run, and only for non-visitors, because
                    // visitors return early above.
                    AppMarKEventUtil.initialize().clickInfo(MeerkatMap().append("user_id", UserManager.getUserId().toInt()).append("page", "/find/worker").append("title","去完善"))
                }
            }
            is WorkCellWorkerMarketingCardBinding -> {
                viewBinding.apply {
                    ivCard.loadMarketingCard(itemData.marketingCard?.imgUrl)
                    ibClose.setOnClickListener {
                        if (VisitorModeManager.isVisitorMode()) {
                            ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                            return@setOnClickListener
                        }
                        // The close button and the whole card share one callback, so the host
                        // tells them apart by the view argument.
                        _onMarketingCardClickListener?.invoke(itemData, ibClose)
                    }
                    root.setOnClickListener {
                        if (VisitorModeManager.isVisitorMode()) {
                            ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                            return@setOnClickListener
                        }
                        _onMarketingCardClickListener?.invoke(itemData, root)
                    }
                }
            }
        }
    }

    override fun setExpandMethod(binding: WorkV3ItemListFindWorkerBinding, entity: WorkerEntity, position: Int) {
        // If getUseVague() returns 1, the top line is always hidden. Otherwise only position 0
        // shows it: position 0 is visible, and positions 1 and 2 are hidden.
        when (getUseVague()) {
            1 -> {
                binding.viewTopLine.visibility = View.GONE
            }

            else -> {
                binding.viewTopLine.visibility = if (position == 0) View.VISIBLE else View.GONE
            }
        }
        // Any value other than 1, including 0, hides the icon.
        binding.ivItemClose.visibility = if (SetupConfigManager.findWorkerListItemCloseBtnSwitch == 1) View.VISIBLE else View.GONE // 列表项关闭按钮开关
        // The listener is attached even when the icon is hidden.
        addOnItemChildClickListener(entity, binding.ivItemClose)
    }
}
