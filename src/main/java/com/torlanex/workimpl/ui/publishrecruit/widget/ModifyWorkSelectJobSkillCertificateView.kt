/*
 * A selector that shows the picked job skill certificates as tags, or a hint when none are picked,
 * and opens SelectJobSkillCertificateDialog when tapped. The dialog gets the offered list from
 * setWorkSkillData and the current picks. Every change to the selection, whether from the caller,
 * from clearing or from the dialog, goes through setTagFlowState. That method refills
 * mSelectWorkSkillData and switches between the tag row and the hint. Taps do nothing until
 * setWorkSkillData has supplied an offered list.
 */
package com.torlanex.workimpl.ui.publishrecruit.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.bean.publishrecruit.JobSkillCertificateBean
import com.torlanex.workimpl.ui.publishrecruit.dialog.SelectJobSkillCertificateDialog
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkModifyLayoutSelectJobSkillCertificateViewBinding

/**
 * 功能：选择岗位技能证书
 */
class ModifyWorkSelectJobSkillCertificateView : LinearLayout {
    internal lateinit var binding: WorkModifyLayoutSelectJobSkillCertificateViewBinding
    /**
     * The skills offered in the dialog. While this is null the click handler does nothing, so no
     * dialog opens.
     */
    private var mWorkSkillData: MutableList<JobSkillCertificateBean>? = null
    /**
     * The current selection. Because this is a val, setTagFlowState refills it in place, so the
     * dialog's setSelectData always receives this same list object.
     */
    val mSelectWorkSkillData: MutableList<JobSkillCertificateBean> = mutableListOf()
    /** Whether picks in the dialog are told to the [setJobSkillCallBack] listener. */
    private var notifySelect = false


    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    /** Told the new selection and the work types whose skills the view offers, after each pick in the dialog. */
    private var jobSkillCallBack: ((MutableList<JobSkillCertificateBean>, List<Long?>) -> Unit)? = null

    fun setJobSkillCallBack(callBack: (MutableList<JobSkillCertificateBean>, List<Long?>) -> Unit) {
        jobSkillCallBack = callBack
    }

    /** Drops the selection (the hint shows again). */
    fun clearSelectSkillData() {
        setTagFlowState(mutableListOf())
    }

    /** The selected skills' ids; empty when none. */
    val selectSkillData: MutableList<Int>
        /**
         * JvmName is needed because the default getter would have the same JVM signature as the
         * getSelectSkillData() function and would clash with it.
         */
        @JvmName("selectSkillDataList") get() = getSelectSkillData() ?: mutableListOf()

    fun setWorkSkillData(
        workSkillData: MutableList<JobSkillCertificateBean>,
        selectSkillData: MutableList<JobSkillCertificateBean>?,
        notifySelect: Boolean = false,
    ) {
        mWorkSkillData = workSkillData
        this.notifySelect = notifySelect
        // A null selection keeps the existing picks and tags. An empty list clears them and shows
        // the hint.
        selectSkillData?.let { setTagFlowState(it) }
    }

    fun getSelectSkillData(): MutableList<Int>? {
        // Returns null instead of an empty list; the selectSkillData property turns that null back
        // into an empty list.
        if (mSelectWorkSkillData.isEmpty()) {
            return null
        } else {
            val mutableListOf = mutableListOf<Int>()
            mSelectWorkSkillData.forEach {
                mutableListOf.add(it.id.toInt())
            }
            return mutableListOf
        }
    }

    private fun initView() {
        binding = WorkModifyLayoutSelectJobSkillCertificateViewBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )
        initEvent()
    }

    private fun initEvent() {
        binding.root.setOnClickListener {
            Tracker.onClick(it)
            // Inside this block `it` is the offered list. It is used again at the callback to
            // collect work type ids.
            mWorkSkillData?.let {
                SelectJobSkillCertificateDialog.Builder({
                    SelectJobSkillCertificateDialog(
                        context
                    )
                }).setSelectData(mSelectWorkSkillData)
                    .setContentData(it)
                    .setJobSkillCallBack { selected ->
                        setTagFlowState(selected)
                        // The work type ids are taken from every offered skill, not only the
                        // picked ones, and deduplicated. For example, offered workTypeIds 3, 3, 5
                        // give [3, 5]. Whether the callback fires depends on the notifySelect
                        // value from the latest setWorkSkillData call.
                        if (notifySelect) jobSkillCallBack?.invoke(selected, it.map { skill -> skill.workTypeId }.distinct())
                    }
                    .build()
                    .show()
            }
        }
    }

    /**
     * For example, 0 picks hide the tag row and show the hint, while 2 picks hide the hint and
     * draw two tags.
     */
    private fun setTagFlowState(selectData: MutableList<JobSkillCertificateBean>) {
        mSelectWorkSkillData.run {
            clear()
            addAll(selectData)
        }
        val size = selectData.size
        if (size > 0) {
            binding.tfSelectSkill.visibility = VISIBLE
            binding.tvHint.visibility = GONE
            setTagFlowData(selectData)
        } else {
            binding.tfSelectSkill.visibility = GONE
            binding.tvHint.visibility = VISIBLE
        }
    }

    internal fun setTagFlowData(skillData: MutableList<JobSkillCertificateBean>) {
        // Old tags are cleared first so that repeated calls replace the tags instead of adding
        // more.
        binding.tfSelectSkill.removeAllViews()
        var tvWorkTypeList = mutableListOf<AppCompatTextView>()
        // Each picked skill becomes one inflated item showing its name, appended in list order.
        skillData.forEach {
            var tfChildView =
                LayoutInflater.from(context)
                    .inflate(R.layout.work_item_publish_recruitment_work_type_b, null)
            var tvWorkType =
                tfChildView.findViewById<AppCompatTextView>(R.id.tv_work_type)
            tvWorkTypeList.add(tvWorkType)
            tvWorkType.text = it.name
            binding.tfSelectSkill.addItemEnd(tfChildView)
        }
    }

}
