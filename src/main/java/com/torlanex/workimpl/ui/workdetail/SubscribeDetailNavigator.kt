/*
 * Chooses where a subscribe tap leads from the subscription detail response. An id above 0 opens
 * the subscribed work list; any other id opens the subscribe page with an empty argument.
 */
package com.torlanex.workimpl.ui.workdetail

import com.torlanex.workimpl.bean.subscribe.SubscribeWorkTypeBean
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.worki.aroute.WorkARouteNavigationUtil

internal object SubscribeDetailNavigator : Function1<RespRoot<SubscribeWorkTypeBean>, Unit> {
        override fun invoke(subscribeDetail: RespRoot<SubscribeWorkTypeBean>) {
            // A failed response leads to no navigation at all.
            if (subscribeDetail.success()) {
                if (subscribeDetail.data?.id?.takeIf { it > 0 } != null) {
                    // 已订阅，跳转至 “我的订阅”
                    WorkARouteNavigationUtil.navigationSubscribeWorkList()
                } else {
                    // 未订阅，跳转至 订阅页面
                    WorkARouteNavigationUtil.navigationSubscribeWorkType("")
                }
            }
        }
    }
