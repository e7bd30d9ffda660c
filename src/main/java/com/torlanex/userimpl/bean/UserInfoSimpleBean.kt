package com.torlanex.userimpl.bean

import com.google.gson.annotations.SerializedName

/** The user's short info (service/user/self/info-simple), only the fields asked for. */
data class UserInfoSimpleBean(
    @SerializedName("ab")
    val ab: AbGroups? = null,
    /** The interactions page's red dots (field `red_dot_interactive`). */
    @SerializedName("chat_config")
    val chatConfig: ChatConfig? = null,
    /** Free contacts a worker has each day, by kind (field `worker_free_times_per_day`). */
    @SerializedName("worker_free_times_per_day")
    val workerFreeTimesPerDay: Map<String, Int>? = null,
) {
    /** The user's A/B groups. */
    data class AbGroups(
        @SerializedName("recruit_list_group")
        val recruitListGroup: String? = null,
        @SerializedName("resume_purchase_guide_group")
        val resumePurchaseGuideGroup: String? = null,
    )

    /** Red dots of the interactions page: on (1) for the feed, and the two tabs' counts as "n,m", for a boss and a worker. */
    data class ChatConfig(
        @SerializedName("red_dot_interactive_boss")
        val redDotInteractiveBoss: Int? = null,
        @SerializedName("red_dot_interactive_boss_multi")
        val redDotInteractiveBossMulti: String? = null,
        @SerializedName("red_dot_interactive_worker")
        val redDotInteractiveWorker: Int? = null,
        @SerializedName("red_dot_interactive_worker_multi")
        val redDotInteractiveWorkerMulti: String? = null,
    )
}
