package com.jz.basic.tools.permissionx.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import com.jz.basic.tools.permissionx.bean.PermissionBean

/**
 * Tells the user a system service (location) is off, with the refusing text and "去开启":
 * accepting calls PermissonSuccess, refusing PermissonFail; either closes the dialog.
 */
class ContentAndTitleDialog(
    activity: Activity,
    private val permissionBean: PermissionBean?,
    private val callback: PermissonIntetcface?
) : Dialog(activity) {

    interface PermissonIntetcface {
        fun PermissonSuccess()
        fun PermissonFail()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        val (negative, positive) = fillPermissionDialog(
            permissionBean, permissionBean?.deniedPermistitle, permissionBean?.deniedPermisContent,
            permissionBean?.deniedLeftText ?: "取消", permissionBean?.grantRightText ?: "去开启"
        )
        negative.setOnClickListener {
            dismiss()
            callback?.PermissonFail()
        }
        positive.setOnClickListener {
            dismiss()
            callback?.PermissonSuccess()
        }
    }
}
