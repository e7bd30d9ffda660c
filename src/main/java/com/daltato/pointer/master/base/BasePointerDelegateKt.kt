/*
 * Holds the event names that BasePointerDelegate tags with a shared mapping_id; the set is built
 * once, on first use.
 */
package com.daltato.pointer.master.base

/**
 * 需要附加 mapping_id 的事件名
 */
internal val mappingEventMap by lazy<HashSet<String>> {
    hashSetOf(
        "homeWorklistExposure",
        "enterRecruitmentDetails",
        "clickBoss",
        "clickBossButton",
        "liveListDisplay",
        "entryWorkerDetails",
        "workersPhoneCalls",
        "chat_window_create",
        "chat_other_profile_create",
    )
}
