/*
 * A bottom sheet for picking several licenses from a two-column grid; Builder supplies the
 * options, the IDs to preselect, and a confirm listener, all copied into fields before the first
 * show. onCreate fills the adapter, which then owns the selection state; each tap on an item flips
 * its id in that state. Confirm does not dismiss the sheet itself: it hands the sheet to the
 * listener, which reads the current choice through getSelected(). The sheet cannot be cancelled
 * from outside, and on every start it measures its content to set the peek height.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torlanex.workimpl.bean.dto.resp.WorkTypeTagValueDto
import com.torlanex.workimpl.ui.adapter.LicensesSelectorAdapter
import com.jz.basic.recyclerview.decoration.SimpleSpaceDecoration
import com.jz.scaffold.R
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.dp
import com.jz.scaffold.popup.lisetner.OnEnvironmentClickListener
import com.jz.workimpl.databinding.WorkBottomSheetLicensesSelectorBinding

/**
 * 证书多选底部弹窗
 */
class LicensesSelectorBottomSheet(context: Context) : BottomSheetDialog(
    context, R.style.ScaffoldBottomSheetDialogWithBackground_DisableDrag_NotFloat
) {
    private val _viewbinding by lazy {
        WorkBottomSheetLicensesSelectorBinding.inflate(layoutInflater)
    }

    /**
     * Read only once in initializeUi; later changes would not reach the adapter.
     */
    private var _licensesOptions: List<WorkTypeTagValueDto> = listOf()
    /**
     * IDs of options that should start out selected; matched against each option's id by the
     * adapter.
     */
    private var _initialSelected: Set<Long> = setOf() // VALUE_IDS
    private var _onConfirmClickListener: OnEnvironmentClickListener<LicensesSelectorBottomSheet>? =
        null

    /**
     * Created eagerly and kept for the dialog's lifetime, so selections persist if the same sheet
     * is dismissed and shown again.
     */
    private val _adapter = LicensesSelectorAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(_viewbinding.root)

        initializeUi()
        setViewListener()
    }

    /**
     * Runs on every show, so the peek height follows the current content.
     */
    override fun onStart() {
        super.onStart()

        /**
         * 手动测量出View的高度,然后设置PeekHeight
         */
        _viewbinding.root.apply {
            // Width is forced to the screen width and height is capped at the screen height; for
            // example, content needing 600px on a 2000px-tall screen gives a peek height of 600,
            // while taller content is limited to at most 2000.
            measure(
                View.MeasureSpec.makeMeasureSpec(
                    context.resources.displayMetrics.widthPixels, View.MeasureSpec.EXACTLY
                ), View.MeasureSpec.makeMeasureSpec(
                    context.resources.displayMetrics.heightPixels, View.MeasureSpec.AT_MOST
                )
            )
            // The second argument animates the change to the new peek height.
            behavior.setPeekHeight(measuredHeight, true)
        }
    }

    private fun initializeUi() {
        _viewbinding.rvLicenses.layoutManager = GridLayoutManager(context, 2)
        _viewbinding.rvLicenses.addItemDecoration(SimpleSpaceDecoration(12.dp))
        _viewbinding.rvLicenses.adapter = _adapter

        // Options and initial selection both go to the same adapter, which uses the IDs to mark
        // matching items.
        _adapter.submitList(_licensesOptions)
        _adapter.submitSelected(_initialSelected)
    }

    private fun setViewListener() {
        _viewbinding.ibClose.setOnClickListener {
            dismiss()
        }
        _viewbinding.rvLicenses.attachOnItemClickListener { _, position, _ ->
            _adapter.currentList.getOrNull(position)?.id?.let {
                _adapter.flip(it)
            }
            true
        }
        _viewbinding.btConfirm.setOnClickListener {
            // The sheet stays open after confirm; the listener has to call dismiss() if it should
            // close.
            _onConfirmClickListener?.onSourceViewClick(this, it)
        }
    }

    /**
     * Returns the adapter's current selection, including flips made since the sheet opened.
     */
    fun getSelected(): List<WorkTypeTagValueDto> {
        return _adapter.getSelected()
    }

    class Builder(private val context: Context) {
        private var licensesOptions: List<WorkTypeTagValueDto> = listOf()
        private var initialSelected: Set<Long> = setOf() // VALUE_IDS
        private var onConfirmClickListener: OnEnvironmentClickListener<LicensesSelectorBottomSheet>? =
            null

        fun setLicensesOptions(licensesOptions: List<WorkTypeTagValueDto>): Builder {
            this.licensesOptions = licensesOptions

            return this
        }

        /**
         * VALUE_IDS
         */
        fun setInitialSelected(initialSelected: Collection<Long>): Builder {
            // Converting to a set drops duplicate IDs, so passing [3, 3, 5] keeps {3, 5}.
            this.initialSelected = initialSelected.toSet()

            return this
        }

        public fun setOnConfirmClickListener(onConfirmClickListener: OnEnvironmentClickListener<LicensesSelectorBottomSheet>): Builder {
            this.onConfirmClickListener = onConfirmClickListener

            return this
        }

        fun build(): LicensesSelectorBottomSheet {
            return LicensesSelectorBottomSheet(context).apply {
                // toList() takes a copy, so later changes to the caller's list do not affect the
                // sheet.
                this._licensesOptions = this@Builder.licensesOptions.toList()
                this._initialSelected = this@Builder.initialSelected
                this._onConfirmClickListener = this@Builder.onConfirmClickListener
            }
        }
    }
}
