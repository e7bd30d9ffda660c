/*
 * Adds an evaluate button to the base row for contacts the user made. evaluationTipPos marks one
 * row whose button uses the longer wording. evaluatingPid remembers which recruitment's button was
 * tapped last, so updateEvaluation, called once that evaluation is done, sets evaluate to 1 on
 * every record with that pid, clears the tip and redraws the list.
 */
package com.torlanex.jlongg.new_base_ui.adapter

import android.view.View
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.common.contact.util.ContactedEvaluationUtil
import com.torlanex.jlongg.R
import com.torlanex.jlongg.new_base_ui.bean.ContactRecordBean.ContactRecordDataBean

/**
 * Whom I contacted: a valid recruitment not evaluated yet offers "评价" (the contact chain's
 * after-contact evaluation); the row the page points at ([setEvaluationTipPos]) says so louder.
 * [updateEvaluation] marks the recruitment last evaluated from here as done.
 */
class ContactRecordMeAdapter(data: MutableList<ContactRecordDataBean>) : ContactRecordAdapter(data) {

    /**
     * -1 means no row carries the tip.
     */
    private var evaluationTipPos = -1
    private var evaluatingPid = 0L

    fun setEvaluationTipPos(position: Int) {
        val oldPos = evaluationTipPos
        evaluationTipPos = position
        // Redraws the old tip row only when there was one and it differs from the new row; the new
        // row is always redrawn.
        if (oldPos >= 0 && oldPos != position) notifyItemChanged(oldPos)
        notifyItemChanged(position)
    }

    fun updateEvaluation() {
        data.forEach { if (it.pid == evaluatingPid) it.evaluate = 1 }
        evaluationTipPos = -1
        notifyDataSetChanged()
    }

    override fun bindMore(view: View, item: ContactRecordDataBean, position: Int) {
        val evaluate = view.findViewById<TextView>(R.id.tv_evaluate)
        val canEvaluate = item.identity == 1 && !item.is_job_invalid() && item.is_evaluate() != 1
        evaluate.visibility = if (canEvaluate) View.VISIBLE else View.GONE
        evaluate.text = if (position == evaluationTipPos) "评价一下这次联系" else "评价"
        evaluate.setOnClickListener {
            Tracker.onClick(it)
            // Saved before the flow starts so updateEvaluation knows which records to mark.
            evaluatingPid = item.pid
            mContactHelper?.contactParams(
                ContactCategoryEnum.RECRUITMENT, ContactTypeEnum.CALL,
                ContactedEvaluationUtil.getEvaluationConfigParamsBean(item.pid, true)
            )?.process()
        }
    }
}
