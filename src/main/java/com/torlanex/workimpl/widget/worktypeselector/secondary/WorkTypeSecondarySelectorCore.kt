/*
 * Holds the state of a two-level work type picker and exposes it as LiveData: the first-level
 * list, the active first-level entry, its second-level list and the set of selected entries.
 * loadWorkTypeTree fetches the tree on the io scheduler, reshapes it according to controlWord and
 * posts it, then re-activates the entry that was active before. activeWorkType fills the
 * second-level list from the chosen entry's children, plus action items for two special ids.
 * Selection changes write both mSelectedLive and mPendingSelected, so flip and cancel build on the
 * latest set even before a posted value arrives. Call onCleared to stop a load still in flight.
 */
package com.torlanex.workimpl.widget.worktypeselector.secondary

import android.content.Context
import android.util.Log
import androidx.annotation.IntDef
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.repo.WorkTypeRepository
import com.torlanex.workimpl.widget.worktypeselector.WorkTypeAction
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * controlWord is a bit mask of ControlWord flags; the three booleans are passed unchanged to the
 * repository's getWorkTypeTree.
 */
class WorkTypeSecondarySelectorCore(
    @WorkTypeRepository.SourceDef private val source: Int,
    @ControlWordDef private val controlWord: Int,
    private val mergeFollowingWorkType: Boolean,
    private val keepEmptyFollowingWorkType: Boolean,
    private val keepEmptyHotWorkType: Boolean
) {

    companion object {
        const val TAG = "WorkType2SelectorCore"
    }

    /**
     * flag = true lets lint accept OR-combined ControlWord values as well as single ones.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(
        flag = true, value = [
            ControlWord.ALL_LEVEL1,
            ControlWord.ALL_LEVEL2_NORMAL,
            ControlWord.ACTION_FOLLOWING_MANAGE,
            ControlWord.ACTION_FOLLOWING_SUBSCRIBE
        ]
    )
    annotation class ControlWordDef

    /**
     * Each value is a distinct bit, so they combine with or and are tested with and; for example 1
     * or 256 = 257 enables both the first-level node and the management action.
     */
    object ControlWord {
        /**
         * 支持 “全部” 节点
         */
        const val ALL_LEVEL1 = 1

        /**
         * 二级列表首项插入所属一级工种
         */
        const val ALL_LEVEL2_NORMAL = 8

        /**
         * level2 Action -> “关注工种管理入口”
         */
        const val ACTION_FOLLOWING_MANAGE = 256

        /**
         * level2 Action -> “我的关注工种订阅”
         */
        const val ACTION_FOLLOWING_SUBSCRIBE = 512
    }

    private val mWorkTypeRepository = WorkTypeRepository()

    private val mWorkTypeLevel1Live = MutableLiveData<List<WorkTypeDto>>()
    private val mWorkTypeLevel2Live = MutableLiveData<List<Any>>()
    private val mLevel1ActiveLive = MutableLiveData<WorkTypeDto>()

    private val mSelectedLive = MutableLiveData<Set<WorkTypeDto>>()

    /** Latest selection, including one posted but not yet delivered */
    @Volatile
    private var mPendingSelected: Set<WorkTypeDto>? = null

    /** liveData 订阅区 */
    val workTypeLevel1Live: LiveData<List<WorkTypeDto>> get() = mWorkTypeLevel1Live
    val workTypeLevel2Live: LiveData<List<Any>> get() = mWorkTypeLevel2Live
    val level1ActiveLive: LiveData<WorkTypeDto> get() = mLevel1ActiveLive
    val selectedLive: LiveData<Set<WorkTypeDto>> get() = mSelectedLive

    /** 预设已选工种列表订阅 */
    private val mActiveBySelectedPendLevel1Observer = Observer<List<WorkTypeDto>> { activeBySelectedDisposable(it, mSelectedLive.value) }
    private fun activeBySelectedDisposable(
        workTypeLevel1: List<WorkTypeDto>?,
        selected: Collection<WorkTypeDto>?
    ) {
        // Tries source-0 first-level entries that match the selection, then other sources, then
        // the first source-0 entry with children; if none fits, null is posted with an empty
        // second-level list.
        var act: WorkTypeDto? = workTypeLevel1?.filterNotNull()
            ?.filter { it.level == 1 && it.source == 0 }
            ?.firstOrNull { it.affinitySelf(selected) }

        if (act == null) {
            act = workTypeLevel1?.filterNotNull()
                ?.filter { it.level == 1 && it.source != 0 }
                ?.firstOrNull { it.affinitySelf(selected) }
        }

        if (act == null) {
            act = workTypeLevel1?.firstOrNull { it?.source == 0 && it.children?.isNotEmpty() == true }
        }

        mLevel1ActiveLive.postValue(act)
        mWorkTypeLevel2Live.postValue(act?.children?.filterNotNull() ?: emptyList())
        mWorkTypeLevel1Live.removeObserver(mActiveBySelectedPendLevel1Observer)
    }

    /**
     * 激活一级工种（含“全部”节点），并刷新二级列表
     */
    fun activeWorkType(workTypeDto: WorkTypeDto?): Boolean {
        // Levels other than 0 and 1 return false and post nothing.
        var isSucceed = true
        when {
            workTypeDto == null -> {
                mLevel1ActiveLive.postValue(null)
                mWorkTypeLevel2Live.postValue(emptyList())
            }
            workTypeDto.level == 0 -> {
                mLevel1ActiveLive.postValue(workTypeDto)
                mWorkTypeLevel2Live.postValue(emptyList())
            }
            workTypeDto.level == 1 -> {
                mLevel1ActiveLive.postValue(workTypeDto)
                val dataLevel2Tmp: MutableList<Any> = mutableListOf()
                workTypeDto.children
                    ?.filterNotNull()
                    ?.also { dataLevel2Tmp.addAll(it) }
                // For these two ids, action items go after the children, so the second-level list
                // mixes WorkTypeDto and WorkTypeAction values and is typed List<Any>.
                when (workTypeDto.id) {
                    -101L -> {
                        if ((controlWord and ControlWord.ACTION_FOLLOWING_MANAGE) != 0) {
                            dataLevel2Tmp.add(WorkTypeAction.createManageFollowingJobWorkTypeAction())
                        }
                        if ((controlWord and ControlWord.ACTION_FOLLOWING_SUBSCRIBE) != 0) {
                            dataLevel2Tmp.add(WorkTypeAction.createSubscribeFollowingJobWorkTypeAction())
                        }
                    }
                    -102L -> {
                        if ((controlWord and ControlWord.ACTION_FOLLOWING_MANAGE) != 0) {
                            dataLevel2Tmp.add(WorkTypeAction.createManageFollowingWorkerWorkTypeAction())
                        }
                        if ((controlWord and ControlWord.ACTION_FOLLOWING_SUBSCRIBE) != 0) {
                            dataLevel2Tmp.add(WorkTypeAction.createSubscribeFollowingWorkerWorkTypeAction())
                        }
                    }
                }
                mWorkTypeLevel2Live.postValue(dataLevel2Tmp)
            }
            else -> isSucceed = false
        }
        return isSucceed
    }

    /**
     * 初始化选择（也可重选）
     */
    fun resetSelectedWorkTypes(workTypesDto: Collection<WorkTypeDto>?, active: Boolean) {
        // Null entries are dropped and duplicates collapse into the set; null input gives an empty
        // selection.
        val selected = workTypesDto?.filterNotNull()?.toSet() ?: emptySet()

        // setValue must run on the main thread, unlike the postValue calls used elsewhere.
        mSelectedLive.value = selected
        mPendingSelected = selected

        if (active) {
            // Removing first means the new registration receives the list's current value right
            // away, so the active entry is recomputed even when the tree is already loaded.
            mWorkTypeLevel1Live.removeObserver(mActiveBySelectedPendLevel1Observer)
            mWorkTypeLevel1Live.observeForever(mActiveBySelectedPendLevel1Observer)
        }
    }

    /**
     * 追加选择（不触发切换激活）
     */
    fun selectWorkTypes(workTypeDto: WorkTypeDto?) {
        if (workTypeDto != null) {
            // Copies the set so the one already handed to observers is not changed.
            val selected = mSelectedLive.value?.toMutableSet() ?: HashSet()
            selected.add(workTypeDto)
            mSelectedLive.value = selected
            mPendingSelected = selected
        }
    }

    /**
     * Returns null for a missing or non-level-2 entry, true when it was added and false when
     * removed. It reads mPendingSelected because postValue delivers later: with {A} selected,
     * flipping B then C before delivery yields {A, B, C} and not {A, C}.
     */
    @Synchronized
    fun flipSelectedStatus(workTypeDto: WorkTypeDto?): Boolean? {
        if (workTypeDto == null || workTypeDto.level != 2) {
            return null
        }

        val selectedLive = mPendingSelected
        // LinkedHashSet keeps the order in which entries were selected.
        val selected = if (null != selectedLive) LinkedHashSet(selectedLive) else mutableSetOf()

        val selectNow = if (selected.contains(workTypeDto)) {
            selected.remove(workTypeDto)
            false
        } else {
            selected.add(workTypeDto)
            true
        }

        mSelectedLive.postValue(selected)
        mPendingSelected = selected
        return selectNow
    }

    /**
     * 取消选择
     */
    fun cancelSelected(workTypeDto: WorkTypeDto?): Boolean {
        // Only level-2 entries can be cancelled; nothing is posted when the entry was not
        // selected.
        if (workTypeDto == null || workTypeDto.level != 2) {
            return false
        }
        val selectedLive = mPendingSelected
        val selected = if (null != selectedLive) LinkedHashSet(selectedLive) else mutableSetOf()
        val cancelled = selected.remove(workTypeDto)
        if (cancelled) {
            mSelectedLive.postValue(selected)
            mPendingSelected = selected
        }
        return cancelled
    }

    /**
     * 加载工种列表树
     */
    private var mLoadWorkTypeTreeFromLocalDisposable: Disposable? = null
    fun loadWorkTypeTree(context: Context) {
        // Disposing the previous load keeps an older result from overwriting a newer one.
        mLoadWorkTypeTreeFromLocalDisposable?.dispose()

        mLoadWorkTypeTreeFromLocalDisposable = mWorkTypeRepository
            .getWorkTypeTree(
                context, source,
                mergeFollowingWorkType, keepEmptyFollowingWorkType, keepEmptyHotWorkType
            )
            .subscribeOn(Schedulers.io())
            .subscribe({
                // The callback runs on an io thread, so every result is published with postValue.
                val results = mutableListOf<WorkTypeDto>()
                results.addAll(it)

                if ((controlWord and ControlWord.ALL_LEVEL1) != 0) {
                    // Prepended, so the node built by createAllWorkType is always first in the
                    // first-level list.
                    results.add(0, WorkTypeDto.createAllWorkType(context))
                }

                // Each source-0 first-level entry becomes the first of its own children, so its
                // second-level list starts with the parent; entries from other sources keep their
                // children unchanged.
                if ((controlWord and ControlWord.ALL_LEVEL2_NORMAL) != 0) {
                    results.forEach { level1 ->
                        if (level1.level != 1 || level1.source != 0) {
                            return@forEach
                        }
                        val level2OfLevel1 = level1.children
                        if (level2OfLevel1 != null) {
                            level2OfLevel1.add(0, level1)
                        } else {
                            level1.children = mutableListOf(level1)
                        }
                    }
                }

                mWorkTypeLevel1Live.postValue(results)
                // Looks up the previous active entry by id in the new list to refresh its
                // second-level list; if the id is gone, activeWorkType(null) clears both.
                mLevel1ActiveLive.value
                    ?.also { level1 -> activeWorkType(results.firstOrNull { it.id == level1.id }) }
            }, { Log.e(TAG, "Failed to load work type tree", it) })
    }

    /**
     * 释放
     */
    fun onCleared() {
        // Only the load subscription is disposed.
        mLoadWorkTypeTreeFromLocalDisposable?.dispose()
    }

    /** 二级选中点击事件监听 */
    interface OnWorkTypeLevel2SelectChangedListener {
        /**
         * selected is true when the entry was just selected and false when it was deselected.
         */
        fun onSelectChanged(changed: WorkTypeDto, selected: Boolean)
    }
}
