/*
 * Tells the user how many free calls remain, with the count tinted in the theme's primary color,
 * and fills a container with one of two explanatory layouts. The count comes from the Builder or
 * from show(amount), which stores it and rebuilds the content before displaying.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import com.jz.basic.tools.ThemeUtils
import com.jz.scaffold.popup.dialog.CenterDialog
import com.jz.scaffold.setSpansToFirstTarget
import com.jz.scaffold.tintFirstTarget
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkContentForGiveCallDialogMoreThanZeroBinding
import com.jz.workimpl.databinding.WorkContentForGiveCallDialogZeroBinding
import com.jz.workimpl.databinding.WorkDialogGiveCallsBinding

class GiveCallsDialog(
    context: Context
) : CenterDialog(context, R.style.ScaffoldDialogCenterWithBackground) {


    private var mGiveCallAmount = 0
    private val mViewBinding by lazy {WorkDialogGiveCallsBinding.inflate(LayoutInflater.from(context))}

    init {
        setContentView(mViewBinding.root)
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()

        // For an amount of 3 the text is 剩余免费次数3次, and only the first "3" is tinted.
        mViewBinding.tvGiveCallsAmount.text = "剩余免费次数${mGiveCallAmount}次".tintFirstTarget(
            firstTarget = mGiveCallAmount.toString(),
            firstTargetStyle = ThemeUtils.getThemeColor(context, R.attr.colorPrimary)
        )
        // The container is cleared first because show(amount) calls applyUiAttrs again; without
        // this, each call would add another layout.
        mViewBinding.flContainer.removeAllViews()
        val inflater = LayoutInflater.from(context)

        // 次数为0
        if (mGiveCallAmount <= 0) {
            val zeroBinding = WorkContentForGiveCallDialogZeroBinding.inflate(
                inflater, mViewBinding.flContainer, true
            )
            // Only the first 开工豆 gets the dark color and the 1.14x size.
            zeroBinding.tvContent.text = "免费次数使用完毕后，你需使用开工豆拨打电话(1开工豆/1电话），开工豆可通过充值、邀请工友注册、积分兑换等方式获得。"
                .setSpansToFirstTarget(
                    firstTarget = "开工豆",
                    what = arrayListOf(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.scaffold_color_333333)),
                        RelativeSizeSpan(1.14F)
                    ).toTypedArray()
                )
        }
        // 次数>0
        else {
            WorkContentForGiveCallDialogMoreThanZeroBinding.inflate(
                inflater, mViewBinding.flContainer, true
            )
        }

        mViewBinding.ibClose.setOnClickListener { dispatchViewClickingToDefaultListener(it) }
        mViewBinding.btGotIt.setOnClickListener { dispatchViewClickingToDefaultListener(it) }
    }

    /**
     * Sets the count and reapplies the UI before super.show(), so a dialog reused with a new
     * amount shows fresh text.
     */
    fun show(amount: Int) {
        mGiveCallAmount = amount
        applyUiAttrs()
        super.show()
    }

    class Builder(
        context: Context
    ): CenterDialog.Builder<GiveCallsDialog>(
        { GiveCallsDialog(context) }
    ) {

        fun setGiveCallAmount(amount: Int) = apply {
            mDialog.mGiveCallAmount = amount
        }
    }
}
