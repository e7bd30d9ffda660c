/*
 * Shows a bottom-positioned list of recommended jobs that the user can multi-select and contact in
 * one step. showDialog stores the list and the isFromWorkDetail flag on a new instance before
 * showing it. onViewCreated then builds the views and logs a modal-show event with the job pids.
 * The selected positions live in the adapter's mSelectedPositions. Both the per-item toggle and
 * select-all keep the select-all icon, its label, and the contact button's text and enabled state
 * in step with them. The contact button starts a recruitment chat flow through a lazily built
 * contact helper, whose result listener is cleared on dismiss.
 */
package com.torlanex.workimpl.ui.popup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.ui.findwork.adapter.ChatRecommendWorkListDialogAdapter
import com.jz.basic.tools.DisplayUtils
import com.jz.common.contact.ContactHelper
import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactConfigParamsBean
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.contact.interf.IContactHelper
import com.jz.common.dialog.BaseFragmentDialogKt
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.getPublicClickMap
import com.jz.common.meerkat.event.getPublicInfoMap
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogChatRecommendWorkListBinding

class DialogChatRecommendWorkList : BaseFragmentDialogKt<WorkDialogChatRecommendWorkListBinding>() {
    private var mWorkList: List<WorkListEntity>? = null
    private var mIsFromWorkDetail: Boolean = false
    /**
     * Built on first access, without synchronization, and registers a ContactResultListener bound
     * to this dialog. The first access can be from performContactAll or from dismiss.
     */
    private val mContactHelper: IContactHelper by lazy(LazyThreadSafetyMode.NONE) {
        ContactHelper.with(this).addContactResultListener(ContactResultListener(this))
    }

    override fun dismiss() {
        // Clears the result listener before the dialog goes away. This also creates the helper if
        // the contact flow was never used.
        mContactHelper.addContactResultListener(null)
        super.dismiss()
    }

    override fun getHeightPercent(): Int {
        // Returns a pixel height equal to 90% of the screen height; for example, a 2000px screen
        // gives 1800.
        return (DisplayUtils.getScreenHeight(context) * 0.9).toInt()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setBottomShow(savedInstanceState)
        initView()
        // An item without work_info contributes a null pid, and the whole list is null when no
        // work list was set.
        val pids = mWorkList?.map { it.work_info?.pid }
        val map = getPublicInfoMap("相似职位推荐弹窗", "popup").append("pids", pids)
        AppMarKEventUtil.initialize().showModal(map)
    }

    private fun initView() {
        binding.clApplyJobSucceed.visibility = if (mIsFromWorkDetail) View.VISIBLE else View.GONE
        binding.tvTitle.text = if (mIsFromWorkDetail) "相似职位推荐" else "看看这些岗位"
        val dataAdapter = ChatRecommendWorkListDialogAdapter(requireActivity())
        dataAdapter.setonContactSuccess { contactType ->
            when (contactType) {
                // Only a successful CHAT contact closes the dialog; any other contact type leaves
                // it open.
                ContactTypeEnum.CHAT -> dismiss()
                else -> {}
            }
        }
        dataAdapter.setOnItemClickListener(
            binding.rvList,
            intArrayOf(R.id.fl_item_select_status),
            true
        ) { _, position, view ->
            if (view.id == R.id.fl_item_select_status) {
                // Toggles the tapped position, then rebuilds the footer from the new state. For
                // example, 2 of 5 selected gives "一键沟通2个岗位" with the button enabled, while 0
                // selected gives "一键沟通" with the button disabled.
                dataAdapter.updateSelectedPositions(position)
                val selectedAll = dataAdapter.isSelectedAll()
                val selectedCount = dataAdapter.mSelectedPositions.size
                if (selectedAll) {
                    binding.ivSelectAllStatus.setImageResource(R.drawable.work_ic_checkbox_primary_20dp)
                    binding.tvSelectAllStatus.text = "取消全选"
                } else {
                    binding.ivSelectAllStatus.setImageResource(R.drawable.work_ic_checkbox_dark_5_20dp)
                    binding.tvSelectAllStatus.text = "全选"
                }
                binding.btnContactAll.text = if (selectedCount == 0) {
                    "一键沟通"
                } else {
                    "一键沟通${selectedCount}个岗位"
                }
                binding.btnContactAll.isEnabled = selectedCount > 0
            }
            return@setOnItemClickListener true
        }
        binding.rvList.adapter = dataAdapter
        dataAdapter.addNewDataList(mWorkList)
        binding.ivClose.setOnClickListener {
            onBtnClickMeerkat("关闭", 3)
            dismiss()
        }
        binding.llSelectAll.setOnClickListener {
            // The state is read before toggling. If everything was selected, the tap clears the
            // selection and disables the button. Otherwise it selects every item, so 5 items gives
            // "一键沟通5个岗位".
            val selectedAll = dataAdapter.isSelectedAll()
            dataAdapter.updateSelectAllStatus(!selectedAll)
            if (selectedAll) {
                binding.ivSelectAllStatus.setImageResource(R.drawable.work_ic_checkbox_dark_5_20dp)
                binding.tvSelectAllStatus.text = "全选"
                binding.btnContactAll.text = "一键沟通"
            } else {
                binding.ivSelectAllStatus.setImageResource(R.drawable.work_ic_checkbox_primary_20dp)
                binding.tvSelectAllStatus.text = "取消全选"
                binding.btnContactAll.text = "一键沟通${dataAdapter.itemCount}个岗位"
            }
            binding.btnContactAll.isEnabled = selectedAll.not()
        }
        binding.btnContactAll.setOnClickListener { performContactAll(dataAdapter) }
    }

    override fun getViewBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): WorkDialogChatRecommendWorkListBinding {
        return WorkDialogChatRecommendWorkListBinding.inflate(inflater, container, false)
    }

    private fun performContactAll(dataAdapter: ChatRecommendWorkListDialogAdapter) {
        // 收集选中岗位的有效 pid
        val selectedPids = dataAdapter.mSelectedPositions.mapNotNull { position ->
            dataAdapter.getItemOrNull(position)?.work_info?.pid.takeIf { it != 0L }
        }
        if (selectedPids.isEmpty()) {
            return
        }
        // The event title is the button's current label, for example "一键沟通3个岗位", sent with seat 2
        // and the contacted pids.
        onBtnClickMeerkat(binding.btnContactAll.text.toString(), 2, selectedPids)
        val bean = ContactConfigParamsBean().apply {
            // The chat is not created automatically, and the selected pids are copied into a new
            // ArrayList for the request.
            autoCreateChat = false
            pids = ArrayList(selectedPids)
            markParams = ContactConfigParamsBean.MarkParams().apply {
                trigger = "一键沟通"
            }
        }
        // 启动沟通流程
        mContactHelper.contactParams(ContactCategoryEnum.RECRUITMENT, ContactTypeEnum.CHAT, bean)
            .process()
    }


    private fun onBtnClickMeerkat(
        title: String,
        seat: Int,
        pids: List<Long>? = null,
    ) {
        var map = getPublicClickMap(title, "main", seat)
        // pids are appended only when given; the close button passes none.
        if (pids != null) {
            map = map.append("pids", pids)
        }
        AppMarKEventUtil.initialize().clickButton(map)
    }

    companion object {
        /**
         * @param mWorkList 岗位数据
         * @param isFromWorkDetail 是否从详情页进入（决定标题文案以及 clApplyJobSucceed 是否显示）
         * */
        fun showDialog(
            activity: FragmentActivity,
            mWorkList: List<WorkListEntity>,
            isFromWorkDetail: Boolean = false,
        ) {
            // The fields are assigned before show so that onViewCreated sees them. The fragment
            // tag joins the activity's simple class name and its hashCode, for example
            // "MainActivity@12345".
            val dialog = DialogChatRecommendWorkList()
            dialog.mWorkList = mWorkList
            dialog.mIsFromWorkDetail = isFromWorkDetail
            dialog.show(
                activity.supportFragmentManager,
                activity.javaClass.simpleName + "@" + activity.hashCode()
            )
        }
    }
}
