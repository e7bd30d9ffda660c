package com.jz.common.contact.dialog

import android.content.Context
import com.jz.scaffold.popup.dialog.TextContentDialog
import com.jz.scaffold.popup.dialog.TextContentSingleFilledBtWithCloseableDialog

/**
 * 违规行为警告: the backend's warning (code 810004) that the user's conduct broke the rules; one
 * button closes it.
 */
class UserProhibitedDialog(context: Context) : TextContentSingleFilledBtWithCloseableDialog(context) {

    class Builder(build: () -> UserProhibitedDialog) : TextContentDialog.Builder<UserProhibitedDialog>(build) {
        init {
            setTitleText("违规行为警告")
            setBottomBtText("我知道了")
        }

        fun setUserProhibitedTips(tips: String?): Builder = apply { setContentText(tips) }
    }
}
