package com.jz.basic.tools.permissionx.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import com.jz.basic.tools.permissionx.bean.PermissionBean
import com.permissionx.guolindev.dialog.RationaleDialog

/**
 * The reason dialog shown before the system's permission prompt: the permission's title, why the
 * app asks, and "取消" / "去开启" (PermissionX wires both buttons).
 */
class GrantedPermissionXDialog(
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
            permissionBean, permissionBean?.openPermContent, permissionBean?.grantedPermContent,
            "取消", permissionBean?.grantRightText ?: "去开启"
        )
        negative = n
        positive = p
    }

    override fun getPositiveButton(): View = positive

    override fun getNegativeButton(): View = negative

    override fun getPermissionsToRequest(): List<String> = permissionList
}
