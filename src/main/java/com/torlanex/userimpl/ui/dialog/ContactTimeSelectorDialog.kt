package com.torlanex.userimpl.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.userimpl.databinding.UserDialogContactTimeSelectorBinding

/**
 * The sheet that sets when the user may be phoned: "暂不方便电话联系" (no start hour) or a period
 * from a start hour to a later end hour ("9-18"). The top bar's cancel/confirm clicks go to the
 * builder's click listener, which reads [selectedStartHour] and [selectedEnd].
 */
class ContactTimeSelectorDialog(context: Context) : BottomSheetDialogTagged(context) {

    val bottomSheetPrimaryBinding = UserDialogContactTimeSelectorBinding.inflate(LayoutInflater.from(context))

    /** Null while "暂不方便电话联系" is chosen. */
    val selectedStartHour: Int?
        get() = bottomSheetPrimaryBinding.npStart.value.takeIf { it > 0 }?.minus(1)

    /** The end hour of the period (1 to 24). */
    val selectedEnd: Int
        get() = bottomSheetPrimaryBinding.npEnd.value

    private var initialType: Int? = null
    private var initialPeriod: String? = null

    init {
        setContentView(bottomSheetPrimaryBinding.root)
        bottomSheetPrimaryBinding.npStart.apply {
            minValue = 0
            maxValue = 24
            displayedValues = arrayOf("暂不方便电话联系") + (0..23).map { "$it:00" }
            wrapSelectorWheel = false
            setOnValueChangedListener { _, _, _ -> fitEnd() }
        }
        bottomSheetPrimaryBinding.npEnd.apply {
            minValue = 1
            maxValue = 24
            displayedValues = (1..24).map { "$it:00" }.toTypedArray()
            wrapSelectorWheel = false
            setOnValueChangedListener { _, _, _ -> fitEnd() }
        }
        bottomSheetPrimaryBinding.btTopStart.setOnClickListener { mOnClickListenerForPopup?.onViewClick(this, it) }
        bottomSheetPrimaryBinding.btTopEnd.setOnClickListener { mOnClickListenerForPopup?.onViewClick(this, it) }
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()
        val period = initialPeriod?.split("-")?.mapNotNull { it.trim().toIntOrNull() }
        if (initialType == 2 && period != null && period.size == 2) {
            bottomSheetPrimaryBinding.npStart.value = (period[0] + 1).coerceIn(1, 24)
            bottomSheetPrimaryBinding.npEnd.value = period[1].coerceIn(1, 24)
        } else if (initialType == 1) {
            bottomSheetPrimaryBinding.npStart.value = 0
        }
        fitEnd()
    }

    /** The end picker is used only with a start hour, and ends after it. */
    private fun fitEnd() {
        val start = selectedStartHour
        bottomSheetPrimaryBinding.npEnd.isEnabled = start != null
        if (start != null && bottomSheetPrimaryBinding.npEnd.value <= start) {
            bottomSheetPrimaryBinding.npEnd.value = start + 1
        }
    }

    class Builder(context: Context) : BottomSheetDialogTagged.Builder<ContactTimeSelectorDialog>({ ContactTimeSelectorDialog(context) }) {

        /** [type] 1 opens on "暂不方便电话联系", 2 on [period] ("9-18"); null on the first choice. */
        fun setInitialTimePeriod(type: Int?, period: String?): Builder {
            mDialog.initialType = type
            mDialog.initialPeriod = period
            return this
        }
    }
}
