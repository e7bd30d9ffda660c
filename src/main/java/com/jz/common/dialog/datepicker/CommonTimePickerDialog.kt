package com.jz.common.dialog.datepicker

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jz.common.R
import com.jz.pickerview.wheelview.NumericWheelAdapter
import com.jz.pickerview.wheelview.WheelAdapter
import com.jz.pickerview.wheelview.WheelView

/**
 * Picks a time of day: a day word (as given, e.g. 当日/次日), the hour and the minute on wheels;
 * "完成" hands them to the listener and closes.
 */
class CommonTimePickerDialog(context: Context) : BottomSheetDialog(context, R.style.CommonDatePickerBottomSheetDialog) {
    private var title: String? = null
    private var textList: List<String> = emptyList()
    private var defaultHour = 0
    private var defaultMinute = 0
    private var onComplete: ((selectText: String, hour: Int, minutes: Int) -> Unit)? = null

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setTextList(list: List<String>) {
        textList = list
    }

    fun setDefaultHour(hour: Int) {
        defaultHour = hour
    }

    fun setDefaultMinute(minute: Int) {
        defaultMinute = minute
    }

    fun addOnCompleteListener(listener: (selectText: String, hour: Int, minutes: Int) -> Unit): CommonTimePickerDialog {
        onComplete = listener
        return this
    }

    fun onShowNow() = show()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_dialog_time_picker)
        findViewById<TextView>(R.id.tv_time_title)!!.text = title
        val day = findViewById<WheelView>(R.id.wv_time_day)!!
        val hour = findViewById<WheelView>(R.id.wv_time_hour)!!
        val minute = findViewById<WheelView>(R.id.wv_time_minute)!!
        val words = textList
        day.adapter = object : WheelAdapter<String> {
            override fun getItemsCount() = words.size
            override fun getItem(index: Int) = words[index]
            override fun indexOf(o: String) = words.indexOf(o)
        }
        hour.adapter = NumericWheelAdapter(0, 23)
        minute.adapter = NumericWheelAdapter(0, 59)
        hour.setLabel("时")
        minute.setLabel("分")
        hour.currentItem = defaultHour.coerceIn(0, 23)
        minute.currentItem = defaultMinute.coerceIn(0, 59)
        findViewById<TextView>(R.id.tv_time_cancel)!!.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_time_complete)!!.setOnClickListener {
            onComplete?.invoke(words.getOrNull(day.currentItem).orEmpty(), hour.currentItem, minute.currentItem)
            dismiss()
        }
    }
}
