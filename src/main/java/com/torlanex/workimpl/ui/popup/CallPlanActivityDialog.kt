/*
 * Builds a centered promotional dialog for the call-more-times offer. Init inflates the layout,
 * wires the buttons and grays the whole view tree. Each of the two buttons logs a click event
 * tagged with currentPage and then closes the dialog.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.view.LayoutInflater
import com.jz.basic.tools.DisplayUtils
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.utils.GrayViewUtil
import com.jz.scaffold.popup.dialog.CenterDialog
import com.jz.workimpl.databinding.WorkDialogCallPlanActivityBinding

class CallPlanActivityDialog(context: Context, val currentPage: String) : CenterDialog(context) {

    private var mViewBinding: WorkDialogCallPlanActivityBinding

    init {
        mViewBinding = WorkDialogCallPlanActivityBinding.inflate(LayoutInflater.from(context))
        setContentView(mViewBinding.root)
        // Called only after mViewBinding is assigned, because the listeners it sets read the
        // binding.
        applyUiAttrs()
        GrayViewUtil.setGray(mViewBinding.root)
    }

    /**
     * Only the width is changed, to the full screen width; the height keeps its existing value.
     */
    override fun adjustWindowSize() {
        val window = window ?: return
        val attributes = window.attributes
        attributes.width = DisplayUtils.getScreenWidth(context)
        window.attributes = attributes
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()

        // Back presses and outside taps cannot close it, so the dialog leaves only through tvClose
        // or ivPick.
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)

        mViewBinding.tvClose.setOnClickListener {
            dismissPopup()
            // Event code 20 marks the decline button and 21 the accept button.
            AppMarKEventUtil.initialize().clickButton(currentPage, 0, "暂时不用", "popup", 20)
        }

        mViewBinding.ivPick.setOnClickListener {

            AppMarKEventUtil.initialize().clickButton(currentPage, 0, "领取福利", "popup", 21)
            // Navigation starts before the dismiss, while the dialog is still showing.
            CommonH5NavigationUtil.jumpToCallMoreTimesPage()

            dismissPopup()
        }

    }
}
