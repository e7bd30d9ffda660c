/*
 * Bottom sheet that lists longer day options from StickyWorkerDayMoreData. The Builder setters
 * write the current selection and a callback into the dialog's fields, and applyUiAttrs reads
 * them, so they must be set before it runs. applyUiAttrs marks the option whose dayValue matches a
 * checked selection, then builds an adapter whose tap passes that option to the callback and
 * closes the sheet. Cancel closes it without calling the callback.
 */
package com.torlanex.workimpl.ui.sticky.dialog

import android.content.Context
import android.view.LayoutInflater
import androidx.core.util.Supplier
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.ui.sticky.adapter.UrgentSelectDayBean
import com.torlanex.workimpl.ui.sticky.adapter.UrgentSelectDayMoreAdapter
import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogStickyWorkerSelectDayBinding

class StickyWorkerSelectDayDialog(context: Context) : BottomSheetDialogTagged(context, R.style.ScaffoldBottomSheetDialogTransparent) {

    /**
     * This is the seed selection, and it only marks an option when its own check flag is true.
     */
    private var selectDayBean: UrgentSelectDayBean? = null
    private var mOnSelectUrgentDayCallBack: ((UrgentSelectDayBean?) -> Unit)? = null

    /**
     * Check flags set in applyUiAttrs are written onto the beans this property returns.
     */
    private val selectMoreDayData = StickyWorkerDayMoreData.stickyWorkerDayMore
    private var moreDayAdapter: UrgentSelectDayMoreAdapter? = null

    private val mViewBinding: WorkDialogStickyWorkerSelectDayBinding =
            WorkDialogStickyWorkerSelectDayBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(mViewBinding.root)
    }


    override fun applyUiAttrs() {
        super.applyUiAttrs()
        setCanceledOnTouchOutside(true)
        // For example, a checked selection with dayValue 30 checks the option whose dayValue is
        // 30; an unchecked selection or a null one marks nothing. Flags are only set here, never
        // cleared.
        if (selectDayBean != null) for (bean in selectMoreDayData) {
            if (selectDayBean!!.dayValue == bean.dayValue
                    && selectDayBean!!.check) {
                bean.check = true
            }
        }
        moreDayAdapter = UrgentSelectDayMoreAdapter(selectMoreDayData).apply {
            // The callback gets the tapped option, never null on this path, and the sheet is
            // dismissed right after.
            onItemClickListener = {
                mOnSelectUrgentDayCallBack?.run { this(it) }
                dismiss()
            }
        }
        mViewBinding.stickyButtonRecycle.adapter = moreDayAdapter
        // Cancelling skips the callback, so the caller's list keeps its previous selection.
        mViewBinding.dialogCancel.setOnClickListener {
            Tracker.onClick(it)
            dismiss()
        }
    }


    override fun fixedHeight(context: Context): Int? {
        return null
    }

    class Builder<T>(supplier: Supplier<StickyWorkerSelectDayDialog>) : BottomSheetDialogTagged.Builder<StickyWorkerSelectDayDialog?>(supplier) {

        /**
         * Both setters cast the dialog held by the base builder and write straight into its
         * private fields.
         */
        fun setSelectData(selectDay: UrgentSelectDayBean?): Builder<T> {
            (mDialog as StickyWorkerSelectDayDialog).selectDayBean = selectDay
            return this
        }

        fun setSelectDataCallBack(selectUrgentDayCallBack: ((UrgentSelectDayBean?) -> Unit)?): Builder<T> {
            (mDialog as StickyWorkerSelectDayDialog).mOnSelectUrgentDayCallBack = selectUrgentDayCallBack
            return this
        }

    }


}
