package com.torlanex.workimpl.ui.findwork.adapter

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.workimpl.databinding.WorkRecycleItemWorkListBinding
import com.torlanex.workimpl.bean.worklist.WorkListEntity

/**
 * The recruitments recommended after a chat or an application, to pick for contacting at once: the
 * recruitment rows of [BaseWorkListAdapter], a picked row shown activated.
 */
class ChatRecommendWorkListDialogAdapter(activity: FragmentActivity) : BaseWorkListAdapter(activity) {

    /** The picked rows' data positions. */
    val mSelectedPositions = linkedSetOf<Int>()

    private var onContactSuccess: ((ContactTypeEnum) -> Unit)? = null

    /** Told when a contact started from this list went through. */
    fun setonContactSuccess(listener: (ContactTypeEnum) -> Unit) {
        onContactSuccess = listener
    }

    /** As the base's; [takeAll]: the listener takes every click (no row opens its detail). */
    fun setOnItemClickListener(
        recyclerView: RecyclerView,
        childIds: IntArray,
        takeAll: Boolean,
        listener: (BaseWorkListAdapter, Int, View) -> Boolean,
    ) = setOnItemClickListener(recyclerView, childIds) { adapter, position, view -> listener(adapter, position, view) || takeAll }

    /** Picks the row at [position], or takes it back. */
    fun updateSelectedPositions(position: Int) {
        if (!mSelectedPositions.remove(position)) mSelectedPositions.add(position)
        notifyItemChanged(position + headerLayoutCount)
    }

    fun isSelectedAll(): Boolean = data.isNotEmpty() && mSelectedPositions.size == data.size

    /** Picks every row, or none. */
    fun updateSelectAllStatus(selectAll: Boolean) {
        mSelectedPositions.clear()
        if (selectAll) mSelectedPositions.addAll(data.indices)
        notifyDataSetChanged()
    }

    override fun setExtendLayout(viewBinding: WorkRecycleItemWorkListBinding, entity: WorkListEntity, position: Int) {
        viewBinding.root.isActivated = position in mSelectedPositions
    }
}
