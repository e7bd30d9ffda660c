package com.torlanex.workimpl.ui.publishrecruit.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.ui.publishrecruit.adapter.EnterpriseRecruitLabelAdapter

/**
 * The label groups of a recruitment, one under the other ([EnterpriseRecruitLabelAdapter]); the work date and
 * work time groups belong to part-time jobs only (employment type 2), so a full-time job (1) leaves them out.
 */
class PublishRecruitWorkLabelLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    private val labelAdapter = EnterpriseRecruitLabelAdapter()

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = labelAdapter
    }

    /** Shows [labels] (the beans themselves, so choices are made on them); [nestedScroll] lets the list scroll inside a scrolling parent. */
    fun setData(labels: List<WorkLabelsBean>, employmentType: Int, nestedScroll: Boolean) {
        isNestedScrollingEnabled = nestedScroll
        labelAdapter.setSouredList(if (employmentType == 1) labels.filterNot { it.isWorkDateAndWorkTime } else labels)
    }

    /** Clears the focus and keyboard of the label being typed. */
    fun hideKeyboardAndCursor() = labelAdapter.hideKeyboardAndCursor()
}
