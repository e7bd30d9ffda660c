/*
 * The Builder sets the selected pid, the recruitments and the listener on the dialog. applyUiAttrs
 * then builds the list in code as one TextView per recruitment inside a ScrollView. The row whose
 * pid equals the selected pid gets the primary color, and every other row gets the dark grey.
 */
package com.torlanex.messageimpl.dialog

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.util.Supplier
import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.messageimpl.R
import com.jz.worki.i.bean.IRecruitmentDetail

/**
 * The message page's filter: the user's recruitments that conversations are about (the first, pid 0,
 * "all"); picking one hands its pid and title on and closes the sheet.
 */
class MessageConversationFilterDialog(context: Context) :
    BottomSheetDialogTagged(context, R.style.ScaffoldBottomSheetDialogTransparent_DisableDrag) {

    /**
     * 0 until setSelectedPid is called, so by default the row with pid 0 is highlighted.
     */
    private var mSelectedPid = 0L
    private var mList: List<IRecruitmentDetail> = emptyList()
    private var mOnItemClickListener: ((Long, String) -> Unit)? = null

    override fun applyUiAttrs() {
        super.applyUiAttrs()
        val items = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(context, android.R.color.white))
        }
        mList.forEach { detail ->
            val pid = detail.readPid() ?: 0L
            val title = detail.readTitle()?.toString().orEmpty()
            items.addView(TextView(context).apply {
                text = title
                gravity = Gravity.CENTER_VERTICAL
                setPadding(48, 36, 48, 36)
                setTextColor(ContextCompat.getColor(context,
                    if (pid == mSelectedPid) R.color.scaffold_primary else R.color.scaffold_fg_dark_3))
                setOnClickListener {
                    mOnItemClickListener?.invoke(pid, title)
                    dismiss()
                }
            })
        }
        // The content is rebuilt from mList each time applyUiAttrs runs; data set after that call
        // only shows after the next run.
        setContentView(ScrollView(context).apply { addView(items) })
    }

    class Builder<D : MessageConversationFilterDialog>(supplier: Supplier<D>) :
        BottomSheetDialogTagged.Builder<D>(supplier) {

        fun setSelectedPid(pid: Long): Builder<D> {
            mDialog.mSelectedPid = pid
            return this
        }

        fun setFilterData(list: List<IRecruitmentDetail>): Builder<D> {
            mDialog.mList = list
            return this
        }

        fun setOnItemClickListener(listener: (pid: Long, title: String) -> Unit): Builder<D> {
            mDialog.mOnItemClickListener = listener
            return this
        }
    }
}
