package com.torlanex.userimpl.ui.permission

import android.Manifest
import android.app.Application
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

/** One permission the app asks for, and whether the user allowed it. */
data class PermissionManagementItemBean(val title: String, val description: String, val granted: Boolean)

/** The permission page's rows, from the permissions the phone still denies. */
class PermissionManagementViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    fun getPermissionManagementData(denied: List<String>): List<PermissionManagementItemBean> = listOf(
        item("相机", "用于拍摄照片、上传头像和认证资料", denied, Manifest.permission.CAMERA),
        item("存储", "用于保存和选择图片、文件", denied, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
        item("位置", "用于推荐附近的工作和工人", denied, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
        item("麦克风", "用于语音输入和发送语音消息", denied, Manifest.permission.RECORD_AUDIO),
        item("通讯录", "用于从通讯录添加工友", denied, Manifest.permission.READ_CONTACTS),
    )

    /** Allowed only when none of its [permissions] is denied. */
    private fun item(title: String, description: String, denied: List<String>, vararg permissions: String) =
        PermissionManagementItemBean(title, description, permissions.none { it in denied })
}
