/*
 * Shows a dialog that lists reasons a user is not interested in a job listing or a worker, and
 * reports the choice. showDialog fills the reason list, the entities and the listener before
 * calling show, and each show override logs an exposure event first. When the view is built,
 * dealWorkType puts entries for the work types at the head of the list, and the adapter renders
 * each entry either as its fixed reason or as highlighted work-type text. A tap passes the bean,
 * the work type ids and the pid to the listener, logs a click event and dismisses the dialog.
 */
package com.torlanex.workimpl.ui.findwork.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.torlanex.workimpl.bean.worklist.UninterestedReasonBean
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.basic.tools.DisplayUtils
import com.jz.common.dialog.BaseFragmentDialogKt
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.utils.SpanTextHelper
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogUninterestedWorkBinding
import com.jz.workimpl.databinding.WorkItemUninterestedWorkDialogBinding

class DialogUninterestedWork : BaseFragmentDialogKt<WorkDialogUninterestedWorkBinding>() {

    private lateinit var adapter: AdapterUninterestedDialog
    private var workerEntity: WorkerEntity? = null
    /**
     * The dialog's own copy of the caller's reasons, filled in showDialog. Adding work-type
     * entries at the head here never changes the caller's list.
     */
    private val reasonList: MutableList<UninterestedReasonBean> = mutableListOf()
    /**
     * Set only through showDialog. It receives the tapped bean, the ids from getWorkTypeIds and
     * the value from getPid.
     */
    private var onClickReasonListener: (
        (UninterestedReasonBean, List<Int> /*工种id集合*/, Long /*职位id*/) -> Unit)? =
        null
    /**
     * Assigned in onViewCreated before initView reads it to get the screen height.
     */
    private lateinit var mActivity: FragmentActivity

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): WorkDialogUninterestedWorkBinding {
        return WorkDialogUninterestedWorkBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setBottomShow(savedInstanceState)
        activity?.let { mActivity = it }
        initView()
    }

    private fun initView() {
        setTitle()
        dealWorkType()
        // Caps the list at 80% of the screen height, so a 2400 px screen gives a maximum of 1920
        // px.
        binding.rvContent.setMaxHeight((DisplayUtils.getScreenHeight(mActivity) * 0.8).toInt())
        adapter = AdapterUninterestedDialog()
        binding.rvContent.setAdapter(adapter)
        // reasonList already holds the work-type entries from dealWorkType at this point, so the
        // adapter gets the final order.
        adapter.addData(reasonList)
    }

    private fun setTitle() {
        // The title depends only on whether a worker was passed, not on workEntity.
        val title: String = if (workerEntity != null) {
            "选择不喜欢的原因，为您优化推荐"
        } else {
            "请选择对该条信息不感兴趣的原因"
        }
        binding.tvTitle.text = title
    }

    private fun dealWorkType() {
        // Inserted at the head in reverse so the work types keep their original order at the top
        if (workEntity != null) {
            // Only tags with type 0 count. For tags [A type 0, B type 1, C type 0] the filter
            // gives [A, C], reversing gives [C, A], and the two head insertions leave [A, C,
            // ...original reasons]. When workEntity is set, workerEntity is ignored even if both
            // are present.
            workEntity?.work_info?.tags?.filter { it.type == 0 }?.reversed()?.forEach { item ->
                val workType = UninterestedReasonBean(
                    workTypeForm = 1,
                    workTypeId = item.id,
                    workTypeName = item.name
                )
                reasonList.add(0, workType)
            }
        } else {
            // Worker work types are keyed by their code, not an id, and are tagged with form 2 so
            // the adapter and the click handler word them differently.
            workerEntity?.work_info?.reversed()?.forEach { item ->
                val workType = UninterestedReasonBean(
                    workTypeForm = 2,
                    workTypeId = item.code,
                    workTypeName = item.name
                )
                reasonList.add(0, workType)
            }
        }
    }

    private var workEntity: WorkListEntity? = null

    /**
     * Uses the same type-0 filter and the same workEntity-first choice as dealWorkType, so the ids
     * sent match the entries shown. The result is empty when neither entity has data.
     */
    private fun getWorkTypeIds(): List<Int> {
        return if (workEntity != null) {
            workEntity?.work_info?.tags?.filter { it.type == 0 }?.map { it.id.toInt() } ?: listOf()
        } else {
            workerEntity?.work_info?.map { it.code } ?: listOf()
        }
    }

    /**
     * Gives 0 when no workEntity was passed or its work_info or pid is null, so worker dialogs
     * always report 0.
     */
    private fun getPid(): Long {
        return if (workEntity != null) {
            workEntity?.work_info?.pid ?: 0
        } else {
            0
        }
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        binding.rvContent.attachOnItemClickListener(
            R.id.tv_reason_content,
            requireNeedLogin = true
        ) { _, position, _ ->
            val bean = adapter.getItem(position)
            // The listener runs before the bean is checked for a reason, so it fires for fixed
            // reasons and work-type entries alike.
            onClickReasonListener?.invoke(bean, getWorkTypeIds(), getPid())
            // A reason that is null, empty or only whitespace is treated as absent, and the click
            // falls through to the work-type wording below.
            val reason = bean.reason?.takeIf { it.isNotBlank() }
            if (reason != null) {
                // For a fixed reason, the text sent is the reason itself and the button id is the
                // bean id, or null if the bean has none.
                reportItemClick(reason, bean.id?.toLong())
                dismiss()
                return@attachOnItemClickListener false
            }
            // Builds the same wording the adapter shows, but as plain text for the event. A form
            // other than 1 or 2 reports an empty string.
            val result = when (bean.workTypeForm) {
                1 -> {
                    "不想找${bean.workTypeName}的工作"
                }

                2 -> {
                    "不想看到${bean.workTypeName}的求职者"
                }

                else -> ""
            }
            reportItemClick(result, bean.id?.toLong())
            dismiss()
            false
        }
        binding.ivClose.setOnClickListener {
            dismiss()
        }
    }


    inner class AdapterUninterestedDialog :
        CommonViewBindingAdapter<UninterestedReasonBean, WorkItemUninterestedWorkDialogBinding>() {
        override fun handleViewData(
            holder: ViewBindingHolder<WorkItemUninterestedWorkDialogBinding>,
            itemData: UninterestedReasonBean
        ) {
            // Shows the reason as is when it is non-empty. Otherwise the entry is a work type and
            // its name is colored between fixed prefix and suffix text.
            if (!itemData.reason.isNullOrEmpty()) {
                holder.viewBinding.tvReasonContent.text = itemData.reason
            } else {
                val text = when (itemData.workTypeForm) {
                    1 -> {
                        SpanTextHelper()
                            .append("不想找")
                            .append(
                                itemData.workTypeName,
                                whichColor = ContextCompat.getColor(requireContext(), R.color.scaffold_other_47)
                            )
                            .append("的工作")
                            .build()
                    }

                    2 -> {
                        SpanTextHelper()
                            .append("不想看到")
                            .append(
                                itemData.workTypeName,
                                whichColor = ContextCompat.getColor(requireContext(), R.color.scaffold_other_47)
                            )
                            .append("的求职者")
                            .build()
                    }

                    else -> {
                        ""
                    }
                }
                holder.viewBinding.tvReasonContent.text = text
            }
        }

        override fun onCreateViewBindingHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewBindingHolder<WorkItemUninterestedWorkDialogBinding> {
            // The item binding is inflated through its static inflate method looked up by reflection
            val binding = WorkItemUninterestedWorkDialogBinding::class.java
                .getDeclaredMethod(
                    "inflate",
                    LayoutInflater::class.java,
                    ViewGroup::class.java,
                    Boolean::class.java
                )
                .invoke(
                    WorkItemUninterestedWorkDialogBinding::class.java,
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ) as WorkItemUninterestedWorkDialogBinding
            return ViewBindingHolder(binding)
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Reporting before super.show reads the fields showDialog has already set, so the event
        // carries the right ids.
        reportShow()
        super.show(manager, tag)
    }


    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        reportShow()
        return super.show(transaction, tag)
    }

    override fun showNow(manager: FragmentManager, tag: String?) {
        reportShow()
        super.showNow(manager, tag)
    }

    companion object {

        /**
         * Returns null and shows nothing when the activity is null. Otherwise all fields are set
         * before show, because the view setup reads them.
         */
        fun showDialog(
            activity: FragmentActivity?,
            reasonList: MutableList<UninterestedReasonBean>,
            workEntity: WorkListEntity? = null,
            workerEntity: WorkerEntity? = null,
            onClickReasonListener: (UninterestedReasonBean, List<Int> /*工种id集合*/, Long /*职位id*/) -> Unit,
        ): DialogUninterestedWork? {
            if (activity == null) return null
            val dialog = DialogUninterestedWork()
            dialog.reasonList.addAll(reasonList)
            dialog.workEntity = workEntity
            dialog.workerEntity = workerEntity
            dialog.onClickReasonListener = onClickReasonListener
            dialog.show(
                activity.supportFragmentManager,
                "${activity.javaClass.simpleName}@${activity.hashCode()}"
            )
            return dialog
        }
    }

    private fun reportShow() {
        // Same ids as getWorkTypeIds but as Long values, because the event takes longs.
        val workTypeIds = if (workEntity != null) {
            workEntity?.work_info?.tags?.filter { it.type == 0 }?.map { it.id.toLong() }
                ?: listOf()
        } else {
            workerEntity?.work_info?.map { it.code.toLong() }
                ?: listOf()
        }
        MeerkatElder.onEvent("show_modal") {
            it["work_type_ids"] = workTypeIds
            it["info_id"] = getPid()
        }
    }

    /**
     * entrance is the tapped bean's id and is sent as button_id. It may be null.
     */
    private fun reportItemClick(text: String, entrance: Long?) {
        val workTypeIds = if (workEntity != null) {
            workEntity?.work_info?.tags?.filter { it.type == 0 }?.map { it.id.toLong() }
                ?: listOf()
        } else {
            workerEntity?.work_info?.map { it.code.toLong() }
                ?: listOf()
        }
        MeerkatElder.onEvent("click_button") {
            it["button_name"] = text
            it["button_id"] = entrance
            it["work_type_ids"] = workTypeIds
            it["info_id"] = getPid()
        }
    }

}
