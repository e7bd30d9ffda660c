/*
 * Shows a bottom sheet asking whether to add the listed work types to the jobs the user wants to
 * find, with a primary button that hands the whole list to a caller callback. The companion
 * showDialog picks the button label, builds the dialog through the nested Builder, shows it and
 * stores the show time for the current user. The Builder setters write straight into the dialog's
 * fields, and initView reads them in onCreate, which runs during show, so they must be set before
 * show. The close icon and the left button only dismiss, and every button also sends a click event
 * with its own seat number.
 */
package com.torlanex.workimpl.ui.findwork.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import androidx.core.util.Supplier
import androidx.fragment.app.FragmentActivity
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.basic.tools.date.DateUtils
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.SpanTextHelper
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogComplementWorkTypeBinding

class DialogComplementWorkType(mActivity: FragmentActivity) : BottomSheetDialogTagged(mActivity, R.style.ScaffoldBottomSheetDialogTransparent) {
    /**
     * Inflated with the dialog's own context when the dialog is constructed, so init can set it as
     * the content view before onCreate runs.
     */
    private val binding = WorkDialogComplementWorkTypeBinding.inflate(LayoutInflater.from(context))

    private var workTypeList = emptyList<WorkTypeDto>()
    private var rightText = ""
    private var onClickRightListener: ((List<WorkTypeDto>) -> Unit)? = null

    init {
        setContentView(binding.root)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        // The sheet cannot be dragged down, so it closes only through the buttons, the close icon,
        // or cancel when the Builder allows it.
        behavior.setDraggable(false)
        binding.run {
            btnRight.text = rightText
            setTitle()
            ivClose.setOnClickListener {
                dismiss()
                clickMark("添加期望岗位_关闭",53)
            }
            btnLeft.setOnClickListener {
                dismiss()
                clickMark("暂不添加",51)
            }
            btnRight.setOnClickListener {
                dismiss()
                // Dismisses before calling back, and passes the full workTypeList. A null listener
                // just closes the sheet.
                onClickRightListener?.invoke(workTypeList)
                // The event label is whatever text the button shows at tap time, so it is one of
                // the two labels chosen in showDialog.
                clickMark(binding.btnRight.text.toString(),52)
            }
        }
        AppMarKEventUtil.initialize().showModal("/find/work","添加期望岗位")
    }

    private fun setTitle() {
        // Names are joined with "、", and a null name gives an empty segment, so [A, null, B]
        // becomes "A、、B". An empty list leaves nothing between the two fixed phrases.
        val types = workTypeList.joinToString("、") { it.workTypeName ?: "" }
        val builder = SpanTextHelper()
            .append("是否把 ")
            .append(types, ContextCompat.getColor(context, R.color.scaffold_fg_dark_2),16, true)
            .append(" 添加到想找的工作里，后续能看到更多对应招聘信息")
        binding.tvContent.text = builder.build()
    }

    private fun clickMark(text:String, seat:Int){
        AppMarKEventUtil.initialize().clickButton("/find/work", text,seat, "popup")
    }

    override fun fixedHeight(context: Context?): Int? {
        return null
    }

    class Builder(supplier: Supplier<DialogComplementWorkType>) : BottomSheetDialogTagged.Builder<DialogComplementWorkType>(supplier) {
        fun setWorkTypeList(workTypeList: List<WorkTypeDto>): Builder {
            mDialog.workTypeList = workTypeList
            return this
        }

        fun setRightText(rightText: String): Builder {
            mDialog.rightText = rightText
            return this
        }

        fun setOnClickRightListener(onClickRightListener: ((List<WorkTypeDto>) -> Unit)?): Builder {
            mDialog.onClickRightListener = onClickRightListener
            return this
        }
    }

    companion object {
        fun showDialog(
            activity: FragmentActivity?,
            workTypeList: List<WorkTypeDto>,
            mSelectedWorkTypeList: List<WorkTypeDto>,
            onClickRightListener:(List<WorkTypeDto>) -> Unit,
        ) {
            activity ?: return
            // Counts already selected plus offered types, so 3 + 3 = 6 gives "选择添加" while 2 + 3 =
            // 5 gives "一键添加".
            val rightText = if ((mSelectedWorkTypeList.size + workTypeList.size) > 5) "选择添加" else "一键添加"
            DialogComplementWorkType.Builder(Supplier { DialogComplementWorkType(activity) })
                .setWorkTypeList(workTypeList)
                .setRightText(rightText)
                .setOnClickRightListener(onClickRightListener)
                .setCancelable(true)
                .setCancelableOnTouchOutside(true)
                .build()
                .show()
            // Saved in milliseconds right after show, under a key that includes the user id, so
            // each user keeps a separate record.
            saveDialogShowTime(System.currentTimeMillis())
        }

        private fun saveDialogShowTime(millTime: Long) {
            DataStoreProxy.instance().putValue("work_complement_work_dialog_show_time" + UserManager.getUserId(), millTime)
        }

        private fun todayIsShow(): Boolean {
            val last = DataStoreProxy.instance().getValue("work_complement_work_dialog_show_time" + UserManager.getUserId(), 0L)
            // The stored milliseconds are divided by 1000 before formatting and then compared with
            // today's date string. A user with no record reads 0L.
            return (DateUtils.getYYYYMMdd(last / 1000) == DateUtils.currentYYYYMMdd)
        }
    }
}
