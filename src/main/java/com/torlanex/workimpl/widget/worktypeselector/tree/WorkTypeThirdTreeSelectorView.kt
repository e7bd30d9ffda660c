/*
 * A horizontal widget that shows a work-type tree as two vertical lists. Level-1 items are on the
 * left. On the right is a level-2 list whose rows either carry level-3 items in a nested list or
 * are company exclusive rows. The view keeps no tree state: once setCore is called, it observes
 * the core's LiveData for lists, expansion and selection and pushes each value into the two
 * adapters. Clicks are not applied locally but handed, with the current core, to the
 * SelectionProcessor. Because observers are added with observeForever, detachData or setCore(null)
 * is what stops updates.
 */
package com.torlanex.workimpl.widget.worktypeselector.tree

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.annotation.MainThread
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.widget.worktypeselector.vo.CompanyExclusiveVo
import com.jz.basic.recyclerview.decoration.SimpleSpaceDecoration
import com.jz.basic.tools.ThemeUtils
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.dp
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkCompoundWorkTypeThirdTreeSelectorBinding

class WorkTypeThirdTreeSelectorView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {
    companion object {
        const val TAG = "ThirdTreeSelector"
    }

    /**
     * Receives every click from all three levels; level-2 data is typed Any? because it is either
     * a WorkTypeDto or the companyExclusiveDto taken from a CompanyExclusiveVo.
     */
    interface SelectionProcessor {
        fun onLevel1ItemClick(data: WorkTypeDto, core: WorkTypeThirdTreeSelectorCore?)

        fun onLevel2ItemClick(data: Any?, core: WorkTypeThirdTreeSelectorCore?)

        fun onLevel3ItemClick(data: WorkTypeDto, core: WorkTypeThirdTreeSelectorCore?)
    }

    private var mCore: WorkTypeThirdTreeSelectorCore? = null

    private var mProcessor: SelectionProcessor? = null

    private val mLevel1Adapter = WorkTypeLevel1OfThirdTreeSelectorAdapter()

    /**
     * Level-3 clicks arrive through the level-2 adapter's callback, where parent is the nested
     * list; its adapter is cast to the level-3 adapter and the item at position is forwarded, and
     * a failed cast or missing item forwards nothing.
     */
    private val mLevel2Adapter = WorkTypeLevel2OfThirdTreeSelectorAdapter { parent, position, _ ->
        (parent.adapter as? WorkTypeLevel3OfThirdTreeSelectorAdapter)?.getItemSafe(position)?.let {
            mProcessor?.onLevel3ItemClick(it, mCore)
        }
        true
    }

    private val mViewBinding: WorkCompoundWorkTypeThirdTreeSelectorBinding

    /**
     * Only view setup runs here; attachData must not be called from init because the observer
     * fields are declared below and would still be null at this point.
     */
    init {
        orientation = HORIZONTAL
        // Passing this as the root inflates the layout directly into this LinearLayout.
        mViewBinding = WorkCompoundWorkTypeThirdTreeSelectorBinding.inflate(LayoutInflater.from(context), this)
        initializeUi()
        setViewListener()
    }

    fun initializeUi() {
        mViewBinding.rvLevel1.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mViewBinding.rvLevel1.adapter = mLevel1Adapter
        mViewBinding.rvLevel2.itemAnimator = object : DefaultItemAnimator() {}
        mViewBinding.rvLevel2.addItemDecoration(
            SimpleSpaceDecoration(8.dp, 8.dp, 8.dp, 0)
        )
        mViewBinding.rvLevel2.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mViewBinding.rvLevel2.adapter = mLevel2Adapter
    }

    fun setViewListener() {
        mViewBinding.rvLevel1.attachOnItemClickListener { _, position, _ ->
            mLevel1Adapter.getItemSafe(position)?.let {
                mProcessor?.onLevel1ItemClick(it, mCore)
            }
            true
        }
        // Type 1 rows only report when the clicked view is tv_title and the item is a WorkTypeDto,
        // while type 2 rows report any click on a CompanyExclusiveVo; every other combination
        // returns false and forwards nothing.
        mViewBinding.rvLevel2.attachOnItemClickListener(R.id.tv_title) { _, position, view ->
            val data = mLevel2Adapter.getItemSafe(position)
            val type = mLevel2Adapter.getItemViewType(position)
            // View type 1: work type item, 2: company exclusive item
            when {
                type == 1 &&
                    view.id == R.id.tv_title && data is WorkTypeDto -> {
                    mProcessor?.onLevel2ItemClick(data, mCore)
                    true
                }
                type == 2 &&
                    data is CompanyExclusiveVo -> {
                    mProcessor?.onLevel2ItemClick(data.companyExclusiveDto, mCore)
                    true
                }
                else -> {
                    false
                }
            }
        }
    }

    @MainThread
    fun setCore(core: WorkTypeThirdTreeSelectorCore?) {
        // Removing the observers from the old core first means its LiveData no longer calls into
        // this view; passing null only detaches.
        detachData()
        mCore = core
        attachData()
    }

    @MainThread
    fun setSelectionProcessor(processor: SelectionProcessor?) {
        mProcessor = processor
    }

    @MainThread
    fun attachData() {
        mCore?.apply {
            workTypeLevel1Live?.observeForever(mWorkTypeLevel1Observer)
            workTypeLevel2Live?.observeForever(mWorkTypeLevel2Observer)
            workTypeLevel1ExpandLive?.observeForever(mExpandLevel1Observer)
            workTypeLevel2ExpandLive?.observeForever(mExpandLevel2Observer)
            selectedLive?.observeForever(mSelectedObserver)
        }
    }

    @MainThread
    fun detachData() {
        mCore?.apply {
            workTypeLevel1Live?.removeObserver(mWorkTypeLevel1Observer)
            workTypeLevel2Live?.removeObserver(mWorkTypeLevel2Observer)
            workTypeLevel1ExpandLive?.removeObserver(mExpandLevel1Observer)
            workTypeLevel2ExpandLive?.removeObserver(mExpandLevel2Observer)
            selectedLive?.removeObserver(mSelectedObserver)
        }
    }

    private val mWorkTypeLevel1Observer = Observer<List<WorkTypeDto>> {
        mLevel1Adapter.submitList(it)
    }

    private val mWorkTypeLevel2Observer = Observer<List<Any>?> {
        // Once the new list has been applied, the core recomputes level-2 expansion from the
        // current selection, so expansion matches the rows now shown.
        mLevel2Adapter.submitList(it) {
            mCore?.expandLevel2BySelected()
        }
        val listExclude = it?.filterIsInstance<CompanyExclusiveVo>()

        // A null list or one without company exclusive rows gets the dark background; one or more
        // such rows switch it to the light one.
        if (listExclude?.isNotEmpty() == true) {
            mViewBinding.rvLevel2.setBackgroundColor(
                ThemeUtils.getThemeColor(context!!, R.attr.scaffold_theme_light_1_color)
            )
        } else {
            mViewBinding.rvLevel2.setBackgroundColor(
                ThemeUtils.getThemeColor(context!!, R.attr.scaffold_theme_dark_7_color)
            )
        }
    }

    private val mExpandLevel1Observer = Observer<WorkTypeDto> {
        mLevel1Adapter.submitExpand(it)
    }

    /**
     * first is the set of expanded level-2 items and second, when present, is the item to scroll
     * into view.
     */
    private val mExpandLevel2Observer = Observer<Pair<Set<WorkTypeDto>, WorkTypeDto?>> {
        mLevel2Adapter.submitExpand(it?.first)
        if (it?.second != null) {
            val position = mLevel2Adapter.getPositionByItem(it.second)
            // Positions outside the current list, such as a negative one, are dropped so that no
            // scroll is attempted.
            if (position in 0 until mLevel2Adapter.currentList.size) {
                // Bring the expanded item into view once the list has settled
                Handler(Looper.getMainLooper()).postDelayed({
                    mViewBinding.rvLevel2.layoutManager?.let { manager ->
                        val view = manager.findViewByPosition(position)
                        // If the row is not laid out, the list jumps straight to it, because there
                        // are no bounds to measure.
                        if (view == null) {
                            mViewBinding.rvLevel2.layoutManager?.scrollToPosition(position)
                        } else {
                            var distanceY = 0
                            // Keeps an 8 dp margin: with 8 dp = 24 px and a list height of 1000, a
                            // top of 10 gives -14 (scroll up), a bottom of 1000 gives 24 (scroll
                            // down), and a row fully inside the margins gives 0.
                            if (view.top < 0 + 8.dp) {
                                distanceY = view.top - 8.dp
                            } else if (view.bottom > mViewBinding.rvLevel2.height - 8.dp) {
                                distanceY = view.bottom - mViewBinding.rvLevel2.height + 8.dp
                            }
                            if (kotlin.math.abs(distanceY) != 0) {
                                mViewBinding.rvLevel2.smoothScrollBy(0, distanceY)
                            }
                        }
                    }
                }, 128L)
            }
        }
    }

    /**
     * Both adapters get the same set so that highlighted items stay consistent across levels.
     */
    private val mSelectedObserver = Observer<Set<WorkTypeDto>> {
        mLevel1Adapter.submitSelected(it)
        mLevel2Adapter.submitSelected(it)
    }

}
