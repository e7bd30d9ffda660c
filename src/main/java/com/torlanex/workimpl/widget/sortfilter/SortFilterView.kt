/*
 * A drop-down panel that lists sort options in a RecyclerView and grows or shrinks the height of
 * llSortList with an animation when it is shown or dismissed. The init block reads the xml type,
 * builds mDataList from it, binds the list to the adapter and measures the panel's full height
 * once. That height is stored for later animations. Only one entry is selected at a time. A tap on
 * an item or on the area around the list ends in dismiss(), and the callbacks report the chosen
 * bean and the final open or closed state.
 */
package com.torlanex.workimpl.widget.sortfilter

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.IntDef
import androidx.core.animation.doOnEnd
import androidx.core.animation.doOnStart
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.bean.sortfilter.SortFilterBean
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.visible
import com.jz.workimpl.R
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

class SortFilterView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    // Called with the tapped bean on every item tap, even when that bean was already selected.
    private var mSelectedCallback: ((SortFilterBean) -> Unit)? = null
    // Receives true after the opening animation ends and false after the closing one ends.
    private var mShowOrDismissCallback: ((Boolean) -> Unit)? = null
    private val llSortList: LinearLayout get() = findViewById(R.id.ll_sort_list)
    private var mValueAnimator: ValueAnimator? = null
    @SortFilterType
    private var mType = SortFilterType.FIND_WORK
    private val mAdapter = SortFilterAdapter()
    private val mDataList = mutableListOf<SortFilterBean>()
    // Full open height of llSortList, including its top and bottom margins; it is the end value of
    // the opening animation and the start value of the closing one.
    private var mViewSortListHeight = 0
    val viewSortListHeight get() = mViewSortListHeight

    init {
        // Must run before initData, because initData chooses the items from mType.
        initAttributeSet(attrs)
        inflate(context, R.layout.work_sort_filter_view, this)
        initData()
        initRvSortView()
        // The height is measured once here, so items added later through setOnCallbackListener do
        // not change the animated height.
        llSortList.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mViewSortListHeight = llSortList.measuredHeight +
                ((llSortList.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
                ((llSortList.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        // Taps on this view outside the list close the panel.
        setOnClickListener {
            Tracker.onClick(it)
            dismiss()
        }
    }

    // 初始化xml属性
    private fun initAttributeSet(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.Work_SortFilterView)
        mType =
            typedArray.getInteger(R.styleable.Work_SortFilterView_work_sort_filter_type, SortFilterType.FIND_WORK)
        typedArray.recycle()
    }

    // 初始化排序类别
    private fun initData() {
        // With FIND_WORK the list becomes codes [6, 1, 2] with 1 selected; with FIND_WORKER it
        // becomes [1, 2].
        if (mType != SortFilterType.FIND_WORKER) {
            mDataList.add(SortFilterBean("综合排序", false, 6))
        }
        mDataList.add(SortFilterBean("最新", true, 1))
        mDataList.add(SortFilterBean("实名", false, 2))
    }

    // 初始化RV
    private fun initRvSortView() {
        val rv = findViewById<RecyclerView>(R.id.rv_sort)
        rv.adapter = mAdapter
        rv.attachOnItemClickListener { _, position, _ ->
            if (position >= mDataList.size) return@attachOnItemClickListener true
            val bean = mDataList[position]
            // Selection flags are cleared and the adapter is refreshed only when the selection
            // changes.
            if (!bean.isSelected) {
                mDataList.forEach { it.isSelected = false }
                bean.isSelected = true
                mAdapter.notifyDataSetChanged()
            }
            mSelectedCallback?.invoke(bean)
            dismiss()
            true
        }
        mAdapter.setNewDataList(mDataList)
    }

    private fun setSortListAnimator(open: Boolean) {
        // Listeners are removed before cancel(), because cancelling fires the end listeners and
        // the old callback would otherwise report a stale state.
        mValueAnimator?.removeAllListeners()
        mValueAnimator?.cancel()
        mValueAnimator = if (open) {
            ValueAnimator.ofInt(0, mViewSortListHeight)
        } else {
            ValueAnimator.ofInt(mViewSortListHeight, 0)

        }
        mValueAnimator?.duration = 300L
        mValueAnimator?.addUpdateListener { animation ->
            llSortList.layoutParams.height = animation.animatedValue as Int
            llSortList.requestLayout()
        }
        mValueAnimator?.doOnStart { if (open) visibility = View.VISIBLE }
        mValueAnimator?.doOnEnd {
            mShowOrDismissCallback?.invoke(open)
            // The view is hidden only after it has shrunk to 0, so the collapse stays visible.
            if (!open) visible(this, false)
        }
        mValueAnimator?.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This cancel keeps the listeners, so doOnEnd still runs and reports the state the
        // animation was heading to.
        mValueAnimator?.cancel()
    }

    fun show() {
        visible(this, true)
        setSortListAnimator(true)
    }

    fun dismiss() {
        setSortListAnimator(false)
    }

    fun setSortFilterType(type: Int) {
        if (type == SortFilterType.FIND_WORKER) {
            // Removes the first entry without checking what it is, so it assumes the list still
            // starts with code 6.
            mDataList.removeAt(0)
            mAdapter.notifyItemRemoved(0)
            mAdapter.notifyItemRangeChanged(0, mDataList.size)
        }
    }

    fun getSelectedName(): String {
        // Falls back to the default first selection, code 1, when nothing is selected.
        return mDataList.find { it.isSelected }?.name ?: "最新"
    }

    fun getSelectedCode(): Int {
        return mDataList.find { it.isSelected }?.code ?: 1
    }

    fun setSelectedItem(code: Int) {
        mDataList.forEach {
            // Selects every entry whose code matches and clears the rest; if no code matches,
            // nothing stays selected.
            it.isSelected = it.code == code
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * 设置监听器
     * @param selectedCallback 选中的回调
     */
    fun setOnCallbackListener(
        dataList: MutableList<SortFilterBean>? = null,
        replaceData: Boolean = false,
        selectedCallback: (SortFilterBean) -> Unit
    ) {
        mSelectedCallback = selectedCallback
        dataList?.let {
            // An empty list changes nothing, but the callback set above is kept.
            if (it.isEmpty()) return
            // When replaceData is false, the new items are appended after the built-in options.
            if (replaceData) mDataList.clear()
            mDataList.addAll(it)
            mAdapter.setNewDataList(mDataList)
        }
    }

    fun setOnShowOrDismissCallback(showOrDismissCallback: (isShow: Boolean) -> Unit) {
        mShowOrDismissCallback = showOrDismissCallback
    }

    /**
     * 排序筛选弹窗类型
     * FIND_WORK : 表示在找工作中使用
     * FIND_WORKER : 表示在找工人中使用
     * FIND_WORK_WORKER_SEARCH : 表示在综合搜索中使用
     */
    @IntDef(SortFilterType.FIND_WORK, SortFilterType.FIND_WORKER, SortFilterType.FIND_WORK_WORKER_SEARCH)
    @Retention(AnnotationRetention.SOURCE)
    annotation class SortFilterType {
        companion object {
            const val FIND_WORK = 1
            const val FIND_WORKER = 2
            const val FIND_WORK_WORKER_SEARCH = 3
        }
    }
}
