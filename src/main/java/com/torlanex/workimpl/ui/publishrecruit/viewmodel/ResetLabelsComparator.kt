package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean

class ResetLabelsComparator : Comparator<WorkLabelsBean> {

    /**
     * Ascending by sort; equal sort values compare as equal.
     */
    override fun compare(p0: WorkLabelsBean, p1: WorkLabelsBean) = compareValues(p0.sort, p1.sort)

}
