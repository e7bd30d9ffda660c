/*
 * Puts a multi-select work type tree into a tagged bottom sheet. The Builder configures the dialog
 * it holds, and show(selectList) then creates a fresh selector core with the chosen source and
 * picks; dismissing the sheet detaches that core and clears it. The anonymous processor forwards
 * list actions and limit hits only when the click listener implements
 * OnWorkTypeSelectorOnlyLevel2Listener, so a plain click listener receives just the two top
 * buttons.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.view.LayoutInflater
import androidx.core.util.Supplier
import com.jz.basic.popup.OnViewClickListenerForPopup
import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.workimpl.databinding.WorkDialogWorkTypeSelectorOnlyLevel2Binding
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.widget.worktypeselector.WorkTypeAction
import com.torlanex.workimpl.widget.worktypeselector.secondary.WorkTypeSecondarySelectorCore
import com.torlanex.workimpl.widget.worktypeselector.secondary.impl.OnlyLeve2SelectionProcessor

/**
 * A sheet picking level-2 work types of the phone's tree ([OnlyLeve2SelectionProcessor]): the top
 * bar's buttons go to the click listener; when it is an [OnWorkTypeSelectorOnlyLevel2Listener] it
 * is also told the list's actions and the refused picks. [selected]: the work types picked.
 */
class WorkTypeSelectorOnlyLevel2BottomSheet(context: Context) : BottomSheetDialogTagged(context) {

    val bottomSheetPrimaryBinding = WorkDialogWorkTypeSelectorOnlyLevel2Binding.inflate(LayoutInflater.from(context))
    private var source = 0
    private var core: WorkTypeSecondarySelectorCore? = null
    /**
     * The listener is looked up on each use, so one set after creation is still found. It is null
     * when none is set or when it lacks the extended interface.
     */
    private val listener get() = mOnClickListenerForPopup as? OnWorkTypeSelectorOnlyLevel2Listener

    private val processor = object : OnlyLeve2SelectionProcessor() {
        override fun onActionClick(action: WorkTypeAction?, core: WorkTypeSecondarySelectorCore?) {
            // Inside the anonymous object, this is the processor itself, passed on beside the
            // sheet.
            listener?.onActionClick(this@WorkTypeSelectorOnlyLevel2BottomSheet, this, action, core)
        }

        override fun onTriggerMaxLimit(workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?) {
            listener?.onTriggerMaxLimit(this@WorkTypeSelectorOnlyLevel2BottomSheet, this, workTypeDto, core)
        }

        override fun onTriggerMinLimit(workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?) {
            listener?.onTriggerMinLimit(this@WorkTypeSelectorOnlyLevel2BottomSheet, this, workTypeDto, core)
        }
    }

    /**
     * Empty until show(selectList) has made a core. toList returns a copy of the core's current
     * picks, so later picks do not change a list already returned.
     */
    val selected: List<WorkTypeDto> get() = core?.selectedLive?.value.orEmpty().toList()

    init {
        setContentView(bottomSheetPrimaryBinding.root)
        bottomSheetPrimaryBinding.btTopStart.setOnClickListener { mOnClickListenerForPopup?.onViewClick(this, it) }
        bottomSheetPrimaryBinding.btTopEnd.setOnClickListener { mOnClickListenerForPopup?.onViewClick(this, it) }
        bottomSheetPrimaryBinding.selectorView.mMultiple = true
        bottomSheetPrimaryBinding.selectorView.setSelectionProcessor(processor)
        // Each show builds a new core, so on dismiss the view lets go of the old one and that core
        // is told it is cleared.
        setOnDismissListener {
            bottomSheetPrimaryBinding.selectorView.core = null
            core?.onCleared()
        }
    }

    /** Shows the tree with [selectList] picked. */
    fun show(selectList: List<WorkTypeDto>) {
        // source is read here, so setSource must run before this call. loadWorkTypeTree runs
        // before resetSelectedWorkTypes restores the picks, and only then is the core attached to
        // the view.
        core = WorkTypeSecondarySelectorCore(source, 0, false, false, false).also {
            it.loadWorkTypeTree(context)
            it.resetSelectedWorkTypes(selectList, true)
            bottomSheetPrimaryBinding.selectorView.core = it
        }
        show()
    }

    interface OnWorkTypeSelectorOnlyLevel2Listener : OnViewClickListenerForPopup {
        fun onActionClick(selector: WorkTypeSelectorOnlyLevel2BottomSheet, processor: OnlyLeve2SelectionProcessor, action: WorkTypeAction?, core: WorkTypeSecondarySelectorCore?)
        fun onTriggerMinLimit(selector: WorkTypeSelectorOnlyLevel2BottomSheet, processor: OnlyLeve2SelectionProcessor, workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?)
        fun onTriggerMaxLimit(selector: WorkTypeSelectorOnlyLevel2BottomSheet, processor: OnlyLeve2SelectionProcessor, workTypeDto: WorkTypeDto?, core: WorkTypeSecondarySelectorCore?)
    }

    /**
     * Each setter writes into mDialog, the sheet held by the base builder.
     */
    class Builder(supplier: () -> WorkTypeSelectorOnlyLevel2BottomSheet) :
        BottomSheetDialogTagged.Builder<WorkTypeSelectorOnlyLevel2BottomSheet>(Supplier { supplier() }) {
        /** The tree's source (WorkTypeRepository.SourceDef). */
        fun setSource(source: Int) = apply { mDialog.source = source }
        // The limit is stored on the one processor that every core this sheet shows shares.
        fun setMaxSelected(max: Int) = apply { mDialog.processor.maxSelected = max }
        fun setTopStartBtText(text: CharSequence?) = apply { mDialog.bottomSheetPrimaryBinding.btTopStart.text = text }
        fun setTopTitleText(text: CharSequence?) = apply { mDialog.bottomSheetPrimaryBinding.tvTopTitle.text = text }
        fun setTopEndBtText(text: CharSequence?) = apply { mDialog.bottomSheetPrimaryBinding.btTopEnd.text = text }
    }
}
