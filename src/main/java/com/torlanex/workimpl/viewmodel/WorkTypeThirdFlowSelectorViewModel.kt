/*
 * Drives a three-level work type picker on top of WorkTypeThirdFlowSelectorCore, which holds the
 * level lists, the expansion, selection, active-group and scroll state. Level-3 children of the
 * core's level-2 list form a flat search area, which is filtered by the search key on a background
 * thread, and the core's selected ids are mapped back to their wrap objects for the UI. User
 * actions check the flat level-2 list first and then push the new state into the core. Selection
 * is capped by mLimit, and every selected id must be a child of one shared level-2 item.
 */
package com.torlanex.workimpl.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.torlanex.workimpl.bean.bean.WorkTypeWrap
import com.torlanex.workimpl.widget.worktypeselector.third.WorkTypeThirdFlowSelectorCore
import com.torlanex.workimpl.widget.worktypeselector.third.anyIn
import com.torlanex.workimpl.widget.worktypeselector.vo.WorkTypeItemVo
import com.jz.basic.keel.bean.TipsPacked
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import com.jz.workimpl.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The core is created here and exposed through selectorCore, so the UI and this class act on the
 * same state.
 */
class WorkTypeThirdFlowSelectorViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    private val mShowSearchViewLive = MutableLiveData(false)
    /**
     * Holds the level-3 wraps the search runs over and is rebuilt each time the core's level-2
     * list changes.
     */
    private val mSearchAreaLive = MediatorLiveData<List<WorkTypeWrap>>()
    private val mSearchKeyLive = MutableLiveData<String?>()
    private val mSearchResultLive = MediatorLiveData<List<WorkTypeWrap>?>()
    private val mSelectedWorkTypeLive = MediatorLiveData<Set<WorkTypeWrap>>()

    private val mSelectorCore = WorkTypeThirdFlowSelectorCore(application)

    /**
     * A positive value caps how many work types can be selected. Zero or less turns the cap off
     * (see select).
     */
    private var mLimit = 3
    /**
     * The running search, kept so a newer search can dispose it before an older result is posted.
     */
    private var mSearchDisposable: Disposable? = null

    val showSearchView: LiveData<Boolean> get() = mShowSearchViewLive
    val searchResultLive: LiveData<List<WorkTypeWrap>?> get() = mSearchResultLive
    val selectedLive: LiveData<Set<WorkTypeWrap>> get() = mSelectedWorkTypeLive
    val selectorCore get() = mSelectorCore
    val limit get() = mLimit

    init {
        // Search area: level-3 work types under every level-2 item
        mSearchAreaLive.addSource(mSelectorCore.workTypeLevel2Live) {
            // Only TYPE_NORMAL items give children, and only those at level 3. distinct keeps a
            // work type that sits under several level-2 items from being listed twice.
            mSearchAreaLive.value = it
                ?.filterIsInstance<WorkTypeItemVo>()
                ?.flatMap { item ->
                    when (item.type) {
                        WorkTypeItemVo.TYPE_NORMAL -> item.payload.children.filter { l3 -> l3.self.level == 3 }
                        else -> emptyList()
                    }
                }
                ?.distinct()
        }
        // The key and the area both feed the result, so a change to either one runs the search
        // again with the latest value of the other.
        mSearchResultLive.addSource(mSearchKeyLive) {
            searchInternal(it, mSearchAreaLive.value)
        }
        mSearchResultLive.addSource(mSearchAreaLive) {
            searchInternal(mSearchKeyLive.value, it)
        }
        // The selected ids and the work type source both feed this set, so the wraps are rebuilt
        // when either one changes.
        mSelectedWorkTypeLive.addSource(mSelectorCore.selectedLive) {
            mSelectedWorkTypeLive.value =
                fillWorkTypeWrap(it, mSelectorCore.workTypeSourceLive.value)
        }
        mSelectedWorkTypeLive.addSource(mSelectorCore.workTypeSourceLive) {
            mSelectedWorkTypeLive.value =
                fillWorkTypeWrap(mSelectorCore.selectedLive.value, it)
        }
    }

    /**
     * A blank or null key hides the search view. It still runs searchInternal, which posts a null
     * result.
     */
    fun search(key: String?) {
        mSearchKeyLive.value = key
        mShowSearchViewLive.value = !key.isNullOrBlank()
    }

    /**
     * 展示选择区域
     */
    fun showSelector() {
        mShowSearchViewLive.value = false
    }

    /**
     * 激活大类工种
     */
    fun active(id: Long?, scroll: Boolean) {
        mSelectorCore.active(id, scroll)
    }

    /**
     * 选中工种
     */
    fun select(id: Long, isSearch: Boolean) {
        // A mutable copy of the current selection. Selecting an id that is already selected does
        // nothing.
        val workType = mSelectorCore.selectedLive.value?.map { it }?.toMutableSet() ?: HashSet()
        if (workType.contains(id)) {
            return
        }
        // source is the set of level-2 items whose children include every id already selected. For
        // example, with A and B selected under both G1 and G2, source is {G1, G2}, and a new id
        // must be a child of G1 or G2.
        val source = if (workType.isEmpty()) {
            emptySet()
        } else {
            mSelectorCore.workTypeLevel2Live.value
                ?.filterIsInstance<WorkTypeItemVo>()
                ?.filter { it.type == WorkTypeItemVo.TYPE_NORMAL }
                ?.filter { wrap -> wrap.payload.children.map { it.self.id }.toSet().containsAll(workType) }
                ?.map { it.payload }
                ?.toSet()
                    ?.also {
                        // No level-2 item holds the whole current selection. The return leaves
                        // select itself, since also is inline.
                        if (it.isEmpty()) {
                            showTips(
                                TipsPacked(
                                    2,
                                    0,
                                    application.getString(R.string.work_cross_level_select_work_type_warning_toast)
                                )
                            )
                            return
                        }
                    }
                ?: emptySet()
        }
        // This is the cross-group case: the new id is not a child of any item in source.
        if (source.isNotEmpty() && source.any { grp -> grp.children.any { it.self.id == id } }.not()) {
            showTips(
                TipsPacked(
                    2,
                    0,
                    application.getString(R.string.work_cross_level_select_work_type_warning_toast)
                )
            )
            return
        }
        // With mLimit 3 and three ids already selected, only a tip is shown and nothing is added.
        // The tip text depends on whether the call came from search.
        if (mLimit > 0 && workType.size >= mLimit) {
            showTips(
                TipsPacked(
                    2,
                    0,
                    if (isSearch) {
                        "最多可选${mLimit}个工种"
                    } else {
                        "1个大类工种下最多可选择${mLimit}个小类工种"
                    }
                )
            )
        } else {
            workType.add(id)
            // The flat list puts each TYPE_TITLE ahead of its items, so gid holds the title of the
            // group being walked. Each normal item that contains the new id is expanded under that
            // title.
            var gid: Long? = null
            val expandsMap = mSelectorCore.expandLive.value?.toMutableSet() ?: HashSet()
            val newIds = setOf(id)
            mSelectorCore.workTypeLevel2Live.value.orEmpty()
                .forEach { item ->
                    when (item) {
                        is WorkTypeItemVo -> when (item.type) {
                            WorkTypeItemVo.TYPE_TITLE -> gid = item.payload.self.id
                            WorkTypeItemVo.TYPE_NORMAL -> if (item.payload.anyIn(newIds)) {
                                expandsMap.add(gid to item.payload.self.id)
                            }
                            else -> Unit
                        }
                    }
                }
            // Expansions are written before the selection, so the newly selected item's row is
            // already open.
            mSelectorCore.resetExpands(expandsMap)
            mSelectorCore.resetSelectedWorkType(workType, false)
        }
    }

    /**
     * 定位到指定工种
     */
    fun searchFocus(id: Long) {
        // When the id appears under several level-2 items, the first item it really belongs to
        // wins. Its link is 0 or equal to that item's id. If there is none, the first item that
        // contains it is used.
        var parent: WorkTypeWrap? = null
        for (item in mSelectorCore.workTypeLevel2Live.value.orEmpty()) {
            if (item !is WorkTypeItemVo || item.type != WorkTypeItemVo.TYPE_NORMAL) continue
            val child = item.payload.children.find { it.self.id == id } ?: continue
            // Prefer the group the work type really belongs to; otherwise keep the first match
            if (child.self.link == 0L || child.self.link == item.payload.self.id) {
                parent = item.payload
                break
            }
            if (parent == null) {
                parent = item.payload
            }
        }
        parent?.also {
            val child = it.children.find { l3 -> l3.self.id == id }
            when {
                child == null -> {
                    anchor(it.self.id)
                }
                // The work type is linked to another level-2 item, so the view jumps there and
                // nothing is selected.
                child.self.link != 0L && child.self.link != it.self.id -> {
                    anchor(child.self.link)
                }
                else -> {
                    // The id is selected as if from search, so the limit tip uses the search
                    // wording, and then the view is anchored on its parent.
                    select(id, true)
                    anchor(it.self.id)
                }
            }
        } ?: anchorParent(id)
    }

    /**
     * 取消选中工种
     */
    fun cancelSelected(id: Long?): Boolean {
        return mSelectorCore.cancelSelected(id)
    }

    /**
     * 反选工种
     */
    fun flipSelect(id: Long) {
        // A false result from the core's cancelSelected leads to select with the non-search
        // wording.
        if (!cancelSelected(id)) {
            select(id, false)
        }
    }

    /**
     * 展开工种
     */
    fun expand(groupId: Long?, id: Long) {
        mSelectorCore.expand(groupId, id)
    }

    /**
     * 收起工种
     */
    fun collapse(groupId: Long?, id: Long) {
        mSelectorCore.collapse(groupId, id)
    }

    /**
     * 展开或收起工种
     */
    fun flipExpand(groupId: Long?, id: Long) {
        // A tip is shown when the item is not found under groupId in the level-1 list, or when it
        // has no children.
        if (findLevel2WorkType(groupId, id)?.children.isNullOrEmpty()) {
            showTips(
                TipsPacked(
                    2,
                    0,
                    "该大类工种下没有小类工种"
                )
            )
        } else {
            mSelectorCore.flipExpand(groupId, id)
            mSelectorCore.scrollLevel2(groupId, id)
        }
    }

    /**
     * 锚定工种
     */
    fun anchor(id: Long?) {
        // A level-1 id is only activated and scrolled. Any other id is looked up in the flat
        // level-2 list.
        if (mSelectorCore.workTypeLevel1Live.value?.any { it.self.id == id } != true) {
            var groupId: Long? = null
            var expandPair: Pair<Long?, Long>? = null
            for (item in mSelectorCore.workTypeLevel2Live.value.orEmpty()) {
                when (item) {
                    is WorkTypeItemVo -> when (item.type) {
                        WorkTypeItemVo.TYPE_TITLE -> groupId = item.payload.self.id
                        // Only the first TYPE_LINK match is kept. A later TYPE_NORMAL match
                        // overrides it and ends the walk, so the item's own row wins over a link
                        // row.
                        WorkTypeItemVo.TYPE_LINK -> if (expandPair == null && item.payload.self.id == id) {
                            expandPair = groupId to item.payload.self.id
                        }
                        WorkTypeItemVo.TYPE_NORMAL -> if (item.payload.self.id == id) {
                            expandPair = groupId to item.payload.self.id
                            break
                        }
                        else -> Unit
                    }
                }
            }
            // With a match, the group becomes the matched item's title. With no match, groupId
            // stays at the last title walked, or null if there was none.
            expandPair?.also {
                groupId = it.first
                mSelectorCore.expand(it.first, it.second)
            }
            // The group is activated without scrolling, so the level-2 scroll to the item is the
            // one that takes effect.
            mSelectorCore.active(groupId, false)
            mSelectorCore.scrollLevel2(groupId, id)
        } else {
            mSelectorCore.active(id, true)
        }
    }

    /**
     * 锚定到上级工种分组
     */
    fun anchorParent(id: Long?) {
        // Finds the first TYPE_NORMAL item that has the id as a child and anchors on that level-2
        // item. With no match, anchor gets null.
        var groupId: Long? = null
        mSelectorCore.workTypeLevel2Live.value.orEmpty()
            .find { item ->
                when (item) {
                    is WorkTypeItemVo -> when (item.type) {
                        WorkTypeItemVo.TYPE_NORMAL -> item.payload.children.any { child -> child.self.id == id }
                        else -> false
                    }
                    else -> false
                }.also { if (it) groupId = (item as WorkTypeItemVo).payload.self.id }
            }
        anchor(groupId)
    }

    /**
     * 重置选中的工种
     */
    fun resetSelected(ids: Collection<Long?>, adjustLevel2: Boolean) {
        mSelectorCore.resetSelectedWorkType(ids, adjustLevel2)
    }

    private fun searchInternal(key: String?, area: List<WorkTypeWrap>?) {
        // Disposing first means a slow earlier search cannot overwrite this result.
        mSearchDisposable?.dispose()
        if (key.isNullOrBlank() || area.isNullOrEmpty()) {
            // postValue is used so this path and the background path both publish the same way.
            mSearchResultLive.postValue(null)
            return
        }
        // Matching is a case-sensitive substring test, and wraps with a null name are dropped.
        // Shorter names come first, with ties ordered by id. For example, names of length 2 and 4
        // give the length-2 name first.
        mSearchDisposable = Observable
            .fromCallable {
                area.filter { it.self.name?.contains(key) == true }
                    .sortedWith { o1, o2 ->
                        val o1Length = o1.self.name?.length ?: 0
                        val o2Length = o2.self.name?.length ?: 0
                        when {
                            o1Length > o2Length -> 1
                            o1Length < o2Length -> -1
                            else -> o1.self.id.compareTo(o2.self.id)
                        }
                    }
            }
            .subscribeOn(Schedulers.computation())
            .subscribe { mSearchResultLive.postValue(it) }
    }

    /**
     * Looks for groupId among the level-1 wraps, then for id among that group's children. Returns
     * null if either one is missing.
     */
    private fun findLevel2WorkType(groupId: Long?, id: Long): WorkTypeWrap? {
        return mSelectorCore.workTypeLevel1Live.value
            ?.find { it.self.id == groupId }
            ?.children
            ?.find { it.self.id == id }
    }

    /**
     * Collects level 1, their children and their grandchildren into one list, then keeps every
     * wrap whose id is in ids. With a null area or null ids the result is empty. The final toSet
     * merges wraps that are equal.
     */
    private fun fillWorkTypeWrap(ids: Set<Long?>?, area: Collection<WorkTypeWrap>?): Set<WorkTypeWrap> {
        val result = mutableListOf<WorkTypeWrap>()
        // All work types of the three levels
        val all = mutableListOf<WorkTypeWrap>()
        if (area != null) {
            all.addAll(area)
            all.addAll(area.flatMap { it.children })
            all.addAll(area.flatMap { it.children }.flatMap { it.children })
        }
        ids?.forEach { id ->
            all.forEach {
                if (it.self.id == id) {
                    result.add(it)
                }
            }
        }
        return result.toSet()
    }

}
