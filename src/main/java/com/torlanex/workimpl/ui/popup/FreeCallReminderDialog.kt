/*
 * Shows a centered free-call reminder that ignores the back key and outside taps. The close icon
 * and the commit button both pass their click to dispatchViewClickingToDefaultListener, which
 * leaves the outcome to the listener the caller registered.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.view.LayoutInflater
import com.jz.scaffold.popup.dialog.CenterDialog
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogFreeCallReminderBinding

class FreeCallReminderDialog (
    context: Context
) : CenterDialog(
    context,
    R.style.ScaffoldDialogCenterWithBackground
) {



    private val mViewBinding by lazy {
        WorkDialogFreeCallReminderBinding.inflate(LayoutInflater.from(context))
    }

    init {
        setContentView(mViewBinding.root)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()

        mViewBinding.ivClose.setOnClickListener {
            dispatchViewClickingToDefaultListener(it)
        }
        mViewBinding.tvCommit.setOnClickListener {
            dispatchViewClickingToDefaultListener(it)
        }
    }

    class Builder(
        context: Context
    ) : CenterDialog.Builder<FreeCallReminderDialog>(
        { FreeCallReminderDialog(context) }
    )
}
