/*
 * Shows the options of one label group. Each item is a plain text option or an editable value row,
 * depending on its isEdit flag. Tapping a text option toggles it: single or multiple choice
 * follows label.is_multi, but when an edit row exists the options act as exclusive units that also
 * reset or fill the edit row. The edit row shows a TextView until tapped, then either opens a
 * salary range dialog or swaps to an EditText whose input is cleaned by onTextChanged and copied
 * into item.name. All state lives in the LabelBean fields, and changes are redrawn with
 * notifyDataSetChanged.
 */
package com.torlanex.workimpl.ui.publishrecruit.adapter

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.jz.basic.tools.view.KeyboardUtils
import com.jz.common.dialog.SalaryRangeSelectDialog
import com.jz.scaffold.extension.logE
import com.jz.scaffold.extension.showShortToast
import com.jz.workimpl.R

/**
 * 标签二级适配器
 **/
class WorkLabelChildAdapter(data: List<WorkLabelsBean.LabelBean>) : BaseQuickAdapter<WorkLabelsBean.LabelBean, BaseViewHolder>(data) {

    companion object {
        const val ITEM_TYPE_TEXT = 0x01 //纯文本
        const val ITEM_TYPE_EDIT = 0x02 //文本+输入框
    }

    /**
     * The label's name fills the input hints, and its is_multi decides single or multiple choice
     * in handlerClick, which dereferences it with !!.
     */
    var label: WorkLabelsBean? = null

    /**
     * 输入框获得焦点时回调
     */
    var onEditableListener: ((editText: EditText) -> Unit)? = null
    /**
     * Called with true from showTextView for each checked custom work date or time option.
     */
    private var onCustomLabelShowListener: ((labelBean: WorkLabelsBean.LabelBean, isShow: Boolean) -> Unit)? = null

    /**
     * The type is read from the current bean, so flipping isEdit changes the row layout on the
     * next bind.
     */
    override fun getItemViewType(position: Int): Int = if (mData[position].isEdit) ITEM_TYPE_EDIT else ITEM_TYPE_TEXT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = if (viewType == ITEM_TYPE_EDIT) {
            LayoutInflater.from(parent.context).inflate(R.layout.work_item_work_label_edit, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.work_item_work_label_text, parent, false)
        }
        return BaseViewHolder(view)
    }

    override fun convert(helper: BaseViewHolder, item: WorkLabelsBean.LabelBean) {
        // The type is computed again from adapterPosition instead of using the holder's view type.
        val itemType = getItemViewType(helper.adapterPosition)
        when (itemType) {
            ITEM_TYPE_EDIT -> {
                val edit = helper.getView<EditText>(R.id.label_edit)
                val tv_edit = helper.getView<TextView>(R.id.tv_edit)
                showEditView(tv_edit, edit, item)
            }

            ITEM_TYPE_TEXT -> {
                val tv = helper.getView<TextView>(R.id.label_tv)
                showTextView(tv, item)
                // a tap picks the option (a typed label's units pick one and set its input)
                tv.setOnClickListener { if (mData.any { it.isEdit }) handlerClickEdit(item) else handlerClick(item) }
            }
        }
    }


    /**
     * Holders are recycled, so the watchers kept in each view's tag are removed before new ones
     * are added; otherwise a reused row would keep writing into an earlier item.
     */
    fun showEditView(textView: TextView, editText: EditText, item: WorkLabelsBean.LabelBean) {
        editText.hint = "请输入${label?.name ?: ""}"
        textView.hint = "请输入${label?.name ?: ""}"
        (textView.tag as? TextWatcher)?.let { textView.removeTextChangedListener(it) }
        // doAfterTextChanged returns its watcher; keeping it in the tag lets the next bind remove
        // it.
        textView.tag = textView.doAfterTextChanged {
            editText.isSelected = !it.isNullOrEmpty()
            textView.isSelected = !it.isNullOrEmpty()
        }
        textView.text = item.name
        // Each bind resets the row to display mode with the keyboard hidden.
        editText.post {
            KeyboardUtils.hideKeyboard(editText)
            editText.clearFocus()
        }
        textView.visibility = View.VISIBLE
        editText.visibility = View.GONE
        (editText.tag as? TextWatcher)?.let { editText.removeTextChangedListener(it) }
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This may call setText, which fires this watcher again with the cleaned text
                // before the copy into the TextView and item.name.
                this@WorkLabelChildAdapter.onTextChanged(s.toString(), editText)
                logE("edittext = ${editText.text}")
                textView.text = editText.text.toString()
                item.name = editText.text.toString()
            }

        }.also { editText.tag = it })
        editText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                onEditableListener?.invoke(editText)
            }
        }
        // If a checked "面议" option exists, nothing happens. If no option is checked, a toast is
        // shown. Otherwise the dialog or free editing opens.
        textView.setOnClickListener { view ->
            val unitBean = mData.firstOrNull { it.isCheck && it.name == "面议" }
            if (unitBean != null) return@setOnClickListener
            if (mData.firstOrNull { it.isCheck } == null) {
                view.context.showShortToast("请先选择单位", -2)
                return@setOnClickListener
            }
            val unitBeanS = mData.firstOrNull { it.isCheck && (it.name == "元/月" || it.name == "元/天") }
            // For example, the name "3000-3500" or an empty name with "元/月" checked opens the
            // dialog; the name "50" falls through to typing.
            if ((item.name ?: "").contains("-") || item.name.isNullOrEmpty()) {//兼容已经选择过 可能区间内包含?
                if (unitBeanS != null) {
                    showSalarySelectDialog(editText, textView, item.name ?: "", unitBeanS, item)
                    return@setOnClickListener
                }
            }
            editText.setText(item.name)
            editText.visibility = View.VISIBLE
            textView.visibility = View.GONE
            editText.requestFocus()
            editText.setSelection(editText.text.toString().length)
            KeyboardUtils.showKeyboard(editText, false)
        }
    }

    /**
     * 显示选择的标签
     */
    fun showTextView(textView: TextView, item: WorkLabelsBean.LabelBean) {
        textView.isSelected = item.isCheck
        textView.text = item.name
        if (item.isWorkDateOrWorkTimeCustom && item.isCheck) onCustomLabelShowListener?.invoke(item, true)
    }

    /**
     * 根据内容描述选择内容面值
     */
    private fun showSalarySelectDialog(editText: EditText, textView: TextView, text: String, unitBean: WorkLabelsBean.LabelBean, item: WorkLabelsBean.LabelBean) {
        // "3000-3500" splits to ["3000","3500"]; an empty text gives [""], which yields the
        // defaults; "4000" uses 4000 for both ends.
        val split = text.split("-")
        SalaryRangeSelectDialog.Builder(editText.context).apply {
            if (unitBean.name == "元/月") {
                // The first level runs from 2000 to 20000 in steps of 500; a first value of 6000
                // gives the second level Triple(6500, 6500, 500).
                setLevelFirst(2000, 20000, 500)
                setSecondLevel { first -> Triple(first + 500, first + 500, 500) }
                setCurrent(split.firstOrNull()?.toIntOrNull() ?: 6000, split.lastOrNull()?.toIntOrNull() ?: 6500)
            } else if (unitBean.name == "元/天") {
                // Daily pay uses 100 to 1000 in steps of 50, with defaults of 300 and 350.
                setLevelFirst(100, 1000, 50)
                setSecondLevel { first -> Triple(first + 50, first + 50, 50) }
                setCurrent(split.firstOrNull()?.toIntOrNull() ?: 300, split.lastOrNull()?.toIntOrNull() ?: 350)
            }
            setCallBacks {
                // The range is written straight into item.name and the TextView, so it bypasses
                // the EditText and onTextChanged.
                confirm { (low, high) ->
                    val range = "$low-$high"
                    item.name = range
                    textView.text = range
                    dismiss()
                }
                // Switching clears the field and changes the row to free typing.
                switch {
                    editText.setText("")
                    editText.post {
                        editText.visibility = View.VISIBLE
                        textView.visibility = View.GONE
                        editText.requestFocus()
                        KeyboardUtils.showKeyboard(editText, 300)
                    }
                }
            }.build().show()
        }
    }

    /**
     * Keeps typed values numeric-looking. With "元/月" or "元/天" checked, text containing "-" is left
     * alone. Otherwise "12.345" is cut to "12.34", "123456789" to "12345678", "." becomes "0." and
     * "05" becomes "0". The length filter allows 9 characters, or 11 once there is a dot.
     */
    fun onTextChanged(text: String, editText: EditText) {
        var s = text
        val isBenefitOrAllowance = !mData.firstOrNull { it.isCheck && (it.name == "元/月" || it.name == "元/天") }?.name.isNullOrEmpty()
        if (isBenefitOrAllowance && s.contains("-")) return
        if (s.contains(".")) {
            if (s.length - 1 - s.indexOf(".") > 2) {
                s = s.subSequence(0, s.indexOf(".") + 2 + 1).toString()
                editText.setText(s)
            }
        } else {
            if (text.length > 8 && text.substring(8) != ".") {
                val substring = text.substring(0, 8)
                editText.setText(substring)
            }
        }
        if (s.trim { it <= ' ' } == ".") {
            s = "0$s"
            editText.setText(s)
        }

        if (s.startsWith("0")) {
            if (s.trim { it <= ' ' }.length > 1 && s[1] != '.') {
                editText.setText(s.subSequence(0, 1))
                editText.setSelection(editText.text.toString().length)
                return
            }
        }
        if (!s.contains(".")) {
            editText.filters = arrayOf(InputFilter.LengthFilter(9))
        } else {
            editText.filters = arrayOf(InputFilter.LengthFilter(9 + 2))
        }
        editText.setSelection(editText.text.toString().length)
    }

    /**
     * 点击了标签相关事件
     */
    private fun handlerClick(item: WorkLabelsBean.LabelBean) {
        // Items are matched by id, so every item with the tapped id toggles.
        mData.forEach {
            if (it.id == item.id) {
                it.isCheck = !it.isCheck
            } else if (label!!.is_multi != 1) {//单选
                it.isCheck = false
            }
        }
        // A full refresh is needed because a single tap can clear many rows.
        notifyDataSetChanged()
    }


    /**
     * 是否可编辑
     */
    private fun handlerClickEdit(item: WorkLabelsBean.LabelBean) {
        // The tapped option toggles, other text options are cleared so only one unit stays chosen,
        // and edit rows are left to handlerEditEnable.
        mData.forEach {
            if (it.id == item.id) {
                it.isCheck = !it.isCheck
                handlerEditEnable(item, it.isCheck)
            } else if (!it.isEdit) {
                it.isCheck = false
            }
        }
        notifyDataSetChanged()
    }


    /**
     * Choosing "面议" checks the edit rows and fills them with input_box_tip; any other unit, or
     * clearing the choice, empties them so the value starts blank.
     */
    private fun handlerEditEnable(item: WorkLabelsBean.LabelBean, isSelect: Boolean) {
        mData.forEach {
            if (it.isEdit) {
                if (isSelect) {
                    if (item.name == "面议") {
                        it.name = item.input_box_tip
                        it.isCheck = true
                    } else {
                        it.isCheck = false
                        it.name = ""
                    }
                } else {
                    it.isCheck = false
                    it.name = ""
                }
            }
        }
    }

    /**
     * Returns true as soon as any item is checked, and false for an empty list.
     */
    private fun handlerChoose(): Boolean {
        for (item in mData) {
            if (item.isCheck) {
                return true
            }
        }
        return false
    }

    /**
     * Stores the callback that showTextView calls for checked custom date or time options.
     */
    fun setonCustomLabelShowListener(onCustomLabelShowListener: (labelBean: WorkLabelsBean.LabelBean, isShow: Boolean) -> Unit) {
        this.onCustomLabelShowListener = onCustomLabelShowListener
    }
}
