package com.torlanex.jlongg.main.util

import android.app.Activity
import com.jz.bookkeepingimpl.repo.BookRepo
import com.jz.common.share.UMShareH5Helper
import com.jz.scaffold.popup.toast.JgjCommonToast
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Shares a scene's message (its "share column") to a WeChat friend: the backend makes the
 * message for the scene and its params (`service/util/share-info`), WeChat sends it.
 */
class ShareUtil private constructor() {
    fun share(activity: Activity, scene: String, params: Map<String, String?>) {
        BookRepo().getShareInfo(scene, params.filterValues { it != null }.mapValues { it.value!! })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ root ->
                if (root.success() && root.data != null) {
                    UMShareH5Helper().with(activity).share(root.data.toString(), 0) {}
                } else {
                    JgjCommonToast.instance().showShortToast(activity, root.msg ?: "分享失败", -2)
                }
            }, { JgjCommonToast.instance().showShortToast(activity, "分享失败", -2) })
    }

    companion object {
        private val instance = ShareUtil()

        @JvmStatic
        fun getInstance(): ShareUtil = instance
    }
}
