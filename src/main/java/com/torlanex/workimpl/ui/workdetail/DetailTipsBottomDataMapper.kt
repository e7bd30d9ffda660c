/*
 * Turns a system-config response into the bottom tips list for the work detail page. It also marks
 * the subscription-list entry when the user already has a subscription. It blocks the calling
 * thread until the subscription detail request emits.
 */
package com.torlanex.workimpl.ui.workdetail

import com.torlanex.workimpl.repo.SubscribeRepository
import com.jz.basic.json.JsonProxy
import com.jz.common.bean.JobTrickBean
import com.jz.common.keel.model.dto.setupconfig.RawSystemConfig
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.keel.bean.RespRoot

internal object DetailTipsBottomDataMapper : Function1<RespRoot<RawSystemConfig>, List<JobTrickBean>?> {
    override fun invoke(systemConfig: RespRoot<RawSystemConfig>): List<JobTrickBean>? {
        val list = if (systemConfig.success()) {
            // The JSON text is parsed only when it is non-empty and the config status is 1.
            // Otherwise list stays null.
            systemConfig.data.configs?.job_detail_tips_bottom?.sys_value?.takeIf { it.isNotEmpty() && systemConfig.data.configs?.job_detail_tips_bottom?.status == 1 }
                ?.run {  // 兼容请求成功，但数据为空，不显示 “职友共同话题”
                    JsonProxy.instance().jsonToList(
                        this,
                        JobTrickBean::class.java
                    )
                }
        } else null
        // 已订阅时标记跳转到订阅列表的条目
        val respRoot = SubscribeRepository.subscribeDetail.subscribeIo().blockingFirst()
        // Only an id above 0 counts as subscribed. In that case the first entry whose android_url
        // is "/subscribe/job/list" gets status = true. Nothing changes if list is null or has no
        // such entry.
        respRoot.data?.takeIf { i -> i.id > 0 }
            ?.run { list?.firstOrNull { j -> j.jump_config?.android_url == "/subscribe/job/list" } }
            ?.status = true
        return list
    }
}
