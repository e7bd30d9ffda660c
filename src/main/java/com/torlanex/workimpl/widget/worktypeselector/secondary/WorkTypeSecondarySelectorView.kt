/*
 * Shows a two-column work type picker: a first-level list on the left and a second-level list on
 * the right, filled from a WorkTypeSecondarySelectorCore. Assigning core subscribes four LiveData
 * streams whose values are pushed straight into the two adapters. Taps are not handled here; they
 * are passed with the current core to a SelectionProcessor, which is expected to update the core.
 * The core's LiveData then flows back into the adapters.
 */
package com.torlanex.workimpl.widget.worktypeselector.secondary

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.widget.worktypeselector.WorkTypeAction
import com.jz.basic.recyclerview.decoration.VerticalListDivDecoration
import com.jz.basic.tools.ThemeUtils
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.dp
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkCompoundWorkTypeSecondarySelectorBinding

class WorkTypeSecondarySelectorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0, defStyleRes: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    companion object {
        const val TAG = "SecondarySelector"
    }

    private val mViewBinding: WorkCompoundWorkTypeSecondarySelectorBinding
    private val mWorkTypeLevel1Adapter = WorkTypeLevel1OfSecondarySelectorAdapter()
    private val mWorkTypeLevel2Adapter = WorkTypeLevel2OfSecondarySelectorAdapter()

    /**
     * The setter forwards the flag to both adapters, but the initial true is never pushed, so the
     * adapters keep their own default until this is assigned.
     */
    var mMultiple: Boolean = true
        set(value) {
            field = value
            mWorkTypeLevel1Adapter.setMMultiple(value)
            mWorkTypeLevel2Adapter.setMMultiple(value)
        }

    init {
        orientation = HORIZONTAL

        // Passing this as the parent attaches the inflated children directly to this horizontal
        // LinearLayout, so the layout root should merge into it.
        mViewBinding = WorkCompoundWorkTypeSecondarySelectorBinding.inflate(LayoutInflater.from(context), this)
        initializeUi()
        setViewListener()
    }

    /**
     * 处理选中点击
     */
    interface SelectionProcessor {
        /**
         * All three callbacks have empty default bodies, so an implementer overrides only the
         * events it cares about.
         */
        fun onWorkTypeInLevel1ListClick(workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?) {}
        fun onWorkTypeInLevel2ListClick(workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?) {}
        fun onActionClick(action: WorkTypeAction?, core: WorkTypeSecondarySelectorCore?) {}
    }

    private var mSelectionProcessor: SelectionProcessor? = null
    private var mCore: WorkTypeSecondarySelectorCore? = null

    /**
     * The old core is detached before the swap; otherwise its observeForever subscriptions would
     * keep feeding, and holding, this view. Setting null just detaches.
     */
    var core: WorkTypeSecondarySelectorCore?
        get() = mCore
        set(value) {
            detachData()
            mCore = value
            attachData()
        }

    fun setSelectionProcessor(selectionProcessor: SelectionProcessor?) {
        mSelectionProcessor = selectionProcessor
    }

    private fun initializeUi() {
        mViewBinding.rvLevel1.run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = mWorkTypeLevel1Adapter
        }

        mViewBinding.rvLevel2.run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // Only the second-level list gets a divider decoration.
            addItemDecoration(
                VerticalListDivDecoration(
                    ThemeUtils.getThemeColor(context, R.attr.scaffold_theme_dark_6_color), 1, 16.dp, 16.dp, false, false
                )
            )
            adapter = mWorkTypeLevel2Adapter
        }
    }

    private fun setViewListener() {
        // Position maps to the adapter item, which is forwarded with the current core; the view
        // never changes its own selection state.
        mViewBinding.rvLevel1.attachOnItemClickListener { _, position, _ ->
            val item = mWorkTypeLevel1Adapter.getItem(position)
            mSelectionProcessor?.onWorkTypeInLevel1ListClick(item, mCore)
            true
        }

        mViewBinding.rvLevel2.attachOnItemClickListener { _, position, _ ->
            val item = mWorkTypeLevel2Adapter.getItem(position)
            // The second-level list mixes WorkTypeDto rows and WorkTypeAction rows. Items of any
            // other type are ignored.
            if (item is WorkTypeDto) {
                mSelectionProcessor?.onWorkTypeInLevel2ListClick(item, mCore)
            } else if (item is WorkTypeAction) {
                mSelectionProcessor?.onActionClick(item, mCore)
            }
            true
        }
    }

    /**
     * Observers are kept in fields so detachData can remove the exact instances that attachData
     * registered.
     */
    private val mWorkTypeLevel1Observer = Observer<List<WorkTypeDto>> { data ->
        onWorkTypeLevel1Changed(data)
    }

    private val mWorkTypeLevel2Observer = Observer<List<Any>> { data ->
        onWorkTypeLevel2Changed(data)
    }

    private val mActiveObserver = Observer<WorkTypeDto> { active ->
        onActiveChanged(active)
    }

    private val mSelectedObserver = Observer<Set<WorkTypeDto>> { selected ->
        onSelectedLevel2Changed(selected)
    }

    /**
     * 初级分类列表数据刷新
     */
    private fun onWorkTypeLevel1Changed(data: List<WorkTypeDto>) {
        mWorkTypeLevel1Adapter.submitData(data)
    }

    /**
     * 次级分类列表数据刷新
     */
    private fun onWorkTypeLevel2Changed(data: List<Any>?) {
        mWorkTypeLevel2Adapter.submitData(data)
    }

    private fun onActiveChanged(active: WorkTypeDto?) {
        mWorkTypeLevel1Adapter.submitActive(active)
    }

    /**
     * Both adapters render from the same selected set, so a tap reflected in the core updates both
     * columns at once.
     */
    private fun onSelectedLevel2Changed(selected: Set<WorkTypeDto>) {
        mWorkTypeLevel1Adapter.submitSelected(selected)
        mWorkTypeLevel2Adapter.submitSelected(selected)
    }

    /**
     * observeForever is not tied to a lifecycle, so these stay active until detachData runs.
     * LiveData delivers any value it already holds on subscription, so the adapters fill
     * immediately.
     */
    fun attachData() {
        mCore?.workTypeLevel1Live?.observeForever(mWorkTypeLevel1Observer)
        mCore?.workTypeLevel2Live?.observeForever(mWorkTypeLevel2Observer)
        mCore?.level1ActiveLive?.observeForever(mActiveObserver)
        mCore?.selectedLive?.observeForever(mSelectedObserver)
    }

    /**
     * Does nothing when mCore is null, because of the safe calls.
     */
    fun detachData() {
        mCore?.workTypeLevel1Live?.removeObserver(mWorkTypeLevel1Observer)
        mCore?.workTypeLevel2Live?.removeObserver(mWorkTypeLevel2Observer)
        mCore?.level1ActiveLive?.removeObserver(mActiveObserver)
        mCore?.selectedLive?.removeObserver(mSelectedObserver)
    }
}
