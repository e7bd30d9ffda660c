/*
 * Binds each WorkPackageListBean into a purchase row: an optional tag, the package amount as a
 * larger stroked number plus unit text, a two-decimal price, and a selected state for recommended
 * packages.
 */
package com.jz.common.dialog.buydialog

import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jz.common.R
import com.jz.scaffold.getSp
import com.jz.scaffold.size
import com.jz.scaffold.stroke
import java.util.Locale

class UserBuyWorkBeanAdapter(data: List<WorkPackageListBean>) :
    BaseQuickAdapter<WorkPackageListBean, BaseViewHolder>(
        R.layout.common_item_buy_kai_gong_dou,
        data
    ) {
    override fun convert(helper: BaseViewHolder, item: WorkPackageListBean) {
        val label = item.label
        // The tag appears, showing the label, only when the label is non-empty.
        if (label.isNullOrEmpty()) {
            helper.setGone(R.id.ivTag, false)
        } else {
            helper.setGone(R.id.ivTag, true)
            helper.setText(R.id.ivTag, item.label)
        }
        helper.setText(R.id.tv_work_bean,
            SpannedString(SpannableStringBuilder().apply {
                append("${item.package_num}".size(16.getSp()).stroke(0.6f))
                append("开工豆".stroke(0.6f))
            }))
        // A null or unparseable price shows 0.00; "12.5" shows 12.50, with the decimal separator
        // set by the default locale.
        helper.setText(
            R.id.tv_amount,
            "%.2f元".format(Locale.getDefault(), (item.price?.toDoubleOrNull() ?: 0.0))
        )
        // Selected only when is_rec() returns 1.
        helper.getView<View>(R.id.layout_wechat_code)?.let {
            it.isSelected = item.is_rec() == 1
        }

    }
}
