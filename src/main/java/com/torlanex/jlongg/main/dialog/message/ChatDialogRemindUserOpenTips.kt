/*
 * Shows a bottom-sheet dialog with close, cancel and confirm buttons that cannot be dismissed by
 * touching outside it. Only the confirm button runs the optional callback passed to showDialog,
 * and every button dismisses the dialog.
 */
package com.torlanex.jlongg.main.dialog.message

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torlanex.jlongg.R
import com.torlanex.jlongg.databinding.ChatDialogRemindUserOpenTipsBinding

class ChatDialogRemindUserOpenTips(var mContext: Context) : BottomSheetDialog(mContext,R.style.CommonBottomSheetDialog) {

    private  lateinit var mViewBinding: ChatDialogRemindUserOpenTipsBinding



    /**
     * Read only when confirm is clicked, so showDialog sets it just before show().
     */
    private var onClickRightListener : (() -> Unit)? = null

    companion object {
        /***
         * 显示两个按钮的弹窗
         */
        fun showDialog(activity: FragmentActivity?,  onClickRightListener:(() -> Unit)? = null) {
            // A null activity means no dialog is created.
            if (activity == null) return
            ChatDialogRemindUserOpenTips(activity).apply {
                this.onClickRightListener = onClickRightListener
                show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setCanceledOnTouchOutside(false)


        mViewBinding =
            ChatDialogRemindUserOpenTipsBinding
                .inflate(layoutInflater)


        setContentView(mViewBinding.root)



        mViewBinding.ivClose.setOnClickListener{
            dismiss()
        }

        mViewBinding.btnCancel.setOnClickListener{
            dismiss()
        }
        // The callback runs before the dismiss; when it is null, confirm acts like cancel.
        mViewBinding.btnCommit.setOnClickListener{
            onClickRightListener?.invoke()
            dismiss()
        }

    }

}
