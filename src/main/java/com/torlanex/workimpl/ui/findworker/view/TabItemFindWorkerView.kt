package com.torlanex.workimpl.ui.findworker.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.jz.basic.tools.ThemeUtils
import com.jz.common.bean.MyRecruitItemBean
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkTabItemFindWorkerViewBinding

/**
 * One recruitment's tab on the find-worker page: its title (and city when the list shows cities),
 * bold with the indicator under it while selected.
 */
class TabItemFindWorkerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val mViewBinding = WorkTabItemFindWorkerViewBinding.inflate(LayoutInflater.from(context), this, true)

    fun setData(job: MyRecruitItemBean, tabsCount: Int) {
        mViewBinding.tvTabTitle.text = job.pro_title ?: ""
        // A single tab has the row to itself, more tabs share it, so long titles are cut shorter.
        mViewBinding.tvTabTitle.maxEms = if (tabsCount > 1) 6 else 12
        val city = job.location
        mViewBinding.tvTabCity.visibility = if (job.showCity && !city.isNullOrEmpty()) View.VISIBLE else View.GONE
        mViewBinding.tvTabCity.text = city ?: ""
    }

    fun setSelectOrNot(selected: Boolean) {
        mViewBinding.tvTabTitle.isSelected = selected
        mViewBinding.tvTabTitle.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        mViewBinding.tvTabTitle.setTextColor(
            if (selected) ThemeUtils.getThemeColor(context, R.attr.colorPrimary) else 0xFF666666.toInt()
        )
    }

    fun setTabIndicator(show: Boolean) {
        mViewBinding.viewTabIndicator.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }
}
