/*
 * Binds each recruit label group to a row with a title, a required marker, a multi-select marker,
 * a nested grid of selectable child labels and an optional start/end picker row. convert fills in
 * default custom date or time values first and then wires the two picker texts, which open date
 * dialogs for type 15 groups and time dialogs for type 16 groups. It then builds a child
 * WorkLabelChildAdapter whose clicks are handled here, updating check states in place and
 * redrawing the child views. Picked values are written back into the matching LabelBean as
 * seconds, so the beans stay the source of truth. currentEdit tracks the child EditText that last
 * reported itself editable, which hideKeyboardAndCursor later releases.
 */
package com.torlanex.workimpl.ui.publishrecruit.adapter

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.jz.basic.tools.ThemeUtils
import com.jz.basic.tools.view.KeyboardUtils
import com.jz.common.dialog.datepicker.CommonDatePickerDialog
import com.jz.common.dialog.datepicker.CommonTimePickerDialog
import com.jz.pickerview.builder.DatePickerBuilder
import com.jz.pickerview.configure.PickerOptions
import com.jz.pickerview.wheelview.WheelView
import com.jz.scaffold.attachOnItemClickListener
import com.jz.workimpl.R
import java.util.Calendar
import java.util.Date

/**
 * 企业-招聘页面 标签Adapter
 */
class EnterpriseRecruitLabelAdapter : BaseQuickAdapter<WorkLabelsBean, BaseViewHolder>(R.layout.work_item_enterprise_recruit_labels) {

    /**
     * Set by each child adapter's onEditableListener; only one edit field is tracked across all
     * rows, and the newest report wins.
     */
    private var currentEdit: EditText? = null
    private var sourceList: List<WorkLabelsBean> = ArrayList()

    /**
     * Keeps the list reference and hands the same list to the adapter as its data.
     */
    fun setSouredList(list: List<WorkLabelsBean>) {
        sourceList = list
        setNewData(list)
    }

    /**
     * 清空键盘和光标
     */
    fun hideKeyboardAndCursor() {
        // Focus is cleared before the keyboard is hidden, and the reference is dropped afterwards
        // so a later call does nothing.
        currentEdit?.clearFocus()
        currentEdit?.let {
            KeyboardUtils.hideKeyboard(it)
        }
        currentEdit = null
    }

    override fun convert(helper: BaseViewHolder, item: WorkLabelsBean) {
        helper.getView<TextView>(R.id.tv_label_title).text = item.name
        helper.getView<TextView>(R.id.tv_require).visibility = if (item.must_optional == 1) View.VISIBLE else View.GONE
        helper.getView<View>(R.id.tv_label_multi).visibility = if (item.is_multi == 1) View.VISIBLE else View.GONE

        // Rows are recycled, so the picker row is hidden on every bind; showCustomLabel is the
        // only place that shows it again.
        helper.getView<View>(R.id.ll_time_picker).visibility = View.GONE

        val startDateTv = helper.getView<TextView>(R.id.tv_start)
        val endDateTv = helper.getView<TextView>(R.id.tv_end)

        // Mutates the bean before any picker opens, so the end-date dialog and showCustomLabel can
        // read non-zero start and end values.
        setDefaultWorkDateAndWorkTime(item)

        //开始时间 or 上班时间
        startDateTv?.setOnClickListener {
            // Start-date range runs from now to three years ahead; the chosen millisecond value is
            // stored as seconds in the first custom-date bean.
            if (item.type == 15){
                val endDate = Calendar.getInstance().apply {
                    add(Calendar.YEAR, 3)
                }
                CommonDatePickerDialog(mContext).apply {
                    setTitle("开始日期")
                    hideTvPickDate()
                    setPickerViewMarginTop(25)
                    setOnCompleteDismiss(true)
                    val startDate = Calendar.getInstance()
                    setPickerOptions(getDatePickerOption(startDate,endDate))
                }.addOnCompleteListener { timeMillis ->
                    val workDate = item.list.firstOrNull { it.isWorkDateCustom() }
                    workDate?.startWorkDateOrTime = timeMillis / 1000
                    startDateTv.text = workDate?.getShowWorkDate(true)
                }.onShowNow(0L)
            } else if (item.type == 16){
                // The start time only offers the same-day option and opens at 9:00; the text
                // changes only when generateWorkTime reports success.
                CommonTimePickerDialog(mContext).apply {
                    setTitle("上班时间")
                    setTextList(listOf("当日"))
                    setDefaultHour(9)
                    setDefaultMinute(0)
                }.addOnCompleteListener { selectText, hour, minutes ->
                    item.list.firstOrNull { it.isWorkTimeCustom() }?.let { workTime ->
                        if (workTime.generateWorkTime(selectText, hour, minutes, true)) {
                            startDateTv.text = workTime.getShowWorkTime(true)
                        }
                    }
                }.onShowNow()
            }
        }

        //结束时间 or 下班时间
        endDateTv?.setOnClickListener {
            // The end-date range is based on the stored start seconds, or on now if there is none:
            // with a start on day D, the choices run from D+1 to D plus three months.
            if (item.type == 15){
                val startDate = Calendar.getInstance()
                val endDate = Calendar.getInstance()
                val startWorkDate = item.list.firstOrNull { it.isWorkDateCustom() }?.startWorkDateOrTime
                if (startWorkDate != null) {
                    // Stored values are seconds, so they are multiplied by 1000 to get the
                    // milliseconds that Date expects.
                    startDate.setTime(Date(startWorkDate * (1000L)))
                    endDate.setTime(Date(startWorkDate * (1000L)))
                } else {
                    startDate.setTime(Date())
                    endDate.setTime(Date())
                }

                // Adding one day makes the earliest end date the day after the start, never the
                // start day itself.
                startDate.add(Calendar.DAY_OF_MONTH, 1)
                endDate.add(Calendar.MONTH, 3)

                CommonDatePickerDialog(mContext).apply {
                    setTitle("结束日期")
                    hideTvPickDate()
                    setPickerViewMarginTop(25)
                    setOnCompleteDismiss(true)
                    setPickerOptions(getDatePickerOption(startDate,endDate))
                }.addOnCompleteListener { timeMillis ->
                    val workDate = item.list.firstOrNull { it.isWorkDateCustom() }
                    workDate?.endWorkDateOrTime = timeMillis / 1000
                    endDateTv.text = workDate?.getShowWorkDate(false)
                }.onShowNow(0L)
            } else if (item.type == 16){
                // The end time offers the same day or the next day and opens at 18:00; the success
                // flag stops a rejected time from being shown.
                CommonTimePickerDialog(mContext).apply {
                    setTitle("下班时间")
                    setTextList(listOf("当日","次日"))
                    setDefaultHour(18)
                    setDefaultMinute(0)
                }.addOnCompleteListener { selectText, hour, minutes ->
                    item.list.firstOrNull { it.isWorkTimeCustom() }?.let { workTime ->
                        val isSuccess = workTime.generateWorkTime(selectText, hour, minutes, false)
                        if (isSuccess){
                            endDateTv.text = workTime.getShowWorkTime(false)
                        }
                    }
                }.onShowNow()
            }
        }
        setChildRecyclerView(helper, item)
    }


    private fun setChildRecyclerView(helper: BaseViewHolder, item: WorkLabelsBean) {
        // Returns quietly if the layout has no child list, so none of the label handling below is
        // set up.
        val recyclerView = helper.getView<RecyclerView>(R.id.rv_label_tips) ?: return
        recyclerView.isNestedScrollingEnabled = false
        // A new child adapter is made on every bind over the group's own list, so check changes
        // made on click write straight into item.list.
        val childAdapter = WorkLabelChildAdapter(item.list)
        // The click handler reads the group back from this field to decide between input-box mode
        // and multi-select mode.
        childAdapter.label = item
        childAdapter.onEditableListener = {
            currentEdit = it
        }

        recyclerView.adapter = childAdapter

        //设置自定义标签入口
        childAdapter.setonCustomLabelShowListener { labelBean, isShow ->
            showCustomLabel(helper, labelBean, isShow)
        }

        //标签的点击事件
        recyclerView.attachOnItemClickListener(intArrayOf(R.id.label_tv)) { currentRvChild, childPosition, clickView ->

                val mAdapter = currentRvChild.adapter
                // The click handler looks the adapter up from the clicked RecyclerView rather than
                // capturing childAdapter, so it works on whichever row was clicked.
                if (mAdapter !is WorkLabelChildAdapter) return@attachOnItemClickListener false
                val tempAdapter = mAdapter as WorkLabelChildAdapter
                val tempLabel = tempAdapter.label
                val dataArray = tempAdapter.data
                if (tempLabel == null) return@attachOnItemClickListener false
                // Guards against a child position past the data, for example after the list
                // shrinks.
                if (childPosition >= dataArray.size) return@attachOnItemClickListener false
                val currentLabel = dataArray[childPosition]
                if (clickView.id == R.id.label_tv) {
                    // Groups with an input box act as single select: the clicked label toggles and
                    // every other label is unchecked except the edit label.
                    if (tempLabel.haveInputBox()) {   //有输入框的标签
                        dataArray.forEach bt@{ bean ->
                            if (bean.id == currentLabel.id) {
                                bean.isCheck = !bean.isCheck

                                //处理自定义标签
                                dataArray.firstOrNull { it.isEdit() }?.let { editBean ->
                                    if (bean.isCheck && currentLabel.name == "面议"){
                                        editBean.name = currentLabel.input_box_tip
                                        editBean.isCheck = true
                                    } else{
                                        editBean.isCheck = false
                                        editBean.name = ""
                                    }
                                }
                            } else if (!bean.isEdit()) {
                                bean.isCheck = false
                            }
                        }
                    } else {  //无输入框的标签

                        // Without an input box, clicking toggles the label, and other labels are
                        // unchecked only when is_multi is not 1; with is_multi 1, A and B can both
                        // stay checked.
                        dataArray.forEach bt@{ bean ->
                            if (bean.id == currentLabel.id) {
                                bean.isCheck = !bean.isCheck
                            } else if (tempLabel.is_multi != 1) {
                                bean.isCheck = false
                            }
                        }
                    }

                    // Redraws each child view directly from its bean instead of notifying the
                    // adapter; this maps data index to child index through getChildAt.
                    dataArray.forEachIndexed { index, labelBean ->
                        val childItem = currentRvChild.getChildAt(index)

                        val labelItemTv = childItem?.findViewById<TextView>(R.id.label_tv)
                        val labelItemEdit = childItem?.findViewById<EditText>(R.id.label_edit)
                        val labelItemBottomTv = childItem?.findViewById<TextView>(R.id.tv_edit)

                        // A child holding both the edit field and its bottom text is drawn as an
                        // edit label; any other child is drawn as plain text.
                        if (labelItemEdit != null && labelItemBottomTv != null) {
                            tempAdapter.showEditView(labelItemBottomTv, labelItemEdit, labelBean)
                        } else {
                            labelItemTv?.let {
                                tempAdapter.showTextView(it, labelBean)
                            }
                        }
                    }

                    // Passing false only updates whether the picker row is visible for the clicked
                    // label; the start and end texts are left as they are.
                    showCustomLabel(helper, currentLabel, false)
                    true

                } else {
                    false
                }
        }


        //初始化RecyclerView
        val spanCount = if ("工作制度" == item.name) 3 else Integer.max(3, Integer.min(4, item.list.size))
        val childLayoutManager = GridLayoutManager(mContext, spanCount)
        childLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Reads the span count from the live layout manager and falls back to 1 if the
                // list is not using a grid.
                val currentSpanCount = (recyclerView.layoutManager as? GridLayoutManager)?.spanCount ?: return 1
                // Edit labels take a whole row; every other label takes one cell.
                return if (item.list.getOrNull(position)?.isEdit() == true) currentSpanCount else 1
            }
        }
        recyclerView.layoutManager = childLayoutManager
    }

    /**
     * 显示自定义标签
     */
    private fun showCustomLabel(helper: BaseViewHolder, labelBean: WorkLabelsBean.LabelBean, showLabel: Boolean) {
        val startDateTv = helper.getView<TextView>(R.id.tv_start)
        val endDateTv = helper.getView<TextView>(R.id.tv_end)

        // The picker row is shown only for a checked custom date or custom work-time label.
        val fl = labelBean.isWorkDateOrWorkTimeCustom() && labelBean.isCheck
        helper.getView<View>(R.id.ll_time_picker).visibility = if (fl) View.VISIBLE else View.GONE

        // Texts are rewritten only when asked to and when both stored values are non-zero; the
        // bean type chooses date or time formatting.
        if (showLabel && 0L != labelBean.startWorkDateOrTime && 0L != labelBean.endWorkDateOrTime){
            val startText = if (labelBean.isWorkDateCustom()) labelBean.getShowWorkDate(true) else labelBean.getShowWorkTime(true)
            startDateTv?.text = startText
            val endText = if (labelBean.isWorkDateCustom()) labelBean.getShowWorkDate(false) else labelBean.getShowWorkTime(false)
            endDateTv?.text = endText
        }
    }

    /**
     * 设置默认的 自定义时间
     */
    private fun setDefaultWorkDateAndWorkTime(item: WorkLabelsBean){
        // Fills in missing values for the custom date or work-time label in place, once per bean,
        // because values set on the first bind are no longer zero.
        if (item.isWorkDate()){
            val workDate = item.list.firstOrNull { it.isWorkDateCustom() } ?: return
            // A start date already set skips the whole branch, so the end date is defaulted only
            // while the start is still zero.
            if (workDate.startWorkDateOrTime > 0) return

            if (workDate.startWorkDateOrTime == 0L){
                // The default date range is now through one month ahead, stored as epoch seconds.
                workDate.startWorkDateOrTime = Calendar.getInstance().timeInMillis / 1000
            }

            if (workDate.endWorkDateOrTime == 0L){
                val endDate = Calendar.getInstance().apply {
                    add(Calendar.MONTH, 1)
                }
                workDate.endWorkDateOrTime = endDate.timeInMillis / 1000
            }
        } else if (item.isWorkTime()){
            val workTime = item.list.firstOrNull { it.isWorkTimeCustom() } ?: return
            if (workTime.startWorkDateOrTime == 0L){
                // Work times are stored as seconds since midnight: 9 * 3600 = 32400 for 9:00 and
                // 18 * 3600 = 64800 for 18:00.
                workTime.startWorkDateOrTime = 9 * 3600L
            }
            if (workTime.endWorkDateOrTime == 0L){
                workTime.endWorkDateOrTime =  18 * 3600L
            }
        }
    }

    /**
     * 设置日期 PickerOption
     */
    private fun getDatePickerOption(
        startDate: Calendar,
        endDate: Calendar
    ): PickerOptions {
        // Shows year, month and day wheels limited to the given range, with five visible rows, no
        // unit labels and colors taken from the current theme.
        val builder: DatePickerBuilder =
            DatePickerBuilder(mContext)
                .setType(booleanArrayOf(true, true, true))
                .setRangDate(startDate, endDate)
                .setItemVisibleCount(5)
                .setLabel("", "", "")
                .setPadding(0, 0, 0, 0)
                .setBgColor(
                    ThemeUtils.getThemeColor(
                        mContext,
                        R.attr.scaffold_theme_light_1_color
                    )
                )
                .setDividerType(WheelView.DividerType.WRAP)
                .setDividerColor(
                    ThemeUtils.getThemeColor(
                        mContext,
                        R.attr.scaffold_theme_dark_6_color
                    )
                )
                .setContentTextSize(18)
                .setTextColorCenter(
                    ThemeUtils.getThemeColor(
                        mContext,
                        R.attr.scaffold_theme_dark_2_color
                    )
                )
                .setTextColorOut(
                    ThemeUtils.getThemeColor(
                        mContext,
                        R.attr.scaffold_theme_dark_4_color
                    )
                )
                .setLineSpacingMultiplier(3f)
        return builder.build()
    }

    companion object {
        const val ITEM_TYPE_TEXT = 1
        const val ITEM_TYPE_EDIT = 2
    }
}
