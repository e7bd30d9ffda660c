/*
 * The Builder fills the fields before onCreate runs, and onCreate reads them once. It ticks the
 * options by id and hands them to a three-column grid, so Builder calls made after creation do not
 * reach the sheet on screen.
 */
package com.torlanex.workimpl.ui.publishrecruit.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.core.util.Supplier
import androidx.recyclerview.widget.GridLayoutManager
import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.workimpl.databinding.WorkDialogSelectJobSkillCertificateBinding
import com.torlanex.workimpl.bean.publishrecruit.JobSkillCertificateBean
import com.torlanex.workimpl.ui.publishrecruit.adapter.SelectJobSkillCertificateAdapter

/**
 * The sheet of the work type's skills and certificates (ModifyWorkSelectJobSkillCertificateView):
 * the ones already chosen start ticked; 确定 hands the ticked ones back, closing hands back nothing.
 */
class SelectJobSkillCertificateDialog(context: Context) : BottomSheetDialogTagged(context) {
    private val binding = WorkDialogSelectJobSkillCertificateBinding.inflate(LayoutInflater.from(context))
    private val adapter = SelectJobSkillCertificateAdapter()
    /**
     * These are the objects the caller passed in. Because onCreate sets isCheck on them, the ticks
     * also show on the caller's own items.
     */
    private var contentData: List<JobSkillCertificateBean> = emptyList()
    /**
     * Only the ids of these items are used, and they are matched against the options' ids.
     * setSelectData stores a copy of the list.
     */
    private var selectData: List<JobSkillCertificateBean> = emptyList()
    private var callBack: ((MutableList<JobSkillCertificateBean>) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(binding.root)
        super.onCreate(savedInstanceState)
        val selectedIds = selectData.map { it.id }.toSet()
        // Every option is reset, so a tick left over from an earlier sheet is cleared unless its
        // id is chosen. For example, chosen id 2 over options 1, 2 and 3 ticks only option 2.
        contentData.forEach { it.isCheck = it.id in selectedIds }
        binding.rvSkill.layoutManager = GridLayoutManager(context, 3)
        binding.rvSkill.adapter = adapter
        adapter.setNewDataList(contentData)
        binding.ivClose.setOnClickListener { dismiss() }
        binding.tvConfirm.setOnClickListener {
            callBack?.invoke(adapter.data.filter { it.isCheck }.toMutableList())
            dismiss()
        }
    }

    class Builder(supplier: Supplier<SelectJobSkillCertificateDialog>) : BottomSheetDialogTagged.Builder<SelectJobSkillCertificateDialog>(supplier) {
        fun setSelectData(data: List<JobSkillCertificateBean>) = apply { mDialog.selectData = data.toList() }
        fun setContentData(data: List<JobSkillCertificateBean>) = apply { mDialog.contentData = data }
        fun setJobSkillCallBack(callBack: (MutableList<JobSkillCertificateBean>) -> Unit) = apply { mDialog.callBack = callBack }
    }
}
