package com.torlanex.workimpl.util.worktype

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.result.ARouterActivityResultApi
import com.torlanex.workimpl.bean.bean.WorkTypeBean
import com.torlanex.workimpl.bean.bean.WorkTypeSubgraph
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.components.Level3SelectionProcessor
import com.torlanex.workimpl.components.provider.UniversalWorkTypeStructProvider
import com.torlanex.workimpl.ui.publishrecruit.activity.IPublishRecruitment
import com.torlanex.workimpl.ui.activity.WorkTypeSelectorActivity.StructProvider
import java.io.Serializable

/**
 * Opens the work type selector page (`ui.activity.WorkTypeSelectorActivity`, by its extras) for the
 * module's pages and hands back what was picked. The page answers the picked work types
 * ([ARG_SELECTED_RESULT_V2], in picking order) and the shown part of the tree with them
 * ([ARG_SELECTED_RESULT]). The page builds its tree and picks by the extras [withSelection] adds.
 * The limits and kinds the callers ask for travel as extras of their own ([ARG_MAX_COUNT] …).
 */
object WorkTypeSelectorUtils {
    private const val SELECTOR_PAGE = "com.torlanex.workimpl.ui.activity.WorkTypeSelectorActivity"

    // The page's extras (WorkTypeSelectorActivity.ARG_…).
    private const val ARG_SELECTED_RESULT = "selected_result"
    private const val ARG_SELECTED_RESULT_V2 = "arg_selected_result_v2"
    private const val ARG_BOTTOM_TIPS = "bottom_tips"
    private const val ARG_EXTRA_TASK = "extra_task"
    private const val ARG_INITIALIZE_FOCUS_ID = "initialize_focus_id"
    private const val ARG_SELECTED_INIT = "selected_init"
    private const val ARG_RENAME = "rename"
    private const val ARG_SELECTED_CAN_BE_EMPTY = "selected_can_be_empty"
    private const val ARG_EXPECTED_WORK_TYPE_TITLE = "expected_work_type_title"
    private const val ARG_RESUME_COMPETITIVE_WORK_TYPE_SUGGESTIONS = "resume_competitive_work_type_suggestions"
    private const val ARG_SEARCH_EMPTY_TIPS = "search_empty_tips"
    private const val ARG_STRUCT_PROVIDER = "arg_struct_provider"
    private const val ARG_SELECTION_PROCESS = "selection_process"

    // What the callers ask besides.
    const val ARG_MAX_COUNT = "max_count"
    const val ARG_WORK_CATEGORY = "work_category"
    const val ARG_EMPLOYMENT_TYPE = "employment_type"
    const val ARG_PAGE_TYPE = "page_type"
    const val ARG_SPECIAL_ID = "special_id"
    const val ARG_LAUNCH_FROM_TYPE = "launch_from_type"
    const val ARG_POST_JOB_ACTION = "post_job_action"

    /** The search page's answer: the picked work types. */
    const val RESULT_SELECTED_WORK_TYPE_DTO_LIST = "selectedWorkTypeDtoList"

    private const val DEFAULT_MAX_COUNT = 5

    /** A picked work type with its trade (first class) and category (second class), for pages that keep the older form. */
    class SelectedWorkType(
        val code: String?,
        val workTypeName: String?,
        val firstClassId: Long?,
        val firstClassName: String?,
        val secondClassId: Long?,
        val secondClassName: String?,
    ) : Serializable

    private fun selectorIntent(activity: Activity, selectedIds: Collection<Long?>?): Intent =
        Intent().setClassName(activity, SELECTOR_PAGE)
            .putExtra(ARG_SELECTED_INIT, selectedIds.orEmpty().filterNotNull().distinct().toLongArray())

    /**
     * The page's tree for the employment asked (work category or employment type 2: part-time,
     * else full-time) and its picking: at most the count asked; a recruitment's non-construction
     * work type stands alone.
     */
    private fun withSelection(intent: Intent): Intent {
        val employment = intent.getIntExtra(ARG_WORK_CATEGORY, intent.getIntExtra(ARG_EMPLOYMENT_TYPE, 1))
        val flag = if (employment == 2) StructProvider.EMPLOYMENT_PART_TIME else StructProvider.EMPLOYMENT_FULL_TIME
        return intent.putExtra(ARG_STRUCT_PROVIDER, UniversalWorkTypeStructProvider(true, flag))
            .putExtra(ARG_SELECTION_PROCESS, Level3SelectionProcessor(intent.hasExtra(ARG_EMPLOYMENT_TYPE), intent.getIntExtra(ARG_MAX_COUNT, DEFAULT_MAX_COUNT)))
    }

    private fun launch(activity: Activity?, fragment: Fragment?, intent: Intent, onResult: (ActivityResult) -> Unit) {
        val host = activity ?: fragment?.activity ?: return
        withSelection(intent)
        if (intent.resolveActivity(host.packageManager) == null) return
        if (fragment != null) {
            ARouterActivityResultApi.registerForActivityResult(fragment, intent) { onResult(it) }
        } else if (host is FragmentActivity) {
            ARouterActivityResultApi.registerForActivityResult(host, intent) { onResult(it) }
        }
    }

    /** The picked work types of the page's answer, in picking order. */
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    fun parseSelected(data: Intent?): List<WorkTypeDto> =
        (data?.getSerializableExtra(ARG_SELECTED_RESULT_V2) as? List<WorkTypeBean>).orEmpty().map { WorkTypeDto.create(it) }

    @Suppress("DEPRECATION")
    private fun parseSubgraph(data: Intent?): WorkTypeSubgraph? = data?.getParcelableExtra(ARG_SELECTED_RESULT)

    private fun onPicked(callback: (List<WorkTypeDto>) -> Unit): (ActivityResult) -> Unit = { result ->
        if (result.resultCode == Activity.RESULT_OK) callback(parseSelected(result.data))
    }

    /** Picks work types for an activity's filter (the first [maxCount] kept), titled [title] when given. */
    fun showWorkTypePage(activity: Activity, selected: List<WorkTypeDto>?, title: String?, callback: (List<WorkTypeDto>) -> Unit) {
        val intent = selectorIntent(activity, selected?.map { it.id })
            .putExtra(ARG_EXPECTED_WORK_TYPE_TITLE, title?.takeIf { it.isNotEmpty() })
            .putExtra(ARG_MAX_COUNT, DEFAULT_MAX_COUNT)
        launch(activity, null, intent, onPicked(callback))
    }

    /** Picks full-time work types anew (titled [title]; [canBeEmpty]: picking none is allowed; at most [maxCount]), answered with their trades and categories. */
    fun showWorkTypePage(
        activity: FragmentActivity,
        selectedIds: List<Long>,
        title: String,
        canBeEmpty: Boolean,
        maxCount: Int,
        callback: (List<SelectedWorkType>) -> Unit,
    ) {
        val intent = selectorIntent(activity, selectedIds)
            .putExtra(ARG_EXPECTED_WORK_TYPE_TITLE, title)
            .putExtra(ARG_SELECTED_CAN_BE_EMPTY, canBeEmpty)
            .putExtra(ARG_MAX_COUNT, maxCount)
        launch(activity, null, intent) { result ->
            if (result.resultCode != Activity.RESULT_OK) return@launch
            val displays = parseSubgraph(result.data)?.displays.orEmpty().associateBy { it.id }
            callback(parseSelected(result.data).map { picked ->
                val second = displays[picked.pid]?.takeIf { it.level == 2 } ?: picked.takeIf { it.level == 2 }
                val first = displays[second?.pid]
                SelectedWorkType(picked.code ?: picked.id?.toString(), picked.name, first?.id, first?.name, second?.id, second?.name)
            })
        }
    }

    /**
     * Picks work types for a list page's filter: [selectWorkTypeId] preselected, [workTypeId] (or
     * [recommendWorkTypeId]) in focus, [initialMaxCount] more than those preselected (unsaid: at
     * most [DEFAULT_MAX_COUNT] in all); [workCategoryId] 1 full-time, 2
     * part-time; the hints under the tree ([tipHintOne]) and for an empty search ([tipHintTwo]).
     */
    fun showWorkTypePage(
        fragment: Fragment,
        selectWorkTypeId: List<Long>,
        workTypeId: Long? = null,
        initialMaxCount: Int? = null,
        recommendWorkTypeId: Long? = null,
        workCategoryId: Int = 1,
        tipHintOne: String? = null,
        tipHintTwo: String? = null,
        callback: (List<WorkTypeDto>) -> Unit,
    ) {
        val activity = fragment.activity ?: return
        val intent = selectorIntent(activity, selectWorkTypeId)
            .putExtra(ARG_MAX_COUNT, initialMaxCount?.let { selectWorkTypeId.distinct().size + it } ?: DEFAULT_MAX_COUNT)
            .putExtra(ARG_WORK_CATEGORY, workCategoryId)
            .putExtra(ARG_RESUME_COMPETITIVE_WORK_TYPE_SUGGESTIONS, workCategoryId == 1)
        (workTypeId ?: recommendWorkTypeId)?.let { intent.putExtra(ARG_INITIALIZE_FOCUS_ID, it) }
        tipHintOne?.let { intent.putExtra(ARG_BOTTOM_TIPS, it) }
        tipHintTwo?.let { intent.putExtra(ARG_SEARCH_EMPTY_TIPS, it) }
        launch(null, fragment, intent, onPicked(callback))
    }

    /** Picks the work types of the worker list's filter into [selected] (replaced), [workType] 1 full-time, 2 part-time, then calls back. */
    fun selectWorkType(fragment: Fragment, selected: MutableList<WorkTypeDto>, workType: Int = 1, callback: (List<WorkTypeDto>) -> Unit) {
        val activity = fragment.activity ?: return
        val intent = selectorIntent(activity, selected.map { it.id })
            .putExtra(ARG_MAX_COUNT, DEFAULT_MAX_COUNT)
            .putExtra(ARG_WORK_CATEGORY, workType)
        launch(null, fragment, intent, onPicked { picked ->
            selected.clear()
            selected.addAll(picked)
            callback(picked)
        })
    }

    /** Picks the work types a subscription follows. */
    fun showWorkTypePageForSubscribe(activity: FragmentActivity, selectedIds: List<Long>, callback: (List<WorkTypeDto>) -> Unit) {
        val intent = selectorIntent(activity, selectedIds).putExtra(ARG_MAX_COUNT, DEFAULT_MAX_COUNT).putExtra(ARG_RENAME, "订阅工种")
        launch(activity, null, intent, onPicked(callback))
    }

    /** Picks the work types of a search; the answer carries them as [RESULT_SELECTED_WORK_TYPE_DTO_LIST]. */
    fun showWorkTypePageForSearch(activity: FragmentActivity, selectedIds: List<Long>?, focusId: Long?, isPartTime: Boolean, callback: (ActivityResult) -> Unit) {
        val intent = selectorIntent(activity, selectedIds)
            .putExtra(ARG_MAX_COUNT, DEFAULT_MAX_COUNT)
            .putExtra(ARG_SELECTED_CAN_BE_EMPTY, true)
            .putExtra(ARG_WORK_CATEGORY, if (isPartTime) 2 else 1)
        focusId?.let { intent.putExtra(ARG_INITIALIZE_FOCUS_ID, it) }
        launch(activity, null, intent) { result ->
            val data = if (result.resultCode == Activity.RESULT_OK) {
                Intent().putExtra(RESULT_SELECTED_WORK_TYPE_DTO_LIST, ArrayList(parseSelected(result.data)))
            } else result.data
            callback(ActivityResult(result.resultCode, data))
        }
    }

    /** A new user's first work types; [extraTask] (the page's follow-up task) takes over once they are picked. */
    fun newUserShowWorkTypePage(activity: FragmentActivity, selected: List<WorkTypeDto>?, extraTask: Parcelable, callback: (List<WorkTypeDto>) -> Unit) {
        val intent = selectorIntent(activity, selected?.map { it.id })
            .putExtra(ARG_MAX_COUNT, DEFAULT_MAX_COUNT)
            .putExtra(ARG_EXTRA_TASK, extraTask)
        launch(activity, null, intent, onPicked(callback))
    }

    /**
     * Picks the work types of a recruitment being published: answered as the level-2 work types
     * (picked, or the categories of picked specialties), the level-3 specialties and the tree shown
     * for them, with the employment it was picked for; the change page ([pageType] 1) takes the
     * picked work types themselves first. The publish page is told the pick too.
     */
    fun showWorkTypeSelectorPage(
        activity: FragmentActivity?,
        selected: List<WorkTypeDto>?,
        employmentType: Int,
        specialId: Int = 0,
        launchFromType: Int = 0,
        pageType: Int = 0,
        callback: (List<WorkTypeDto>, List<WorkTypeDto>, WorkTypeSubgraph) -> Unit,
    ) {
        activity ?: return
        val intent = selectorIntent(activity, selected?.map { it.id })
            .putExtra(ARG_EMPLOYMENT_TYPE, employmentType)
            .putExtra(ARG_SPECIAL_ID, specialId)
            .putExtra(ARG_LAUNCH_FROM_TYPE, launchFromType)
            .putExtra(ARG_PAGE_TYPE, pageType)
        launch(activity, null, intent) { result ->
            if (result.resultCode != Activity.RESULT_OK) return@launch
            val picked = parseSelected(result.data)
            val subgraph = parseSubgraph(result.data)
                ?: WorkTypeSubgraph(picked.map { it.id }, picked.toSet())
            val displays = subgraph.displays.associateBy { it.id }
            val level3 = picked.filter { it.level == 3 }
            val level2 = (picked.filter { it.level == 2 } + level3.mapNotNull { displays[it.pid] }).distinctBy { it.id }
            if (subgraph.choose_employment_type == 0) subgraph.choose_employment_type = employmentType
            callback(if (pageType == 1) picked else level2, level3, subgraph)
            // the publish page switches to the form of the work types picked (a company's exclusive ones: the enterprise form)
            (activity as? IPublishRecruitment)?.onWorkTypeSelected(level2, level3, subgraph)
        }
    }

    /** Opens the selector for a new recruitment through the page's own [launcher] ([employmentType] 1 full-time, 2 part-time, null not said). */
    fun launchWorkTypeSelectorForPostNewJob(activity: Activity, launcher: ActivityResultLauncher<Intent>, selectedIds: List<Long?>, employmentType: Int?) =
        launchForPostJob(activity, launcher, selectedIds, employmentType, 1)

    /** Opens the selector for changing a recruitment through the page's own [launcher]. */
    fun launchWorkTypeSelectorForPostModifyJob(activity: Activity, launcher: ActivityResultLauncher<Intent>, selectedIds: List<Long?>, employmentType: Int?) =
        launchForPostJob(activity, launcher, selectedIds, employmentType, 2)

    private fun launchForPostJob(activity: Activity, launcher: ActivityResultLauncher<Intent>, selectedIds: List<Long?>, employmentType: Int?, action: Int) {
        val intent = selectorIntent(activity, selectedIds).putExtra(ARG_POST_JOB_ACTION, action)
        employmentType?.let { intent.putExtra(ARG_EMPLOYMENT_TYPE, it) }
        withSelection(intent)
        if (intent.resolveActivity(activity.packageManager) == null) return
        launcher.launch(intent)
    }
}
