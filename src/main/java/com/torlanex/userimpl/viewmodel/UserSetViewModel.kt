package com.torlanex.userimpl.viewmodel

import android.app.Application
import android.content.Context
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModel
import com.torlanex.userimpl.bean.UserSetItemData

/**
 * The settings page's rows; [UserSetItemData.itemType] tells the page what a row opens:
 * 8 账号设置, 1 消息管理, 2 屏蔽过滤设置, 7 清除缓存 (its right text the cache size), 4 检查更新,
 * 3 联系我们, 5 用户协议, 6 隐私协议.
 */
class UserSetViewModel(application: Application) : EasyAndroidViewModel(application) {

    fun getData(context: Context): MutableList<UserSetItemData> = mutableListOf(
        UserSetItemData("账号设置", true, type = 8),
        UserSetItemData("消息管理", false, type = 1),
        UserSetItemData("屏蔽过滤设置", true, type = 2),
        UserSetItemData("清除缓存", false, type = 7),
        UserSetItemData("检查更新", true, versionName(context), type = 4),
        UserSetItemData("联系我们", false, type = 3),
        UserSetItemData("用户协议", false, type = 5),
        UserSetItemData("隐私协议", true, type = 6),
    )

    private fun versionName(context: Context): String = try {
        "v" + (context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "")
    } catch (e: Exception) {
        ""
    }
}
