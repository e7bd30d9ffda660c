package com.jz.common.meerkat.event

import com.jz.meerkat.model.bean.MeerkatMap

// The click, visit and search events in the forms the pages call them. Each is one click_button /
// visit_page / search_recruit_info event through AppMarKEventUtil (user id and page added there).

private fun clickButton(page: String?, buttonName: String?, block: String?, seat: Int, extra: MeerkatMap.() -> Unit) {
    val map = getPublicClickMap(page, buttonName, block, seat).apply(extra)
    AppMarKEventUtil.initialize().generalMarkEvent("click_button", map)
}

/** A button of a page: its page, name, block ("main") and seat, the page before it and the work types chosen. */
fun markEventClickButton(
    pagePath: String,
    buttonName: String?,
    moduleName: String?,
    position: Int,
    forwardPage: String?,
    workTypeIds: List<Any?> = emptyList(),
) = clickButton(pagePath, buttonName, moduleName, position) {
    append("forward_page", forwardPage ?: "")
    if (workTypeIds.isNotEmpty()) append("work_type_ids", workTypeIds)
}

fun markEventClickButton(page: String?, clickButtonName: String?, clickPositionText: String?, buttonPosition: Int) =
    clickButton(page, clickButtonName, clickPositionText, buttonPosition) {}

fun markEventClickButton(page: String?, position: Int, elementName: String?, moduleName: String?) =
    clickButton(page, elementName, moduleName, position) {}

/** A button about one recruitment ([pid]); [pageType], [source], [extra] and [duration] only when given. */
@JvmOverloads
fun markEventClickButton(
    page: String?,
    pageType: Int,
    buttonName: String?,
    block: String?,
    seat: Int,
    source: Int = 0,
    extra: Map<String, Any?>? = null,
    duration: Long = 0L,
    pid: Any? = null,
) = clickButton(page, buttonName, block, seat) {
    if (pageType != 0) append("page_type", pageType)
    if (source != 0) append("source", source)
    if (duration != 0L) append("duration", duration)
    if (pid != null) append("info_id", pid)
    appendAll(extra)
}

/** A label of a recruitment's detail ([link] its name, [labelId]) tapped, by its publisher or a visitor. */
fun markEventClickButton(
    module: String?,
    pageName: String?,
    link: String?,
    resumeMain: Int,
    labelId: Any?,
    positionId: Any?,
    isVisitor: Boolean,
) = clickButton(pageName, link, module, resumeMain) {
    append("label_id", labelId).append("info_id", positionId).append("is_visitor", if (isVisitor) 1 else 0)
}

/** A tag ([id]) of a recruitment ([pid]) or of a worker's card tapped. */
fun markEventClickButton(
    page: String?,
    buttonName: String?,
    module: String?,
    seat: Int,
    isRecruit: Boolean,
    id: Any?,
    pid: Any?,
) = clickButton(page, buttonName, module, seat) {
    append("label_id", id).append("info_id", pid).append("is_recruit", if (isRecruit) 1 else 0)
}

/** A page shown, with the page it was opened from. */
@JvmOverloads
fun markEventVisitPage(page: String?, forward: String? = null) =
    AppMarKEventUtil.initialize().generalMarkEvent(
        "visit_page", MeerkatMap().append("page", page ?: "").append("forward_page", forward ?: "")
    )

/**
 * The recruitments a list or a search showed: their ids, the list's title, the regions and work
 * types filtered, the sort, whether it was the first load and the page; a search adds where it
 * started, its source, the keyword, whether it was corrected and the plan of the answer.
 */
@JvmOverloads
fun markEventSearchRecruitInfo(
    page: String?,
    recruitInfoIds: Any?,
    title: String?,
    regions: List<String>?,
    workTypeIds: Any?,
    sort: Any?,
    isInit: Boolean,
    index: Int,
    searchFrom: Int = 0,
    source: String? = null,
    keyword: String? = null,
    isCorrected: Boolean = false,
    plan: String? = null,
) = AppMarKEventUtil.initialize().generalMarkEvent(
    "search_recruit_info", MeerkatMap()
        .append("page", page ?: "").append("info_ids", recruitInfoIds).append("title", title ?: "")
        .append("region", regions ?: emptyList<String>()).append("work_type_ids", workTypeIds)
        .append("sort", sort).append("is_init", if (isInit) 1 else 0).append("page_index", index)
        .append("search_from", searchFrom).append("source", source ?: "").append("keyword", keyword ?: "")
        .append("is_corrected", if (isCorrected) 1 else 0).append("plan", plan ?: "")
)
