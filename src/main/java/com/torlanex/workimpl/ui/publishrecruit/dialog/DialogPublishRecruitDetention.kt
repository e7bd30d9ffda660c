/*
 * Shows a bottom dialog that asks the user to pick one of six fixed reasons for leaving. The left
 * button needs a selected reason: it logs a click event carrying that reason, calls the left
 * callback and dismisses. The right button logs, calls its callback and dismisses whether or not a
 * reason is picked. The adapter is created in initView, from onViewCreated. The click handlers set
 * in initEvent read it only when tapped, and both buttons build their event map through getMarkMap
 * and getSelectedReason.
 */
package com.torlanex.workimpl.ui.publishrecruit.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.torlanex.workimpl.bean.publishrecruit.RecruitDetentionDialogBean
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.basic.tools.DisplayUtils
import com.jz.common.dialog.BaseFragmentDialogKt
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.meerkat.event.getPublicClickMap
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.workimpl.databinding.WorkDialogPublishRecruitDetentionBinding
import com.jz.workimpl.databinding.WorkItemPublishRecruitDetentionDialogBinding

class DialogPublishRecruitDetention : BaseFragmentDialogKt<WorkDialogPublishRecruitDetentionBinding>() {
    private lateinit var adapter: AdapterPublishRecruitDetentionDialog
    /**
     * Captured in onViewCreated and used only to measure the screen height for the list's maximum
     * height.
     */
    private var mActivity: FragmentActivity? = null


    private var onClickLeftListener: (() -> Unit)? = null
    private var onClickRightListener: (() -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setBottomShow(savedInstanceState)
        activity?.let { mActivity = it }
        initView()
    }

    private fun initView() {
        // Caps the list at 80% of the screen height, for example 1600 px on a 2000 px screen.
        binding.rvContent.setMaxHeight((DisplayUtils.getScreenHeight(mActivity) * .8).toInt())
        adapter = AdapterPublishRecruitDetentionDialog()
        binding.rvContent.adapter = adapter
        adapter.addData(getReasonList())
    }

    /**
     * The ids must stay distinct, because the adapter's click handler clears every other item by
     * comparing ids.
     */
    private fun getReasonList(): MutableList<RecruitDetentionDialogBean> {
        val reasonList = mutableListOf<RecruitDetentionDialogBean>()
        reasonList.add(RecruitDetentionDialogBean(1, "不想付费发布"))
        reasonList.add(RecruitDetentionDialogBean(2, "填写操作麻烦"))
        reasonList.add(RecruitDetentionDialogBean(3, "还需要认证"))
        reasonList.add(RecruitDetentionDialogBean(4, "岗位名称找不到"))
        reasonList.add(RecruitDetentionDialogBean(5, "暂不招人"))
        reasonList.add(RecruitDetentionDialogBean(6, "我是求职者"))
        return reasonList
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        binding.ivClose.setOnClickListener { dismiss() }
        binding.tvLeft.setOnClickListener {
            // Without a selection, a toast is shown and nothing is logged, called or dismissed.
            if (getSelectedReason().isEmpty()) {
                JgjCommonToast.instance().showLongToast(context, "请点击选择要离开的原因", -2)
                return@setOnClickListener
            }
            AppMarKEventUtil.initialize().clickButton(getMarkMap(binding.tvLeft.text.toString(), 21))
            onClickLeftListener?.invoke()
            dismiss()
        }
        binding.tvRight.setOnClickListener {
            // Unlike the left button, no selection is required; getMarkMap adds labels only when
            // one exists.
            AppMarKEventUtil.initialize().clickButton(getMarkMap(binding.tvRight.text.toString(), 22))
            onClickRightListener?.invoke()
            dismiss()
        }
    }

    /**
     * Builds the common click map from the current page, the button text, "main" and the seat
     * number, then appends the selected reason texts under "labels".
     */
    private fun getMarkMap(title: String, seat: Int): MeerkatMap {
        val markMap = getPublicClickMap(MarkCompatUtil.getMarKatPage(), title, "main", seat)
        val reasonList = getSelectedReason()
        if (reasonList.isNotEmpty()) {
            markMap.append("labels", reasonList)
        }
        return markMap
    }

    /**
     * Collects the reason text of every checked item, dropping items whose reason is null.
     */
    private fun getSelectedReason(): MutableList<String> {
        return adapter.data.filter { it.isCheck }.mapNotNull {
            it.reason
        }.toMutableList()
    }

    override fun getViewBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): WorkDialogPublishRecruitDetentionBinding {
        return WorkDialogPublishRecruitDetentionBinding.inflate(inflater, container, false)
    }

    /**
     * 选择离开的类型页面adapter
     *
     * */
    inner class AdapterPublishRecruitDetentionDialog :
        CommonViewBindingAdapter<RecruitDetentionDialogBean, WorkItemPublishRecruitDetentionDialogBinding>() {
        override fun handleViewData(
            holder: ViewBindingHolder<WorkItemPublishRecruitDetentionDialogBinding>,
            itemData: RecruitDetentionDialogBean
        ) {
            // Empty or null reasons leave the text view's current text unchanged.
            if (!itemData.reason.isNullOrEmpty()) holder.viewBinding.tvReasonContent.text = itemData.reason
            holder.viewBinding.tvReasonContent.isSelected = itemData.isCheck
            holder.viewBinding.tvReasonContent.setOnClickListener {
                // Tapping flips this item, so tapping a selected reason deselects it.
                itemData.isCheck = !itemData.isCheck
                // Unchecks every other item, which keeps at most one reason checked after a tap.
                data.forEach {
                    if (it.id != itemData.id && it.isCheck) {
                        it.isCheck = false
                    }
                }
                // Rebinds all rows so every row's isSelected matches its updated isCheck.
                notifyDataSetChanged()
            }
        }

        override fun onCreateViewBindingHolder(
            parent: ViewGroup, viewType: Int
        ): ViewBindingHolder<WorkItemPublishRecruitDetentionDialogBinding> {
            val viewBinding = WorkItemPublishRecruitDetentionDialogBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return ViewBindingHolder(viewBinding)
        }
    }

    companion object {
        fun showDialog(
            activity: FragmentActivity?,
            onClickLeftListener: () -> Unit,
            onClickRightListener: (() -> Unit)? = null
        ): DialogPublishRecruitDetention? {
            // Returns the shown dialog so the caller can keep it, or null without showing anything
            // when there is no activity.
            if (activity == null) return null
            val dialog = DialogPublishRecruitDetention().apply {
                this.onClickLeftListener = onClickLeftListener
                this.onClickRightListener = onClickRightListener
            }
            dialog.show(activity.supportFragmentManager, "${activity.javaClass.simpleName}@${activity.hashCode()}")
            return dialog
        }
    }

}
