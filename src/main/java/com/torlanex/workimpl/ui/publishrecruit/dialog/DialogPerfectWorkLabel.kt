/*
 * Shows a bottom dialog where the user fills in work-label data and confirms it. showDialog
 * filters the incoming labels by employmentType, stores them and the options in fields, then shows
 * the fragment. When the view is created, initView copies every label with deepCopy and hands only
 * the copies to labelLayout. Confirm runs WorkPublishRecruitUtil.checkFillData on those copies
 * and, only if it passes, sends them to onConfirmListener and dismisses.
 */
package com.torlanex.workimpl.ui.publishrecruit.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.jz.basic.tools.DisplayUtils
import com.jz.common.dialog.BaseFragmentDialogKt
import com.jz.workimpl.databinding.WorkDialogCommonPerfectWorkLabelBinding

/**
 * 完善工种标签数据弹窗
 * */
class DialogPerfectWorkLabel: BaseFragmentDialogKt<WorkDialogCommonPerfectWorkLabelBinding>() {

    /**
     * Set only by showDialog; if null, initView's forEach is skipped and labelLayout receives an
     * empty list.
     */
    private var labelList: List<WorkLabelsBean>? = null
    private var employmentType = 0
    /**
     * Forwarded to checkFillData, whose doc comment says it requires at least one optional label
     * to be selected.
     */
    private var isCheckMustOptional = true
    /**
     * When false, the close button is hidden and showDialog also turns off isCancelable.
     */
    private var isCanClose = true

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): WorkDialogCommonPerfectWorkLabelBinding {
        return WorkDialogCommonPerfectWorkLabelBinding.inflate(LayoutInflater.from(context), container, false)
    }

    override fun getHeightPercent(): Int {
        // Returns a pixel height, not a percentage: on a 2000 px tall screen this yields (2000 *
        // 0.88).toInt() = 1760.
        return (DisplayUtils.getScreenHeight(context) * 0.88).toInt()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setBottomShow(savedInstanceState)
        initView()
    }

    private var onConfirmListener: ((List<WorkLabelsBean>) -> Unit)? = null

    private fun initView() {
        val copyLabelList: MutableList<WorkLabelsBean> = mutableListOf()
        labelList?.forEach {
            copyLabelList.add(it.deepCopy())
        }
        binding.apply {
            labelLayout.setData(copyLabelList, employmentType, false)
            // 监听关闭事件
            btTopStart.setOnClickListener { dismiss() }
            if (!isCanClose) btTopStart.visibility = View.GONE
            // 监听提交事件
            btTopEnd.setOnClickListener {
                // A failed check leaves the dialog open with the user's edits intact, and the
                // listener is not called.
                if (WorkPublishRecruitUtil.checkFillData(copyLabelList, isCheckMustOptional)) {
                    onConfirmListener?.invoke(copyLabelList)
                    dismiss()
                }
            }
        }
    }

    companion object {
        /**
         * @param  labelList 所有的标签数据
         * @param  isCheckMustOptional 是否校验是否至少选中一个选填标签
         * @param  onConfirmListener 操作成功的回调
         * */
        fun showDialog(
            activity: FragmentActivity?,
            labelList: List<WorkLabelsBean>,
            employmentType: Int,
            isCheckMustOptional: Boolean = true,
            isCanClose: Boolean = true,
            onConfirmListener: ((List<WorkLabelsBean>) -> Unit)
        ) {
            // The emptiness check runs before filtering, so a list that becomes empty after
            // filtering still shows the dialog.
            if (activity == null || labelList.isEmpty()) return
            // 根据类型显示标签
            val list: List<WorkLabelsBean> = if (employmentType == 1) {
                labelList.filter {
                    WorkLabelsBean.WorkLabelType.isNotPartTimeLabel(it.type)
                }
            } else {
                labelList
            }

            DialogPerfectWorkLabel().apply {
                this.labelList = list
                this.isCheckMustOptional = isCheckMustOptional
                this.isCanClose = isCanClose
                // With isCanClose false, back and outside taps cannot dismiss the dialog and the
                // close button is gone, so a confirm that passes the check is the only exit.
                isCancelable = isCanClose
                this.employmentType = employmentType
                this.onConfirmListener = onConfirmListener
                // The tag is built from the activity's class name and its hashCode.
                show(activity.supportFragmentManager, "${activity.javaClass.simpleName}@${activity.hashCode()}")
            }
        }
    }
}
