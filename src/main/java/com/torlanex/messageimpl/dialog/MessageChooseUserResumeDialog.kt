/*
 * Lets the user pick one resume attachment from a single-select list in a bottom sheet and send
 * it. The Builder stores the list, preselecting its first entry, along with the send callback;
 * applyUiAttrs later loads the list into the adapter and wires the buttons. Confirming logs a
 * confirm event, sets isConfirmed, dismisses, then hands each selected item's URL to the callback.
 * Any other dismissal logs a cancel event through the overridden dismiss.
 */
package com.torlanex.messageimpl.dialog

import android.content.Context
import android.view.LayoutInflater
import androidx.core.util.Supplier
import androidx.fragment.app.FragmentActivity
import com.torlanex.messageimpl.adapter.MessageResumeAdapter
import com.torlanex.messageimpl.bean.WorkCardUrlBean
import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.meerkat.Meerkat
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.messageimpl.R
import com.jz.messageimpl.databinding.MessageDialogChooseUserResumeBinding
import com.jz.scaffold.attachOnItemClickListener

class MessageChooseUserResumeDialog(context: Context) : BottomSheetDialogTagged(context, R.style.ScaffoldBottomSheetDialogTransparent) {

    private val mViewBinding = MessageDialogChooseUserResumeBinding.inflate(LayoutInflater.from(context))
    private var onClickViewListener: ((type: Int, fileName: String, fileUrl: String)-> Unit)? =null
    init {
        setContentView(mViewBinding.root)
    }

    /**
     * Never reassigned here, so every confirm event reports resume type 2.
     */
    private var selectType = 2
    private var mList: List<WorkCardUrlBean>? = null
    private var isConfirmed = false

    override fun fixedHeight(context: Context): Int? = null
    override fun applyUiAttrs() {
        super.applyUiAttrs()
        AppMarKEventUtil.initialize().showModal("/chat","发送简历附件弹窗")
        mViewBinding.ivClose.setOnClickListener { this@MessageChooseUserResumeDialog.dismiss() }
        mViewBinding.tvCancel.setOnClickListener { this@MessageChooseUserResumeDialog.dismiss() }
        val adapter = MessageResumeAdapter()
        adapter.addNewDataList(mList)
        mViewBinding.rvOptions.adapter = adapter
        // Tapping a row's switch leaves only that row selected, clearing every other row's flag,
        // then resubmits the same list to redraw the switches.
        mViewBinding.rvOptions.attachOnItemClickListener(intArrayOf(R.id.switch_view_item)){ _, position, _ ->
            val newDataList = adapter.data
            val count = newDataList.size
            for (i in 0 until count) {
                val bean: WorkCardUrlBean = newDataList[i]
                bean.isSelected = i == position
            }
            adapter.addNewDataList(newDataList)
            true
        }
        // dismiss() is overridden to report "取消", but not after a confirm, so a confirm logs only
        // the confirm event.
        mViewBinding.tvConfirm.setOnClickListener {
            reportSelectResume("确认",selectType)
            isConfirmed = true
            this@MessageChooseUserResumeDialog.dismiss()
            for (item in adapter.data) {
                if (item.isSelected == true) {
                    // The callback always gets type 2, a file name built from the user's display
                    // name plus a fixed suffix, and the chosen item's URL.
                    onClickViewListener?.invoke(2,"${UserManager.getShowName()}的简历.pdf",item.url)
                }
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Back presses and outside taps also end here, since cancelling a dialog dismisses it;
        // resume type 0 keeps resume_type out of the cancel event.
        if (!isConfirmed) reportSelectResume("取消",0)
    }

    private fun reportSelectResume(title: String, resumeType: Int) {
        val map = MeerkatMap()
        map.append("page","/chat")
        map.append("title",title)
        map.append("user_id",AppMarKEventUtil.stringToInteger(Meerkat.getAppInfo().userId))
        map.append("block","popup")
        if (resumeType>0)map.append("resume_type",resumeType)
        Meerkat.onEvent("click_button",map)
    }

    class Builder(supplier: Supplier<MessageChooseUserResumeDialog>) : BottomSheetDialogTagged.Builder<MessageChooseUserResumeDialog>(supplier) {
        fun setData(list: List<WorkCardUrlBean>) : Builder{
            // Preselecting index 0 means a confirm without any tap still sends the first resume;
            // an empty list leaves nothing selected, so confirm sends nothing.
            if (list.isNotEmpty())list[0].isSelected=true
            mDialog?.mList =list
            return this
        }

        fun setOnClickViewListener(onClickViewListener: ((type: Int, fileName: String, fileUrl: String)-> Unit)?) : Builder{
            mDialog.onClickViewListener = onClickViewListener
            return this
        }
    }

    companion object{
        fun showDialog(activity: FragmentActivity?, mList: List<WorkCardUrlBean>, onClickListener: ((type: Int, fileName: String, fileUrl: String)-> Unit)) {
            // A null activity shows nothing. The list is passed as a new mutable copy, but the
            // beans inside are the caller's own objects, so setData's preselection changes them.
            activity?:return

            Builder(Supplier { MessageChooseUserResumeDialog(activity) })
                .setOnClickViewListener(onClickListener)
                .setData(mList.toMutableList())
                .setCancelable(true)
                .setCancelableOnTouchOutside(true)
                .build().show()
        }
    }
}
