/*
 * Checks the second child of each input-box label group that has nothing checked, the same default
 * IniDefaultDataSource applies; groups with under two children stay unchanged.
 */
package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean

private object ResetLabelsCheck : (List<WorkLabelsBean>) -> Unit {

    override fun invoke(labels: List<WorkLabelsBean>) {
        labels.forEach { labelsBean ->
            if (labelsBean.haveInputBox() && labelsBean.list.none {
                    it.isCheck
                }) {
                // 没有标签有勾选  默认勾选一个
                labelsBean.list.getOrNull(1)?.isCheck = true
            }
        }
    }

}
