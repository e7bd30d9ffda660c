package com.torlanex.workimpl.ui.activity

import androidx.appcompat.app.AppCompatActivity
import com.jz.scaffold.extension.showShortToast
import com.torlanex.workimpl.bean.bean.PostJobResult
import com.torlanex.workimpl.bean.bean.PostJobSnapshot
import com.torlanex.workimpl.viewmodel.PostJobViewmodel

/**
 * Posts a recruitment for a page through its [PostJobViewmodel] (the publish page, and the detail
 * page publishing one of the user's recruitments again). The view model's refusals go to its
 * tipFlow / launchDaltaToCodeFlow, which the page collects.
 */
class PostJobDelegate<T : AppCompatActivity>(private val activity: T, private val viewModel: PostJobViewmodel) {

    /**
     * Posts [snapshot] as [action] (1 new, 2 modify, 4 a draft); with [tellResult] the page shows
     * "发布成功"/"修改成功" once the backend took it. Null when it was refused.
     */
    suspend fun postJob(action: Int, tellResult: Boolean, snapshot: PostJobSnapshot, verificationCode: String?): PostJobResult? {
        val result = viewModel.postJob(action, snapshot, verificationCode) ?: return null
        if (tellResult && result.action != 3) activity.showShortToast(if (result.action == 2) "修改成功" else "发布成功", 1)
        return result
    }
}
