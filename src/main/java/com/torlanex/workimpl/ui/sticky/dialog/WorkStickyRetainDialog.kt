/*
 * Centered dialog asking the user to reconsider leaving. Each show reports an exposure event. The
 * close icon reports a click, dismisses the dialog and then calls the owner's listener. The
 * background area reports its own click and only dismisses. The view binding is inflated and set
 * in onCreate.
 */
package com.torlanex.workimpl.ui.sticky.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.bytedance.applog.tracker.Tracker
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.scaffold.popup.dialog.CenterDialog
import com.jz.workimpl.databinding.WorkDialogWorkStickyRetainBinding

class WorkStickyRetainDialog(context: Context, private val onCloseClickListener: OnCloseClickListener?) : CenterDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mViewBinding: WorkDialogWorkStickyRetainBinding= WorkDialogWorkStickyRetainBinding.inflate(LayoutInflater.from(context))
        setContentView(mViewBinding.root)

        // The listener runs after dismissPopup, and only when one was given, so it is the owner's
        // sole signal that the user chose to close.
        mViewBinding.ivClose.setOnClickListener { v: View? ->
            Tracker.onClick(v)
            //弹窗曝光 关闭
            AppMarKEventUtil.initialize().clickButton(MarkCompatUtil.getMarKatPage(), "关闭 ", 5, "popup")
            dismissPopup()
            if (null != onCloseClickListener) {
                onCloseClickListener.onCloseClick(this)
            }
        }
        // The listener is not called here, so the owner cannot tell this dismissal apart from no
        // action.
        mViewBinding.viewBg.setOnClickListener { v: View? ->
            Tracker.onClick(v)
            //弹窗曝光 普通按钮
            AppMarKEventUtil.initialize().clickButton(MarkCompatUtil.getMarKatPage(), "继续置顶 ", 7, "popup")
            dismissPopup()
        }
    }

    /**
     * The exposure is reported after super.show, once per call.
     */
    override fun show() {
        super.show()
        //弹窗曝光事件上报
        AppMarKEventUtil.initialize().showModal(MarkCompatUtil.getMarKatPage(), "真的不再考虑下了吗")
    }

    /**
     * Declared as a fun interface so callers can pass a lambda.
     */
    fun interface OnCloseClickListener {
        fun onCloseClick(dialog: WorkStickyRetainDialog)
    }

    /**
     * Left empty so the base class's window sizing does not run.
     */
    override fun adjustWindowSize() {}
}
