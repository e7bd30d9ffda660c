package com.torlanex.workimpl.ui.findworkcard

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * Where the worker-card pages hand over when the card was published or the user leaves them:
 * [isBack] 1 when the user went back (the find-work hall refreshes), 0 after a plain save.
 */
interface IPublishFindWorkResultService : IProvider {
    fun publishSucceed(activity: Activity, isBack: Int)
}
