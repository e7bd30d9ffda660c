/*
 * A bottom-sheet dialog that lists message settings and handles taps on each row. The Builder
 * writes the list and both callbacks into the dialog's fields, and applyUiAttrs reads them later
 * to build the adapter and the click handler. The list must therefore be set before applyUiAttrs
 * runs, because the adapter copies mList only once. Tapping the row with id 3 flips the
 * weakened-reminder switch, saves it, notifies the listener, closes the dialog and shows a toast.
 * Tapping any other row logs an analytics event chosen by position, forwards the row to the item
 * callback and closes the dialog.
 */
package com.torlanex.messageimpl.dialog

import android.content.Context
import android.view.LayoutInflater

import androidx.core.util.Supplier

import com.torlanex.messageimpl.adapter.MessageSettingAdapter
import com.torlanex.messageimpl.bean.MessageSettingBean
import com.torlanex.messageimpl.uitls.MessageWeakenConfigUtil
import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.basic.tools.view.ViewUtils
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.getPublicClickMap
import com.jz.messageimpl.R
import com.jz.messageimpl.databinding.MessageDialogMessageSettingBinding
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.switchview.SwitchView

class MessageSettingDialog(context: Context) :
    BottomSheetDialogTagged(context, R.style.ScaffoldBottomSheetDialogTransparent_DisableDrag) {

    private val mViewBinding: MessageDialogMessageSettingBinding
    /**
     * Read once in applyUiAttrs and passed to the adapter as it is, so a list set later is not
     * shown.
     */
    private var mList: List<MessageSettingBean>? = null
    /**
     * Called with the tapped bean and its position, only for rows whose id is not 3.
     */
    private var mOnItemClickListener: Function2<MessageSettingBean, Int, Unit>? = null
    /**
     * Receives the switch's new state after it has been flipped.
     */
    private var mReminderSwitchListener: Function1<Boolean, Unit>? = null

    init {
        // The binding is inflated without a parent, and its root becomes the whole content view.
        mViewBinding = MessageDialogMessageSettingBinding.inflate(LayoutInflater.from(context))
        setContentView(mViewBinding.root)
        setCanceledOnTouchOutside(true)
    }

    override fun fixedHeight(context: Context): Nothing? {
        return null
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()
        AppMarKEventUtil.initialize().showModal("/msg/box", "消息设置弹窗", "popup")
        // Enlarges the close icon's touch area by 300, in whatever unit ViewUtils uses, so the
        // small icon is easier to hit.
        ViewUtils.expendTouchArea(mViewBinding.ivClose, 300)
        mViewBinding.ivClose.setOnClickListener {
            onBtnClickMark("关闭", 3)
            dismiss()
        }

        // The saved switch state is read once here and sets the row's initial display, so the
        // switch starts out matching the stored config.
        val weakenSwitch = MessageWeakenConfigUtil.getWeakenSwitch()
        val adapter = MessageSettingAdapter()
        adapter.addNewDataList(mList)
        adapter.setDaysAgoOpened(weakenSwitch)
        mViewBinding.rvOptions.adapter = adapter
        // The id array names the row's switch child view, and the lambda receives the clicked
        // view, which is type-checked below before it is toggled.
        mViewBinding.rvOptions.attachOnItemClickListener(intArrayOf(R.id.switch_view_item), false) { _, position, view ->
            val item = adapter.getItem(position)
            // The reminder row is identified by id, while the remaining rows below are told apart
            // by position.
            if (item.getId() == 3) {
                if (view is SwitchView) {
                    // The switch is flipped by hand, so isOpened now holds the new state: an off
                    // switch becomes true, weakening is turned on and the toast reports weakening.
                    view.setOpened(!view.isOpened)
                    val openedHui = view.isOpened
                    mReminderSwitchListener?.invoke(openedHui)
                    MessageWeakenConfigUtil.updateWeakenSwitch(openedHui)
                    onWeakenedReminderBtnClickMark(adapter.getItemOrNull(position)?.title ?: "", openedHui)
                    // The dialog closes before the toast appears; the toast takes its context from
                    // the list view.
                    dismiss()
                    JgjCommonToast.instance().showShortToast(mViewBinding.rvOptions.context, "已为您${if (openedHui) "减弱" else "开启"}${MessageWeakenConfigUtil.getWeakenDay()}天前消息的提醒", 1)
                }
            } else {
                // Position 0 is taken to be the greeting row, and every other position is logged
                // as the common-phrases row (seats 2 and 1; the close button uses seat 3).
                if (position == 0)
                    onBtnClickMark("设置打招呼语", 2)
                else
                    onBtnClickMark("设置常用语", 1)
                mOnItemClickListener?.invoke(item, position)
                dismiss()
            }
            // Returns true for every click that reaches this handler.
            true
        }
    }

    /**
     * Logs the reminder row's title with seat 5 and the new switch state under is_weaken.
     */
    private fun onWeakenedReminderBtnClickMark(btnName: String, needWeaken: Boolean) {
        AppMarKEventUtil.initialize().clickButton(
            getPublicClickMap("/msg/box", btnName, "main", 5)
            .append("is_weaken", needWeaken)
        )
    }

    private fun onBtnClickMark(btnName: String, seat: Int) {
        AppMarKEventUtil.initialize().clickButton("/msg/box", btnName, seat, "main")
    }

    /**
     * Each setter writes into the base builder's mDialog through as?, so a setter does nothing
     * when mDialog is not a MessageSettingDialog.
     */
    class Builder<D : MessageSettingDialog>(supplier: Supplier<D>) :
        BottomSheetDialogTagged.Builder<D>(supplier) {

        fun addOnItemClickListener(onItemClickListener: ((MessageSettingBean, Int) -> Unit)?): Builder<D> {
            (mDialog as? MessageSettingDialog)?.mOnItemClickListener = onItemClickListener
            return this
        }

        fun addOnReminderSwitchListener(listener: (Boolean) -> Unit): Builder<D> {
            (mDialog as? MessageSettingDialog)?.mReminderSwitchListener = listener
            return this
        }

        fun setData(list: List<MessageSettingBean>): Builder<D> {
            (mDialog as? MessageSettingDialog)?.mList = list
            return this
        }
    }
}
