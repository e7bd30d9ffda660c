/*
 * Refreshes the user's stored bean count in the background.
 */
package com.torlanex.userimpl.utils

import com.torlanex.userimpl.repo.MineRepository
import com.jz.common.mamanger.UserManager
import io.reactivex.schedulers.Schedulers

/**
 * 同步用户鲸豆数量
 * @param callBack 回调 成功失败都会回调
 */
fun syncUserBeanNum(callBack: (() -> Unit)? = null) {
    MineRepository().queryUserInfoExtraObservable(false)
        .subscribeOn(Schedulers.io())
        .subscribe({
            // Only a successful reply updates UserManager; a missing beanCount saves 0.
            if (it.success()) {
                UserManager.saveUserBeans(it.data?.beanCount ?: 0)
            }
            // The callback runs on success, on a non-success reply and on error, on the
            // subscription's thread rather than the main thread.
            callBack?.invoke()
        }, {
            callBack?.invoke()
        })
}
