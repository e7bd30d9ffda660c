/*
 * Shows a centered multi-select dialog where the first data item is a separate top option and the
 * rest fill a two-column grid. Selection lives in two places: the top option view's isSelected
 * flag and the adapter's selected list. A top tap passes null as the adapter selection, and a grid
 * selection clears the top flag. trySelected and tryCancelSelected enforce the min/max counts and
 * report accepted or rejected changes to the listener. show(selected) seeds both states, and
 * getSelected reads them back.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import com.torlanex.workimpl.adapter.RangeSelectorAdapter
import com.jz.basic.popup.Displayable
import com.jz.basic.popup.OnSelectListenerForPopup
import com.jz.basic.popup.Selector
import com.jz.basic.recyclerview.decoration.SimpleSpaceDecoration
import com.jz.scaffold.R
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.dp
import com.jz.scaffold.popup.dialog.CenterDialog
import com.jz.workimpl.databinding.WorkDialogRangeSelectorBinding
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import java.util.LinkedList

class RangeSelectorDialog<T : Displayable> constructor(
    context: Context,
) : CenterDialog(context, R.style.ScaffoldDialogCenterWithBackground), Selector<T> {
    private var mOnSelectListener: OnSelectListenerForPopup<T>? = null
    private val mAdapter = RangeSelectorAdapter<T>()
    private val mData: MutableList<T> = mutableListOf()

    private var mTitle: CharSequence? = null
    /**
     * Lower and upper bounds on grid selections; when max is below min, trySelected treats the
     * upper bound as absent.
     */
    private var mMinSelected = 1
    private var mMaxSelected = 1
    @Selector.LimitModeAnn
    private var mLimitMode = 1
    private var mSubtitle: CharSequence? = null
    private var mBtBottomStart: CharSequence? = null
    private var mBtBottomEnd: CharSequence? = null
    val rangeSelectorBinding = WorkDialogRangeSelectorBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(rangeSelectorBinding.root)
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()
        rangeSelectorBinding.rvOptions.layoutManager = GridLayoutManager(context, 2, OrientationHelper.VERTICAL, false)
        rangeSelectorBinding.rvOptions.addItemDecoration(SimpleSpaceDecoration(10.dp))
        rangeSelectorBinding.rvOptions.adapter = mAdapter
        rangeSelectorBinding.tvTitle.setTextToView(mTitle)
        rangeSelectorBinding.tvSubtitle.setTextToView(mSubtitle)
        // The first item becomes the separate top option and is dropped from the grid copy, so
        // grid position p maps to mData[p + 1].
        if (mData.isNotEmpty()) {
            rangeSelectorBinding.optionTop.root.isVisible = true
            rangeSelectorBinding.optionTop.tvText.text = mData[0]?.text
            val list: LinkedList<T> = LinkedList(mData)
            list.removeFirst()
            mAdapter.submitData(list)
        } else {
            rangeSelectorBinding.optionTop.root.isVisible = false
            rangeSelectorBinding.optionTop.tvText.text = ""
            mAdapter.submitData(null)
        }
        with(rangeSelectorBinding) {
            btBottomStart.text = mBtBottomStart
            btBottomEnd.text = mBtBottomEnd
            rvOptions.attachOnItemClickListener { v, p,_ ->
                val item = mAdapter.getItem(p)
                if (mAdapter.selected.contains(item)) {
                    tryCancelSelected(p)
                } else {
                    trySelected(p)
                }
                true
            }
            // Choosing the top option sets its flag and passes null as the grid selection, without
            // notifying the listener.
            optionTop.root.setOnClickListener {
                it.isSelected = true
                mAdapter.submitSelected(null)
            }
            btBottomStart.setOnClickListener { b ->
                dispatchViewClick(b)
            }
            btBottomEnd.setOnClickListener { b ->
                dispatchViewClick(b)
            }
        }
    }

    /**
     * Refuses to go below mMinSelected: with min 1 and one item selected, 1 <= 1 fires
     * onCancelReject and the item stays. Only a removal that succeeds redraws the row and reports
     * deselection.
     */
    private fun tryCancelSelected(position: Int) {
        val item = mAdapter.getItem(position)
        if (mAdapter.selected.size <= mMinSelected) {
            dispatchCancelReject(item)
            return
        }

        if (mAdapter.selected.remove(item)) {
            mAdapter.notifyItemChanged(position)
            dispatchSelectedChange(item, false)
        }
    }

    private fun trySelected(position: Int) {
        val item = mAdapter.getItem(position)

        // Adds at once while under the maximum, or always when max < min; e.g. min 1, max 2 with
        // two selected fails 2 < 2 and falls through to the limit mode.
        if (mMaxSelected < mMinSelected || mAdapter.selected.size < mMaxSelected) {
            mAdapter.selected.addLast(item)
            mAdapter.notifyItemChanged(position)
            // Clearing the top flag makes getSelected read the grid selection instead of the top
            // item.
            rangeSelectorBinding.optionTop.root.isSelected = false
            dispatchSelectedChange(item, true)
            return
        }

        // limit mode 2 rejects new selections once the maximum is reached
        if (mLimitMode == 2) {
            dispatchSelectReject(item)
            return
        }

        // otherwise the oldest selection is replaced by the new one
        val removed = if (mAdapter.selected.isNotEmpty()) {
            mAdapter.selected.removeFirst()
        } else null
        // A null removed or one absent from the grid data gives -1, which skips both the redraw
        // and the deselect report.
        val removeIndex = mAdapter.data.indexOf(removed)
        if (removeIndex in 0 until mAdapter.data.size) {
            mAdapter.notifyItemChanged(removeIndex)
            removed?.let { dispatchSelectedChange(it, false) }
        }
        mAdapter.selected.addLast(item)
        mAdapter.notifyItemChanged(position)
        rangeSelectorBinding.optionTop.root.isSelected = false
        dispatchSelectedChange(item, true)
    }

    private fun dispatchSelectReject(target: T) {
        mOnSelectListener?.onSelectReject(this, target)
    }

    private fun dispatchCancelReject(target: T) {
        mOnSelectListener?.onCancelReject(this, target)
    }

    private fun dispatchSelectedChange(target: T, selected: Boolean) {
        mOnSelectListener?.onSelectedChange(this, target, selected)
    }

    private fun dispatchViewClick(v: View) {
        mOnSelectListener?.onViewClick(this, v)
    }

    /**
     * When the top flag is set, the result holds only mData[0], or nothing if there is no data;
     * otherwise it is the adapter's selection.
     */
    override fun getSelected(): MutableList<T> {
        return if (rangeSelectorBinding.optionTop.root.isSelected) {
            if (mData.isNotEmpty()) arrayListOf(mData[0]) else mutableListOf()
        } else mAdapter.selected
    }

    override fun adjustWindowSize() {
        val window = window ?: return
        val attributes = window.attributes
        // 92% of the screen width in integer math: 1080 px gives 99360 / 100 = 993.
        attributes.width = context.resources.displayMetrics.widthPixels * 92 / 100
        window.attributes = attributes
    }

    /**
     * Seeds both selection states before showing: if selected contains the first data item, that
     * item sets the top flag and is removed, and the rest goes to the adapter. With empty data
     * topItem is null, so a null entry in selected is removed instead.
     */
    fun show(selected: Collection<T?>?) {
        val topItem = if (mData.isEmpty()) null else mData[0]
        val options = if (selected != null)LinkedList(selected) else mutableListOf()
        val topIsSelected = options.remove(topItem)
        rangeSelectorBinding.optionTop.root.isSelected = topIsSelected
        mAdapter.submitSelected(options)
        super.show()
    }

    /**
     * The no-argument form starts with the top option unselected and an empty grid selection.
     */
    override fun show() {
        show(null)
    }

    class Builder<D : Displayable> constructor(
        context: Context,
    ) : CenterDialog.Builder<RangeSelectorDialog<D>>({
        RangeSelectorDialog(context)
    }) {

        fun setMinSelected(min: Int): Builder<D> {
            mDialog.mMinSelected = min
            return this
        }

        fun setMaxSelected(max: Int): Builder<D> {
            mDialog.mMaxSelected = max
            return this
        }

        fun setLimitMode(limitMode: Int): Builder<D> {
            mDialog.mLimitMode = limitMode
            return this
        }

        fun setTitle(title: CharSequence?): Builder<D> {
            mDialog.mTitle = title
            return this
        }

        fun setSubtitle(subtitle: CharSequence?): Builder<D> {
            mDialog.mSubtitle = subtitle
            return this
        }

        // A null collection keeps the current data; a non-null one replaces it, and its first
        // element becomes the top option.
        fun setData(data: Collection<D>?): Builder<D> {
            if (data != null) {
                mDialog.mData.clear()
                mDialog.mData.addAll(data)
            }
            return this
        }

        fun setBottomStartBtText(text: CharSequence?): Builder<D> {
            mDialog.mBtBottomStart = text
            return this
        }

        fun setBottomEndBtText(text: CharSequence?): Builder<D> {
            mDialog.mBtBottomEnd = text
            return this
        }

        fun setOnSelectListener(onSelectListenerForPopup: OnSelectListenerForPopup<D>?): Builder<D> {
            mDialog.mOnSelectListener = onSelectListenerForPopup
            return this
        }
    }
}
