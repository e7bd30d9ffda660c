/*
 * Bottom sheet that explains the topping feature. Three text tabs swap a detail image and a close
 * button dismisses it. Creating the dialog logs a modal-shown event whose label depends on isNew.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.view.LayoutInflater
import com.jz.basic.popup.dialog.bottomsheet.BottomSheetDialogTagged
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogToppingInstructionsBinding

class ToppingInstructionsDialog(context: Context, isNew: Boolean = false): BottomSheetDialogTagged(context, R.style.CommonDatePickerBottomSheetDialog) {

    /**
     * Declared before the init block, so the binding already exists when init sets it as the
     * content view.
     */
    private val vb = WorkDialogToppingInstructionsBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(vb.root)
        applyUiAttrs()
        // Fires on construction, not on show, so a dialog that is built but never shown still logs
        // the event.
        AppMarKEventUtil.initialize()
            .showModal(
                MarkCompatUtil.getMarKatPage(),
                if (isNew)
                    "新用户置顶招工使用说明"
                else "置顶招工使用说明"
            )
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()
        // Each tab replaces the same detail image, so the last tab tapped decides what is shown.
        vb.tvMsg.setOnClickListener {
            vb.ivDetail.setImageResource(R.drawable.work_img_topping_message_detail)
        }

        vb.tvStyle.setOnClickListener {
            vb.ivDetail.setImageResource(R.drawable.work_img_topping_style_detail)
        }

        vb.tvExposure.setOnClickListener {
            vb.ivDetail.setImageResource(R.drawable.work_img_topping_exposure_detail)
        }

        vb.ibClose.setOnClickListener {
            dismiss()
        }
    }

}
