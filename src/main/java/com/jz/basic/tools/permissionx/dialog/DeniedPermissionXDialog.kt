package com.jz.basic.tools.permissionx.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import com.jz.basic.tools.permissionx.bean.PermissionBean
import com.permissionx.guolindev.dialog.RationaleDialog

/**
 * Shown after the user refused for good: says the service is off and how to turn it on, with
 * the refusing text and "去设置" (which PermissionX turns into opening the app's settings).
 */
class DeniedPermissionXDialog(
    context: Context,
    private val permissionBean: PermissionBean?,
    vararg permissions: String
) : RationaleDialog(context) {

    private val permissionList = permissions.toList()
    private lateinit var negative: View
    private lateinit var positive: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val (n, p) = fillPermissionDialog(
            permissionBean, permissionBean?.deniedPermistitle, permissionBean?.deniedPermisContent,
            permissionBean?.deniedLeftText ?: "取消", "去设置"
        )
        negative = n
        positive = p
    }

    override fun getPositiveButton(): View = positive

    override fun getNegativeButton(): View = negative

    override fun getPermissionsToRequest(): List<String> = permissionList
}
