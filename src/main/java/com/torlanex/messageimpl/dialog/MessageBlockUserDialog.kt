/*
 * Shows a bottom-sheet prompt confirming that a user is to be blocked, with close, cancel and
 * confirm buttons. applyUiAttrs logs a modal-shown event, builds the hint text with an underlined
 * settings path and wires each button to log its click through markEvent. The confirm action
 * itself is supplied through Builder.
 */
package com.torlanex.messageimpl.dialog

import android.content.Context
import android.view.LayoutInflater
import androidx.core.util.Supplier
import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.getPublicInfoMap
import com.jz.common.utils.SpanTextHelper
import com.jz.messageimpl.R
import com.jz.messageimpl.databinding.MessageDialogBlockUserBinding

class MessageBlockUserDialog(context: Context) : BottomSheetDialogTagged(context, R.style.ScaffoldBottomSheetDialogTransparent_WhiteNavbar) {

    private val mViewBinding = MessageDialogBlockUserBinding.inflate(LayoutInflater.from(context))

    private var  mOnConfirmClickListener: (()->Unit)? =null
    init {
        setContentView(mViewBinding.root)
    }

    override fun fixedHeight(context: Context): Int? = null

    override fun applyUiAttrs() {
        super.applyUiAttrs()
        AppMarKEventUtil.initialize()
            .showModal("/chat/set","拉黑提示","popup","lhts")

        mViewBinding.tvDescThird.text = SpanTextHelper()
            .append("3、查看黑名单，请前往 ")
            .append("我的-设置-屏蔽与过滤-黑名单", underLine = true)
            .append(" 中进行查看")
            .build()
        mViewBinding.ivClose.setOnClickListener {
            markEvent(3)
            dismiss()
        }
        mViewBinding.tvCancel.setOnClickListener {
            markEvent(2)
            dismiss()
        }
        // Confirm does not dismiss the dialog; closing it after confirming is left to the
        // listener, which may be null.
        mViewBinding.tvConfirm.setOnClickListener {
            markEvent(1)
            mOnConfirmClickListener?.invoke()
        }
    }

    /**
     * Maps the seat to the logged title: 1 is confirm, 2 is cancel, and any other value, such as 3
     * from the close icon, is close. The seat is also passed on, and the map is tagged with the
     * same popup mark as the shown event.
     */
    private fun markEvent(seat: Int) {
        val infoMap = getPublicInfoMap(
            when (seat) {
                1 -> "确定"
                2 -> "我再想想"
                else -> "关闭"
            }, "/chat/set", "popup", seat
        )
        infoMap.put("popup_mark","lhts")
        AppMarKEventUtil.initialize().clickButton(infoMap)
    }

    class Builder(supplier: Supplier<MessageBlockUserDialog>) : BottomSheetDialogTagged.Builder<MessageBlockUserDialog>(supplier) {

        fun setOnConfirmClickListener(listener: () -> Unit) : Builder{
            mDialog.mOnConfirmClickListener = listener
            return this
        }
    }
}
