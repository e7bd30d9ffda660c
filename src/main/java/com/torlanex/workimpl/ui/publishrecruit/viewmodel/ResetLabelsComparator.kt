/*
 * Orders label groups by ascending sort; compareValues places a null sort before any value.
 */
package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean

class ResetLabelsComparator : Comparator<WorkLabelsBean> {

    override fun compare(o1: WorkLabelsBean, o2: WorkLabelsBean) = compareValues(o1.sort, o2.sort)

}
