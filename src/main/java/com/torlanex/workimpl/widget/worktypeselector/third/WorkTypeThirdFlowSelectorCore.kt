/*
 * Holds the state of a two-level work type picker. All work types are loaded once off the main
 * thread, and MediatorLiveData then builds two lists from them: a filtered list of groups, and a
 * flat list of group headers, each followed by its child items or company exclusive entries. Both
 * lists are rebuilt whenever the source, the filter or the poster style changes. Selection is a
 * set of ids guarded by a lock. Expansion and scroll targets are kept in their own LiveData. The
 * active group is set directly, or worked out once after the second level has been shown and a
 * reference id set is supplied. onCleared disposes the pending load.
 */
package com.torlanex.workimpl.widget.worktypeselector.third

import android.content.Context
import androidx.annotation.IntDef
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.torlanex.workimpl.bean.bean.WorkTypeBean
import com.torlanex.workimpl.bean.bean.WorkTypeWrap
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.repo.filter.worktype.WorkTypeWrapsFilter
import com.torlanex.workimpl.util.WorkTypeWrapper
import com.torlanex.workimpl.widget.worktypeselector.vo.CompanyExclusiveVo
import com.torlanex.workimpl.widget.worktypeselector.vo.WorkTypeItemVo
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class WorkTypeThirdFlowSelectorCore(private val context: Context) {

    private val mWorkTypeRepository: WorkTypeService = WorkTypeService(context.applicationContext)
    private var mLoadWorkTypeDisposable: Disposable? = null
    private val mWorkTypeSourceLive = MutableLiveData<List<WorkTypeWrap>>()
    private val mPosterStyleLive = MutableLiveData<Int>()
    private val mWorkTypeWrapsFilterLive = MutableLiveData<WorkTypeWrapsFilter?>()


    /**
     * Each pair is (group id, item id), the same shape that adjustActive builds and
     * scrollLevel2Live carries.
     */
    private val mExpandLive = MutableLiveData<Set<Pair<Long?, Long?>>>()


    private val mWorkTypeLevel1Live: MediatorLiveData<List<WorkTypeWrap>> = MediatorLiveData()
    private val mWorkTypeLevel2Live: MediatorLiveData<List<Any>> = MediatorLiveData()
    private val mSelectedLive: MutableLiveData<Set<Long>> = MutableLiveData()
    private val mSelectedLock = Any()
    /**
     * postValue delivers later, so mSelectedLive.value can lag behind. Every change copies from
     * this field under mSelectedLock, so two quick calls from different threads both keep their
     * ids.
     */
    private var mSelectedLatest: Set<Long>? = null
    /**
     * Holds (active group id, whether to scroll). It is fed by the mediator sources below, by
     * active() and by adjustActive writing it directly.
     */
    private val mActiveCompoundLive: MediatorLiveData<Pair<Long?, Boolean>> = MediatorLiveData()
    /**
     * Starts as an empty set, not null. Once the second level is shown and both lists are
     * non-empty, adjustActive runs with no match and falls back to the first group.
     */
    private val mAdjustActiveByLive: MutableLiveData<Set<Long?>?> = MutableLiveData(emptySet())

    /**
     * Stays false until level2HasDoneShow(true), so adjustActive returns early before the second
     * level has been shown.
     */
    private val mLevel2HasDoneShowLive: MutableLiveData<Boolean> = MutableLiveData(false)
    private val mScrollLevel2Live = MutableLiveData<Pair<Long?, Long?>?>()


    val workTypeSourceLive: LiveData<List<WorkTypeWrap>>
        get() = mWorkTypeSourceLive

    val workTypeLevel1Live: LiveData<List<WorkTypeWrap>>
        get() = mWorkTypeLevel1Live

    val workTypeLevel2Live: LiveData<List<Any>>
        get() = mWorkTypeLevel2Live

    val selectedLive: LiveData<Set<Long>>
        get() = mSelectedLive

    val activeLive: LiveData<Pair<Long?, Boolean>>
        get() = mActiveCompoundLive


    val expandLive: LiveData<Set<Pair<Long?, Long?>>>
        get() = mExpandLive

    val scrollLevel2Live: LiveData<Pair<Long?, Long?>?>
        get() = mScrollLevel2Live

    init {

        // Each source is merged with the other's current value. Before any filter is posted, the
        // source passes through unfiltered.
        mWorkTypeLevel1Live.addSource(mWorkTypeSourceLive) {

            mWorkTypeLevel1Live.value = mergeLevel1(it, mWorkTypeWrapsFilterLive.value)
        }

        mWorkTypeLevel1Live.addSource(mWorkTypeWrapsFilterLive) {

            mWorkTypeLevel1Live.value = mergeLevel1(mWorkTypeSourceLive.value, it)
        }




        mWorkTypeLevel2Live.addSource(mWorkTypeSourceLive) {

            mWorkTypeLevel2Live.value = mergeLevel2(
                it,
                mWorkTypeWrapsFilterLive.value,
                mPosterStyleLive.value
            )
        }

        mWorkTypeLevel2Live.addSource(mWorkTypeWrapsFilterLive) {

            mWorkTypeLevel2Live.value = mergeLevel2(
                mWorkTypeSourceLive.value,
                it,
                mPosterStyleLive.value
            )
        }

        mWorkTypeLevel2Live.addSource(mPosterStyleLive) {

            mWorkTypeLevel2Live.value = mergeLevel2(
                mWorkTypeSourceLive.value,
                mWorkTypeWrapsFilterLive.value,
                it
            )
        }



        // adjustActive writes mActiveCompoundLive itself instead of returning a value, so these
        // four sources only re-run it when any input changes.
        mActiveCompoundLive.addSource(mAdjustActiveByLive) {

            adjustActive(
                mLevel2HasDoneShowLive.value,
                mWorkTypeLevel1Live.value,
                mWorkTypeLevel2Live.value,
                it
            )
        }

        mActiveCompoundLive.addSource(mLevel2HasDoneShowLive) {

            adjustActive(
                it,
                mWorkTypeLevel1Live.value,
                mWorkTypeLevel2Live.value,
                mAdjustActiveByLive.value
            )
        }

        mActiveCompoundLive.addSource(mWorkTypeLevel1Live) {

            adjustActive(
                mLevel2HasDoneShowLive.value,
                it,
                mWorkTypeLevel2Live.value,
                mAdjustActiveByLive.value
            )
        }

        mActiveCompoundLive.addSource(mWorkTypeLevel2Live) {

            adjustActive(
                mLevel2HasDoneShowLive.value,
                mWorkTypeLevel1Live.value,
                it,
                mAdjustActiveByLive.value
            )
        }


        // The query starts as soon as the object is constructed.
        loadWorkType()
    }


    private fun loadWorkType() {
        // Disposes any earlier load so that only the newest result is posted.
        mLoadWorkTypeDisposable?.dispose()
        mLoadWorkTypeDisposable = Observable
            .fromCallable {
                // A null result becomes a pair of empty sets, so wrapToDisplay always gets
                // non-null sets and an empty list is posted.
                mWorkTypeRepository.queryAllWorkType() ?: (emptySet<WorkTypeBean>() to emptySet())
            }
            .subscribeOn(Schedulers.io())
            .subscribe({
                // postValue is used because this subscriber runs on the io scheduler. Errors are
                // swallowed, so a failed load posts nothing.
                mWorkTypeSourceLive.postValue(
                    WorkTypeWrapper.wrapToDisplay(it.first, it.second)
                )
            }, {})
    }

    fun active(id: Long?, scroll: Boolean) {
        mActiveCompoundLive.postValue(id to scroll)
    }

    fun select(id: Long?) {
        // A null id is ignored.
        id ?: return
        synchronized(mSelectedLock) {
            val selected = (mSelectedLatest?.toMutableSet() ?: mutableSetOf()).apply {
                add(id)
            }
            mSelectedLatest = selected
            mSelectedLive.postValue(selected)
        }
    }

    /**
     * Returns true and posts only when the id was in the set. Otherwise nothing changes.
     */
    fun cancelSelected(id: Long?): Boolean = synchronized(mSelectedLock) {
        val selected = mSelectedLatest?.toMutableSet() ?: mutableSetOf()
        if (selected.remove(id)) {
            mSelectedLatest = selected
            mSelectedLive.postValue(selected)
            true
        } else {
            false
        }
    }

    fun flipWorkTypeSelect(id: Long?) {
        id ?: return
        synchronized(mSelectedLock) {
            val selected = mSelectedLatest?.toMutableSet() ?: mutableSetOf()
            // remove returns false when the id is absent, so the id is added instead, which
            // toggles it.
            if (!selected.remove(id)) {
                selected.add(id)
            }
            mSelectedLatest = selected
            mSelectedLive.postValue(selected)
        }
    }

    fun resetSelectedWorkType(selected: Collection<Long?>?, adjustActive: Boolean) {
        // A null collection stores and posts null as the selection. The next select then starts
        // from an empty set.
        val selectedSet = selected?.filterNotNull()?.toSet()
        synchronized(mSelectedLock) {
            mSelectedLatest = selectedSet
            mSelectedLive.postValue(selectedSet)
        }
        if (adjustActive) {
            // The same ids become the reference for adjustActive. They take effect only once the
            // second level is shown and both lists are non-empty.
            mAdjustActiveByLive.postValue(selected?.filterNotNull()?.toSet())
        }
    }

    fun level2HasDoneShow(hasDone: Boolean) {
        mLevel2HasDoneShowLive.postValue(hasDone)
    }

    fun setPosterStyle(@PosterStyle style: Int) {
        mPosterStyleLive.postValue(style)
    }

    fun setWorkTypeWrapsFilter(filter: WorkTypeWrapsFilter?) {
        mWorkTypeWrapsFilterLive.postValue(filter)
    }

    fun onCleared() {
        mLoadWorkTypeDisposable?.dispose()
    }


    fun resetExpands(expands: Collection<Pair<Long?, Long?>>) {
        // The expand and scroll methods below use setValue, so they must be called on the main
        // thread.
        mExpandLive.value = expands.toSet()
    }


    fun expand(groupId: Long?, id: Long) {
        val expand = groupId to id
        // With no set yet, a set holding just this pair is created.
        val expands = mExpandLive.value?.toMutableSet()?.apply { add(expand) }
            ?: setOf(expand)
        mExpandLive.value = expands
    }


    fun collapse(groupId: Long?, id: Long) {
        val expand = groupId to id
        // Collapsing before any set exists stores an empty set.
        val expands = mExpandLive.value?.toMutableSet()?.apply { remove(expand) }
            ?: emptySet()
        mExpandLive.value = expands
    }


    fun flipExpand(groupId: Long?, id: Long) {
        val expand = groupId to id
        val expands = mExpandLive.value?.toMutableSet() ?: hashSetOf()

        if (expands.remove(expand)) {
            mExpandLive.value = expands
        } else {
            expands.add(expand)
            mExpandLive.value = expands
        }


    }

    /**
     * The filter result wins. If there is no filter, or the filter returns null, the source is
     * used. If both are null, the result is an empty list.
     */
    private fun mergeLevel1(
        source: List<WorkTypeWrap>?,
        filter: WorkTypeWrapsFilter?
    ): List<WorkTypeWrap> =
        filter
            ?.filter(source)
            ?.toList()
            ?: source
            ?: emptyList()

    /**
     * Example: with POSTER_SMALL, a group whose precinctType is 2 and which has two company
     * exclusive beans a and b gives [title, CompanyExclusiveVo(false, a),
     * CompanyExclusiveVo(false, b)]. A null style, meaning none was set yet, falls to else and
     * lists the children.
     */
    private fun mergeLevel2(
        source: List<WorkTypeWrap>?,
        filter: WorkTypeWrapsFilter?,
        posterStyle: Int?
    ): List<Any> {

        // Turns the children of a group into plain (type 0) items
        fun mapChildren(parent: WorkTypeWrap, children: List<WorkTypeWrap>?): List<Any> =
            children.orEmpty().map { child -> WorkTypeItemVo(child, WorkTypeItemVo.TYPE_NORMAL) }

        val main = mergeLevel1(source, filter)

        val ret = mutableListOf<Any>()

        main.forEach {

            // Group header (type 1)
            ret.add(WorkTypeItemVo(it, WorkTypeItemVo.TYPE_TITLE))
            ret.addAll(
                when (posterStyle) {

                    PosterStyle.POSTER_NONE -> mapChildren(it, it.children)
                    PosterStyle.POSTER_SMALL -> {
                        // The elvis operator binds tighter than ==, so a null precinctType counts
                        // as 0 and the group shows its children.
                        if (it.self.precinctType ?: 0 == 0) {
                            mapChildren(it, it.children)
                        } else {
                            it.self.companyExclusive.map { companyExclusiveBean ->
                                CompanyExclusiveVo(false, companyExclusiveBean)
                            }
                        }
                    }
                    // This is the same as POSTER_SMALL, except that each entry is built with true.
                    PosterStyle.POSTER_BIG -> {

                        if (it.self.precinctType ?: 0 == 0) {
                            mapChildren(it, it.children)
                        } else {
                            it.self.companyExclusive.map { companyExclusiveBean ->
                                CompanyExclusiveVo(true, companyExclusiveBean)
                            }
                        }
                    }
                    else -> mapChildren(it, it.children)
                }
            )

        }

        return ret
    }

    fun scrollLevel2(groupId: Long?, id: Long?) {
        mScrollLevel2Live.value = groupId to id
    }

    fun scrollLevel2Done() {
        mScrollLevel2Live.value = null
    }

    /**
     * Returns unless a reference exists, the second level has been shown and both lists are
     * non-empty. The active group is the first group for which anyIn(reference) is true, otherwise
     * the first group, always with scroll true. Expansion is found from the current selection, not
     * from the reference.
     */
    private fun adjustActive(
        levelHasDoneShow: Boolean?,
        level1: List<WorkTypeWrap>?,
        level2s: List<Any>?,
        reference: Collection<Long?>?
    ) {
        reference ?: return
        levelHasDoneShow == true || return
        level1.isNullOrEmpty() && return
        level2s.isNullOrEmpty() && return


        val match = level1?.firstOrNull { it.anyIn(reference) }
        val matchId = match?.self?.id ?: level1?.firstOrNull()?.self?.id

        // Mediator callbacks run on the main thread, so setValue is allowed here.
        mActiveCompoundLive.value = matchId to true


        val expands = mutableListOf<Pair<Long?, Long?>>()
        var lastExpandId: Long? = null
        val selects = mSelectedLive.value
        // Example: with [title 10, item 11, item 12, title 20, item 21], if anyIn is true only for
        // item 12, expands becomes [(10, 12)] and the scroll target becomes (10, 12).
        level2s?.forEach {

            // CompanyExclusiveVo entries are skipped, so they never add expansions.
            it is WorkTypeItemVo || return@forEach

            // Type 1 is a group header, type 0 an item inside the last header
            if (it.type == WorkTypeItemVo.TYPE_TITLE) {
                val groupId = it.payload.self.id
                lastExpandId = groupId
            } else if (it.type == WorkTypeItemVo.TYPE_NORMAL && it.payload.anyIn(selects)) {
                expands.add(lastExpandId to it.payload.self.id)
            }
        }


        if (expands.isNotEmpty()) {

            val first = expands.firstOrNull()
            // This replaces the whole expand set, dropping earlier expansions, but only when at
            // least one match was found.
            resetExpands(expands)
            mScrollLevel2Live.value = first
        }


        // Clearing the reference re-triggers this mediator source with null, which returns at
        // once. Later list updates also return early, so each resetSelectedWorkType(…, true)
        // adjusts the active group only once.
        mAdjustActiveByLive.value = null
    }


    companion object {
        const val TAG = "FlowSelectorCore"
    }

    /**
     * IntDef lets lint check that setPosterStyle receives one of these three constants.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(
        PosterStyle.POSTER_NONE,
        PosterStyle.POSTER_SMALL,
        PosterStyle.POSTER_BIG
    )
    annotation class PosterStyle {

        companion object {
            const val POSTER_NONE = 0
            const val POSTER_SMALL = 1
            const val POSTER_BIG = 2
        }
    }


}
