package com.torlanex.workimpl.ui.findwork.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.alibaba.android.arouter.launcher.ARouter
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.basic.tools.DisplayUtils
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.widget.PublicityWatermarkView
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.extension.navigation
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.databinding.WorkRecycleItemWorkListBinding
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.workdetail.WorkDetailProject
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.repo.WorkTypeService

/**
 * The recruitment lists' base adapter (find work, part-time, search, the user's browsed and
 * collected recruitments, the pushed recruitment): a row per recruitment (layout_type 0) with its
 * title, description, tags, place, publisher and publishing time; the other layout types are the
 * subclasses' own cells. A tap on a row opens the recruitment's detail (after the page's own
 * listener, which may take the click); each recruitment's exposure is reported once while marking
 * is on. [fromSource]: 1 find work, 2 part-time, 0 the other lists.
 */
open class BaseWorkListAdapter(
    val mActivity: FragmentActivity,
    val fromSource: Int = 0,
    val mFragment: Fragment? = null,
    val workTypeTab: WorkTypeDto? = null,
    mSelectedWorkTypeList: List<WorkTypeDto> = listOf(),
) : CommonViewBindingAdapter<WorkListEntity, ViewBinding>() {

    constructor(
        mActivity: FragmentActivity,
        fromSource: Int,
        mFragment: Fragment?,
        tabDto: WorkTypeDto?,
        mSelectTypeDtoList: List<WorkTypeDto>,
        isOnlyQuickApply: Boolean,
    ) : this(mActivity, fromSource, mFragment, tabDto, mSelectTypeDtoList) {
        this.isOnlyQuickApply = isOnlyQuickApply
    }

    /** Rows offer only the quick apply (part-time list). */
    var isOnlyQuickApply: Boolean = false
        private set

    private val selectedWorkTypeList: List<WorkTypeDto> = mSelectedWorkTypeList.toList()
    private var mSortType = 0
    private var mWorkTypeId: String? = null
    private var enableMark = true
    private val markedPids = HashSet<Long>()
    private var onItemClickCallBack: ((WorkListEntity) -> Unit)? = null
    private var waterTips: (() -> Unit)? = null
    private var resultCallBack: ((ActivityResult) -> Unit)? = null

    /** The data position of the row clicked last, -1 before any click. */
    var clickItemPosition = -1
        private set

    /** The list's sort (SortFilterRepo codes) the rows are shown for. */
    @get:JvmName("sortTypeValue")
    @set:JvmName("assignSortType")
    var sortType: Int
        get() = mSortType
        set(value) { mSortType = value }

    private var tabPrecinctType: Int? = null

    private val workTypeService by lazy(LazyThreadSafetyMode.NONE) { WorkTypeService(mActivity) }

    fun setSortType(sortType: Int) {
        mSortType = sortType
    }

    fun setWorkTypeId(workTypeId: String?) {
        mWorkTypeId = workTypeId
    }

    fun getMSelectedWorkTypeList(): List<WorkTypeDto> = selectedWorkTypeList

    /** Whether the tab's work type belongs to a company zone (its precinct type is not 0). */
    fun isCompanyWorkType(): Boolean {
        val id = workTypeTab?.id ?: return false
        // the work type table is read off the main thread (Room refuses it there), once per list
        val precinctType = tabPrecinctType ?: java.util.concurrent.CompletableFuture.supplyAsync {
            workTypeService.queryWorkTypeByIds(listOf(id))?.firstOrNull()?.precinctType ?: -1
        }.get().also { tabPrecinctType = it }
        return precinctType != -1 && precinctType != 0
    }

    fun getEnableMark(): Boolean = enableMark

    fun setEnableMark(enable: Boolean) {
        enableMark = enable
    }

    /** Called with a row's recruitment after its tap opened the detail. */
    fun setOnItemClickCallBack(callBack: (WorkListEntity) -> Unit) {
        onItemClickCallBack = callBack
    }

    /** The detail opened from a row hands its result back here (e.g. a recruitment no longer collected). */
    fun setResultCallBack(callBack: (ActivityResult) -> Unit) {
        resultCallBack = callBack
    }

    /** Called when the watermark footer was added, so the page can set its note. */
    fun setWaterTips(block: () -> Unit) {
        waterTips = block
    }

    override fun getDefItemViewType(position: Int): Int = getItem(position).layout_type

    override fun onCreateViewBindingHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<ViewBinding> =
        ViewBindingHolder(WorkRecycleItemWorkListBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun handleViewData(holder: ViewBindingHolder<ViewBinding>, itemData: WorkListEntity) {
        val binding = holder.viewBinding as? WorkRecycleItemWorkListBinding ?: return
        val position = holder.adapterPosition - headerLayoutCount
        bindWorkItem(binding, itemData)
        setItemMargin(binding, 16, 16)
        setExtendLayout(binding, itemData, position)
        exposeMark(itemData, position)
    }

    /** The recruitment a row shows: its work_info, else its project. */
    protected fun projectOf(entity: WorkListEntity): WorkDetailProject? = entity.work_info ?: entity.project

    private fun bindWorkItem(binding: WorkRecycleItemWorkListBinding, entity: WorkListEntity) {
        val project = projectOf(entity)
        binding.tvWorkTitle.text = project?.pro_title ?: ""
        binding.tvWorkContent.text = project?.pro_description ?: ""
        binding.tvWorkContent.visibility = if (project?.pro_description.isNullOrEmpty()) View.GONE else View.VISIBLE
        val tags = project?.tags?.mapNotNull { it.name?.takeIf { name -> name.isNotEmpty() } }.orEmpty()
        binding.tvWorkTags.text = tags.joinToString(" · ")
        binding.tvWorkTags.visibility = if (tags.isEmpty()) View.GONE else View.VISIBLE
        val city = project?.city
        binding.tvWorkAddress.text = listOfNotNull(city?.city_name, city?.county_name)
            .filter { it.isNotEmpty() }.joinToString("·").ifEmpty { project?.address ?: "" }
        val publisher = entity.publish_user ?: entity.user_info
        binding.tvPublisher.text = publisher?.username ?: project?.linkman_name ?: ""
        binding.txtPublishTime.text = publishTimeText(project?.create_time)
        binding.llTopIcon.visibility = if (project?.stick_status == 1) View.VISIBLE else View.GONE
        binding.tvRecTip.visibility = View.GONE
        binding.ivWorkCardClose.visibility = View.GONE
        binding.flRec.visibility = View.GONE
        changPartTimeJobLayout(binding)
    }

    /** "刚刚", "N分钟前", "N小时前", "N天前" (a 10-digit time is in seconds). */
    private fun publishTimeText(createTime: Long?): String {
        val time = createTime?.takeIf { it > 0 } ?: return ""
        val millis = if (time.toString().length == 10) time * 1000 else time
        val minutes = (System.currentTimeMillis() - millis) / 60_000
        return when {
            minutes < 1 -> "刚刚"
            minutes < 60 -> "${minutes}分钟前"
            minutes < 24 * 60 -> "${minutes / 60}小时前"
            else -> "${minutes / (24 * 60)}天前"
        }
    }

    /** The part-time list shows the quick apply in place of the publisher. */
    protected fun changPartTimeJobLayout(binding: WorkRecycleItemWorkListBinding) {
        binding.tvQuickApply.visibility = if (isOnlyQuickApply) View.VISIBLE else View.GONE
        binding.tvPublisher.visibility = if (isOnlyQuickApply) View.GONE else View.VISIBLE
    }

    /** A subclass's changes to a recruitment row, after the base has bound it. */
    open fun setExtendLayout(viewBinding: WorkRecycleItemWorkListBinding, entity: WorkListEntity, position: Int) {}

    /** The row's side margins, in dp. */
    open fun setItemMargin(binding: WorkRecycleItemWorkListBinding, marginStart: Int, marginEnd: Int) {
        val params = binding.layoutRoot.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.marginStart = DisplayUtils.dp2px(mActivity, marginStart)
        params.marginEnd = DisplayUtils.dp2px(mActivity, marginEnd)
        binding.layoutRoot.layoutParams = params
    }

    /**
     * Reports a recruitment row's exposure once per recruitment while marking is on; true when it
     * was reported now.
     */
    open fun exposeMark(entity: WorkListEntity, position: Int): Boolean {
        if (!enableMark || entity.layout_type != 0) return false
        val pid = projectOf(entity)?.pid?.takeIf { it != 0L } ?: return false
        if (!markedPids.add(pid)) return false
        AppMarKEventUtil.initialize().displayRecruitmentInfo(markPage(), pid, position)
        return true
    }

    private fun markPage(): String = MarkCompatUtil.getMarKatPage().ifEmpty { "/find/work" }

    /**
     * Clicks on the list: [listener] first (with the data position and the view hit, one of
     * [childIds] or the row); unless it takes the click, a recruitment row opens its detail.
     */
    fun setOnItemClickListener(
        recyclerView: RecyclerView,
        childIds: IntArray = intArrayOf(),
        listener: ((BaseWorkListAdapter, Int, View) -> Boolean)? = null,
    ) {
        recyclerView.attachOnItemClickListener(childIds) { _, adapterPosition, view ->
            val position = adapterPosition - headerLayoutCount
            if (position !in data.indices) return@attachOnItemClickListener false
            if (listener?.invoke(this, position, view) == true) return@attachOnItemClickListener true
            dealItemClickEvent(position, view.id)
            true
        }
    }

    /** A tap on the row at [position]: a recruitment opens its detail. */
    open fun dealItemClickEvent(position: Int, viewId: Int?) {
        val entity = data.getOrNull(position) ?: return
        val pid = projectOf(entity)?.pid?.takeIf { it != 0L } ?: return
        clickItemPosition = position
        AppMarKEventUtil.initialize().clickRecruitmentInfo(markPage(), pid, position)
        val fragment = mFragment
        val onResult = resultCallBack
        if (onResult != null) {
            ARouter.getInstance().build(WorkARouteNavigationUtil.PATH_WORK_DETAIL)
                .withString("pid", pid.toString())
                .withInt("from_page_type", fromSource)
                .navigation(mActivity) { onResult(it) }
        } else if (fragment != null && fragment.isAdded) {
            WorkARouteNavigationUtil.navigationWorkDetailActivity(fragment, pid.toString(), fromSource)
        } else {
            WorkARouteNavigationUtil.navigationWorkDetailActivity(mActivity, pid.toString(), fromSource)
        }
        onItemClickCallBack?.invoke(entity)
    }

    /**
     * The watermark footer under the last page (pages of 20): a later page with fewer than 20, or
     * a first page of 5 to 19 (a first page always drops an earlier footer); with no count the
     * footer goes on when the list fills the page.
     */
    fun addPublicityWatermarkFooterView(rv: RecyclerView, page: Int, dataSize: Int = -1) {
        if (page == 1 && dataSize >= 0) removeAllFooterView()
        if (data.isEmpty() || dataSize == 20) return
        val last = (page >= 2 && dataSize in 0..19) || (page == 1 && dataSize in 5..19)
        if (last || (dataSize < 0 && rv.canScrollVertically(-1))) {
            if (!hasFooterLayout()) {
                addFooterView(PublicityWatermarkView(mActivity))
                waterTips?.invoke()
            }
        }
    }

    /** Whether the detail page opened from a row offers "not interested" (the find-work lists). */
    var isDetailNeedShowUninterested = false

    /** Free contacts left per recruitment (pid), as the free-contact manager last told them. */
    val freeContactMap = mutableMapOf<Long, com.torlanex.workimpl.bean.dto.resp.RecruitSummaryMap.Summary>()

    fun updateFreeContact(map: Map<Long, com.torlanex.workimpl.bean.dto.resp.RecruitSummaryMap.Summary>) {
        freeContactMap.putAll(map)
        data.forEachIndexed { index, entity ->
            if (projectOf(entity)?.pid in map.keys) notifyItemChanged(headerLayoutCount + index)
        }
    }

    /** The help entries the backend puts between rows (by list position), kept for the rows' owner. */
    val daltaToGuideList = mutableListOf<com.torlanex.workimpl.bean.worklist.DaltaToGuideWorkInfoDto>()
    private var onDaltaToGuideClick: ((Int) -> Unit)? = null

    fun insertDaltaToGuide(list: List<com.torlanex.workimpl.bean.worklist.DaltaToGuideWorkInfoDto>) {
        daltaToGuideList.clear()
        daltaToGuideList.addAll(list.filter { (it.position ?: 0) > 0 })
    }

    /** A help entry's tap hands on its id (the notice kind to call about). */
    fun setOnDaltaToGuideClickListener(listener: (Int) -> Unit) {
        onDaltaToGuideClick = listener
    }

    /** The recruitment last opened turned out to be gone: its row leaves the list. */
    fun removeDropWorkInfo() {
        if (clickItemPosition in data.indices) removeAt(clickItemPosition)
        clickItemPosition = -1
    }

    /** Removes the rows of the recruitment [pid] (marked not interesting). */
    fun removeWorkItem(pid: Long?) {
        pid ?: return
        data.filter { projectOf(it)?.pid == pid }.forEach { remove(it) }
    }

    /** Puts [list] in at [position] (the new recruitments go on top). */
    fun addData(position: Int, list: List<WorkListEntity>) {
        list.asReversed().forEach { addData(position, it) }
    }
}
