/*
 * Shows a checkable list of workmates, each with the work and overtime wage text from one of its
 * two templates, and tracks which rows are selected. Selection lives in each item's
 * isAccount_select flag, not in the CheckBox, so a row tap or checkAll changes the flag and then
 * reports the count to OnSelectorCheckListener. checkWorkmate and editorWorkmate build their lists
 * fresh by scanning data on each read.
 */
package com.torlanex.jlongg.account.select_workmate

import android.text.Html
import android.view.View
import android.widget.CheckBox

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.torlanex.jlongg.R
import com.torlanex.jlongg.main.util.JgjWageTemplateUtil
import com.torlanex.jlongg.tax.bean.TaxJgjAddrList

class SelectWorkmateAdapter(data: List<TaxJgjAddrList>) : BaseQuickAdapter<TaxJgjAddrList, BaseViewHolder>(R.layout.item_select_workmate_list, data) {

    /**
     * Picks the template to show: 1 uses tpl_info_first and any other value uses tpl_info_two. It
     * is only read in convert, so a change shows up after the rows are rebound.
     */
    var type = 1

    interface OnSelectorCheckListener {
        fun onCheck(size: Int)
    }

    private var onSelectorCheckListener: OnSelectorCheckListener? = null

    fun setOnSelectorCheckListener(onSelectorCheckListener: OnSelectorCheckListener) {
        this.onSelectorCheckListener = onSelectorCheckListener
    }

    /**
     * Binding reads only item state, so a recycled row cannot carry the previous item's check
     * mark.
     */
    override fun convert(helper: BaseViewHolder, item: TaxJgjAddrList) {
        helper.setChecked(R.id.cbNickname, item.isAccount_select)
        // The CheckBox updates its own check mark, so only the flag is flipped here. The count
        // sent to the listener comes from a full scan of data.
        helper.getView<CheckBox>(R.id.cbNickname).setOnClickListener {
            item.isAccount_select = !item.isAccount_select
            onSelectorCheckListener?.onCheck(checkWorkmate.size)
        }
        helper.setText(R.id.cbNickname, item.real_name)

        if (type == 1) {
            // setGone shows the view only when the second argument is true, so the work wage line
            // is hidden when the template gives null or an empty string.
            helper.setGone(R.id.tvWork, !JgjWageTemplateUtil.getSelectWorkTimeWage(item.tpl_info_first).isNullOrEmpty())
            helper.setText(R.id.tvWork, Html.fromHtml("<font color='#999999'>上班&nbsp;</font>" + JgjWageTemplateUtil.getSelectWorkTimeWage(item.tpl_info_first)))

            helper.setGone(R.id.tvOvertimeWork, !JgjWageTemplateUtil.getSelectOverTimeWage(item.tpl_info_first).isNullOrEmpty())
            helper.setText(R.id.tvOvertimeWork, Html.fromHtml("<font color='#999999'>加班&nbsp;</font>" + JgjWageTemplateUtil.getSelectOverTimeWage(item.tpl_info_first)))

            // This must follow the setGone above because it reads tvWork's visibility. The "未设置"
            // label is decided by the work wage alone, so an overtime-only template still shows an
            // empty label.
            helper.setText(R.id.tvSetting, if (helper.getView<View>(R.id.tvWork).visibility == View.VISIBLE) "" else "未设置")
        } else {
            helper.setGone(R.id.tvWork, !JgjWageTemplateUtil.getSelectWorkTimeWage(item.tpl_info_two).isNullOrEmpty())
            helper.setText(R.id.tvWork, Html.fromHtml("<font color='#999999'>上班&nbsp;</font>" + JgjWageTemplateUtil.getSelectWorkTimeWage(item.tpl_info_two)))

            helper.setGone(R.id.tvOvertimeWork, !JgjWageTemplateUtil.getSelectOverTimeWage(item.tpl_info_two).isNullOrEmpty())
            helper.setText(R.id.tvOvertimeWork, Html.fromHtml("<font color='#999999'>加班&nbsp;</font>" + JgjWageTemplateUtil.getSelectOverTimeWage(item.tpl_info_two)))

            helper.setText(R.id.tvSetting, if (helper.getView<View>(R.id.tvWork).visibility == View.VISIBLE) "" else "未设置")
        }

        // Sends tvSetting taps to the adapter's item-child click listener instead of handling them
        // here.
        helper.addOnClickListener(R.id.tvSetting)
    }

    /**
     * The listener is told the new count before the rebind: the size of data when checking, or 0
     * when unchecking.
     */
    fun checkAll(check: Boolean) {
        for (tpl in data) {
            tpl.isAccount_select = check
        }
        onSelectorCheckListener?.onCheck(checkWorkmate.size)
        notifyDataSetChanged()
    }

    /**
     * 获取选中的工友
     */
    val checkWorkmate: List<TaxJgjAddrList>
        get() {
            val resultList = ArrayList<TaxJgjAddrList>()
            for (wageTemplate in data) {
                if (wageTemplate.isAccount_select) {
                    resultList.add(wageTemplate)
                }
            }
            return resultList
        }

    /**
     * 获取修改的工友设置，并清除其修改标记
     */
    val editorWorkmate: ArrayList<TaxJgjAddrList>
        get() {
            val resultList = ArrayList<TaxJgjAddrList>()
            for (wageTemplate in data) {
                if (wageTemplate.isEditor) {
                    wageTemplate.isEditor = false
                    resultList.add(wageTemplate)
                }
            }
            return resultList
        }
}
