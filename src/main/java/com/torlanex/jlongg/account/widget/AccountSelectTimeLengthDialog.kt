/*
 * Shows a bottom sheet grid of hour lengths from 0.5 to 24 in half-hour steps, highlights the
 * entry equal to the preset value and passes the tapped value to a listener. The caller sets the
 * preset and the listener before the view is created. onViewCreated styles the window and builds
 * the list, adapter and click handling, and onStart fixes the sheet at 500dp. The adapter reads
 * the same selectTime field each time it binds a row.
 */
package com.torlanex.jlongg.account.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.torlanex.jlongg.R
import com.torlanex.jlongg.databinding.DialogAccountSelectTimeLengthBinding
import com.jz.basic.tools.DisplayUtils
import java.math.BigDecimal

/**
 ** @Description: 选择计时时长弹出框
 */
class AccountSelectTimeLengthDialog : BottomSheetDialogFragment() {

    private var binding: DialogAccountSelectTimeLengthBinding ?= null

    private var accountSelectClickListener: AccountSelectClickListener ? = null

    /**
     * The adapter gets this same list, so click positions index straight into it.
     */
    private val listTime: MutableList<Float> = arrayListOf()

    /**
     * Compared with exact float equality against each entry, and read when the view is built and
     * when rows bind, so set it before showing; the default 0f matches no entry, so nothing is
     * highlighted or scrolled to.
     */
    private var selectTime = 0f

    fun setSelectTime(selectTime: Float) {
        this.selectTime = selectTime
    }

    fun setAccountSelectClickListener(accountSelectClickListener: AccountSelectClickListener?) {
        this.accountSelectClickListener = accountSelectClickListener
    }

    interface AccountSelectClickListener {
         fun onSelect(time: Float)
     }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View ?= DialogAccountSelectTimeLengthBinding.inflate(LayoutInflater.from(context)).also { binding = it }.root

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置样式
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }


    override fun onStart() {
        super.onStart()

        // 确保点击后完全弹出
        // BottomSheetDialog places the content inside this container. The `!!` throws if it is
        // missing, which would happen before the dialog is shown.
        val frameLayout = dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        val behavior = BottomSheetBehavior.from(frameLayout)
        // The peek height and the sheet container height are both 500dp, so the sheet opens at
        // that fixed size; the last call repeats the peek height with animation.
        val peekHight = DisplayUtils.dp2px(context, 500)
        behavior.peekHeight = peekHight
        frameLayout.layoutParams.height = peekHight
        behavior.setPeekHeight(peekHight, true)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setDimAmount(0.6f)
        dialog?.window?.attributes?.gravity = Gravity.BOTTOM
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        initView()
    }

    private fun initView() {

        // Fills listTime before the adapter receives it. Each call replaces any earlier entries
        // with a full set.
        initData()

        val accountSelectTimeLengthAdapter = AccountSelectTimeLengthAdapter(listTime)

        binding?.selectRecyclerView?.layoutManager = GridLayoutManager(context, 4)
        binding?.selectRecyclerView?.adapter  = accountSelectTimeLengthAdapter

        binding?.dialogClose?.setOnClickListener {
            dismiss()
        }

        // Passes the tapped hours to the listener, if there is one, then closes the sheet.
        accountSelectTimeLengthAdapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>?, _: View?, position: Int ->
             (accountSelectClickListener)?.onSelect(listTime[position])
             dismiss()
         }

        // Scrolls the row holding the preset to the top; GridLayoutManager extends
        // LinearLayoutManager, so the cast holds. With selectTime 2.5 the match is index 4.
        listTime.forEachIndexed{index: Int, time: Float ->
            if (time == selectTime) {
                (binding?.selectRecyclerView?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
                (binding?.selectRecyclerView?.layoutManager as LinearLayoutManager).stackFromEnd = false
            }
        }
    }

    /**
     * Half steps are exact in binary floating point, so the loop reaches 24f and yields 48 values.
     */
    private fun initData() {
       listTime.clear()
       var i = 0.5f
        while (i <= 24f) {
            listTime.add(i)
            i += 0.5f
        }
    }


    private inner class AccountSelectTimeLengthAdapter(data: List<Float> ?) :
        BaseQuickAdapter<Float, BaseViewHolder>(R.layout.item_account_select_time_length_list, data) {

        /**
         * Exactly one of the two text views gets each visibility state, depending on whether the
         * item equals selectTime; both get the same label.
         */
        override fun convert(helper: BaseViewHolder, item: Float) {
            helper.setGone(R.id.unselectedTime, selectTime != item)
            helper.setGone(R.id.selectedTime, selectTime == item)

            // Going through the float's string avoids binary noise; stripping zeros turns 2.0 into
            // "2" and leaves 1.5 as "1.5".
            val bigDecimal = BigDecimal(item.toString()).stripTrailingZeros().toPlainString()

            val text =  "$bigDecimal 小时"

            val spannableString = SpannableString(text)
            val numberSizeSpan = AbsoluteSizeSpan(18, true)
            val unitSizeSpan = AbsoluteSizeSpan(13, true)

            // For "1.5 小时" the number, characters 0 to 3, gets 18dip and the rest, space included,
            // gets 13dip.
            spannableString.setSpan(numberSizeSpan, 0, bigDecimal.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(unitSizeSpan, bigDecimal.length, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            helper.setText(R.id.unselectedTime, spannableString)
            helper.setText(R.id.selectedTime, spannableString)
        }
    }


}
