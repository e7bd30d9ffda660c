package com.torlanex.workimpl.ui.findwork.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * The notice the list's help entry opens (its kind from the entry): new recruitments of the user's
 * work types can reach the user by a call; the user takes note and closes it.
 */
class MainNoticeCallDialog : DialogFragment() {

    companion object {
        private const val KEY_TYPE = "notice_type"

        fun getInstance(type: Int) = MainNoticeCallDialog().apply { arguments = bundleOf(KEY_TYPE to type) }
    }

    fun show(activity: FragmentActivity?) {
        activity ?: return
        if (activity.isFinishing || activity.supportFragmentManager.isStateSaved) return
        show(activity.supportFragmentManager, javaClass.name)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle("招工来电提醒")
            .setMessage(
                if (arguments?.getInt(KEY_TYPE) == 2) "有合适的新招工时，平台会电话通知您，请留意来电"
                else "开启后，您关注的工种有新招工时会电话通知您"
            )
            .setPositiveButton("知道了", null)
            .create()
}
