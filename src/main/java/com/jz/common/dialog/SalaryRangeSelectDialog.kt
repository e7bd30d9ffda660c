/*
 * Shows a bottom-sheet picker with two linked number wheels for choosing a salary range as a
 * (first, second) pair. Each wheel is backed by a SalaryAdapter built from a (start, end, step)
 * triple: the first wheel's triple comes from Builder.rangFirst, and onFirstSelect recomputes the
 * second wheel's triple whenever the first wheel moves. The chosen pair is kept in select, shown
 * in tvSalaryRang, reported through change and handed to confirm.
 */
package com.jz.common.dialog

import android.content.Context
import android.view.LayoutInflater
import com.bytedance.applog.tracker.Tracker
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jz.common.R
import com.jz.common.databinding.CommonDialogSalaryRangeSelectBinding
import com.jz.pickerview.wheelview.WheelAdapter
import com.jz.pickerview.wheelview.listener.OnItemSelectedListener

class SalaryRangeSelectDialog(private val builder: Builder) : BottomSheetDialog(
    builder.context, R.style.CommonDatePickerBottomSheetDialog
) {
    private val vb = CommonDialogSalaryRangeSelectBinding.inflate(
        LayoutInflater.from(context)
    )

    /**
     * Starts with a single item, 1; the first-wheel listener replaces its triple with the result
     * of onFirstSelect.
     */
    private var secondAdapter: SalaryAdapter = SalaryAdapter(Triple(1, 1, 1))

    /**
     * Defaults to (1, 1), matching the one-item default ranges.
     */
    private var select = builder.current ?: (1 to 1)

    init {
        setContentView(vb.root)
        initView()
    }

    fun initView() {
        // Cancel and complete do not dismiss; their callbacks receive the dialog so they can close
        // it themselves.
        vb.tvCancel.setOnClickListener {
            Tracker.onClick(it)
            builder.callBack?.cancel?.invoke(this@SalaryRangeSelectDialog)
        }
        vb.tvComplete.setOnClickListener {
            Tracker.onClick(it)
            builder.callBack?.confirm?.invoke(this@SalaryRangeSelectDialog, select)
        }
        vb.tvSwitch.setOnClickListener {
            Tracker.onClick(it)
            dismiss()
            builder.callBack?.switch?.invoke(this@SalaryRangeSelectDialog)
        }
        val itemSelectedListener = OnItemSelectedListener {
            val first = vb.wheelFirst.adapter.getItem(it) as Int
            select = first to select.second
            builder.callBack?.change?.invoke(select)
            // If onFirstSelect is unset or returns null, the second wheel keeps its range;
            // otherwise the adapter is reassigned so the wheel reloads, and the old second value
            // is clamped into the new range.
            builder.onFirstSelect?.invoke(first)?.let { rang ->
                secondAdapter.triple = rang
                vb.wheelSecond.adapter = secondAdapter
                vb.wheelSecond.currentItem = currentItem(secondAdapter.triple, select.second)
            }

            // Posted so it runs after this listener returns and reads the second wheel's value
            // once its new range and position are set; change then fires a second time.
            vb.tvSalaryRang.post {
                val second = vb.wheelSecond.currentItemValue as Int
                select = select.first to second
                builder.callBack?.change?.invoke(select)
                vb.tvSalaryRang.text = "${select.first}-${select.second}"
            }
        }

        vb.wheelFirst.run {
            isCyclic = false
            itemsVisibleCount = 7
            setLineSpacingMultiplier(2.8f)
            adapter = SalaryAdapter(builder.rangFirst)
            setOnItemSelectedListener(itemSelectedListener)
        }

        vb.wheelSecond.run {
            isCyclic = false
            itemsVisibleCount = 7
            setLineSpacingMultiplier(2.8f)
            adapter = secondAdapter
            setOnItemSelectedListener {
                val second = vb.wheelSecond.adapter.getItem(it) as Int
                select = select.first to second
                vb.tvSalaryRang.text = "${select.first}-${select.second}"
                builder.callBack?.change?.invoke(select)
            }
        }

        // With a preset, the first wheel is positioned and the listener is called directly, so the
        // second wheel's range and position follow from it; without one, tvSalaryRang is not
        // written until a wheel is moved.
        builder.current?.apply {
            vb.wheelFirst.currentItem = currentItem(builder.rangFirst, first)
            itemSelectedListener.onItemSelected(vb.wheelFirst.currentItem)
        }
    }

    /**
     * Clamps the value into [start, end] and divides by step: for (3000, 10000, 500), 4200 gives
     * min(7000, 1200) / 500 = 2, i.e. 4000; 2000 gives 0 and 12000 gives 14.
     */
    private fun currentItem(rang: Triple<Int, Int, Int>, data: Int): Int {
        return kotlin.math.min(
            rang.second - rang.first,
            kotlin.math.max(0, data - rang.first)
        ) / rang.third
    }

    class CallBacks {

        internal var show: (() -> Unit)? = null
        internal var hide: (() -> Unit)? = null
        internal var cancel: ((SalaryRangeSelectDialog) -> Unit)? = null
        internal var confirm: ((SalaryRangeSelectDialog, Pair<Int, Int>) -> Unit)? = null
        internal var switch: ((SalaryRangeSelectDialog) -> Unit)? = null
        internal var change: ((Pair<Int, Int>) -> Unit)? = null

        fun show(action: () -> Unit) {
            show = action
        }

        fun hide(action: () -> Unit) {
            hide = action
        }

        fun cancel(action: (SalaryRangeSelectDialog) -> Unit) {
            cancel = action
        }

        /**
         * A lambda with a receiver can be stored as a plain two-argument function, because Kotlin
         * treats both function types alike.
         */
        fun confirm(action: SalaryRangeSelectDialog.(Pair<Int, Int>) -> Unit) {
            confirm = action
        }

        fun switch(action: SalaryRangeSelectDialog.() -> Unit) {
            switch = action
        }

        fun change(action: (Pair<Int, Int>) -> Unit) {
            change = action
        }
    }

    class Builder(val context: Context) {
        var rangFirst = Triple(1, 1, 1)
        var current: Pair<Int, Int>? = null
        var onFirstSelect: ((Int) -> Triple<Int, Int, Int>?)? = null

        var callBack: CallBacks? = null

        fun setLevelFirst(
            start: Int, end: Int, step: Int = 1
        ) = apply {
            this.rangFirst = Triple(start, end, step)
        }

        fun setCurrent(firstLevel: Int, secondLevel: Int) = apply {
            current = firstLevel to secondLevel
        }

        /**
         * @param [action] 传入选中的第一级数值，返回第二级的范围 (起始, 结束, 步长)
         */
        fun setSecondLevel(
            action: (Int) -> Triple<Int, Int, Int>?
        ) = apply {
            onFirstSelect = action
        }

        fun setCallBacks(
            callBacks: CallBacks.() -> Unit
        ) = apply {
            callBack = CallBacks().apply(callBacks)
        }

        fun build() = SalaryRangeSelectDialog(this)

    }

    class SalaryAdapter(var triple: Triple<Int, Int, Int>) : WheelAdapter<Int> {
        override fun getItemsCount(): Int {
            val (start, end, step) = triple
            // Counts the values from start to end inclusive: (1000, 5000, 500) gives 4000 / 500 +
            // 1 = 9 items.
            return (end - start) / step + 1
        }

        override fun getItem(index: Int): Int {
            return triple.first + index * triple.third
        }

        override fun indexOf(o: Int?): Int {
            val max = itemsCount - 1
            // Null counts as 0, values below start map to 0, and the result is capped at the last
            // index, so 6000 in (1000, 5000, 500) gives min(8, 10) = 8.
            val index = kotlin.math.max(0, (o ?: 0) - triple.first) / triple.third
            return kotlin.math.min(max, index)
        }
    }
}
