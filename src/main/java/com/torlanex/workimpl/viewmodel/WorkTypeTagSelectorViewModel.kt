/*
 * Holds the state of a three-level work-type tag picker as LiveData: the full tree, the active
 * first-level entry, the active second-level entries and the selected third-level entries.
 * initializeData seeds the third-level selection. It then loads the tree on the IO scheduler and
 * picks the starting first- and second-level entries, after which the activate and flip methods
 * change that state from user actions. Every update uses postValue, so it lands asynchronously,
 * and each method reads the current value, which does not yet include a pending post.
 * Subscriptions live in one CompositeDisposable that is disposed in onCleared.
 */
package com.torlanex.workimpl.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.repo.WorkTypeRepository
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * @Description
 *  1. 工种三级标签选择交互
 */
open class WorkTypeTagSelectorViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Values for the showFollowingWorkType argument of initializeData; each non-zero one adds two
     * flag bits to the type mask passed to the repository.
     */
    companion object {
        const val FOLLOWING_NONE = 0
        const val FOLLOWING_JOB = 1
        const val FOLLOWING_WORKER = 2
    }

    private val mWorkTypeFullLive = MutableLiveData<List<WorkTypeDto>>()
    val workTypeFullLive: LiveData<List<WorkTypeDto>>
        get() = mWorkTypeFullLive

    private val mLevel1ActiveLive = MutableLiveData<WorkTypeDto>()
    val level1ActiveLive: LiveData<WorkTypeDto>
        get() = mLevel1ActiveLive

    /**
     * First is the set of active second-level entries, which the flip logic keeps at zero or one
     * item; second is the entry just activated, or null when the last action removed one or
     * nothing is active.
     */
    private val mLevel2ActiveLive = MutableLiveData<Pair<Set<WorkTypeDto>, WorkTypeDto?>>()
    val level2ActiveLive: LiveData<Pair<Set<WorkTypeDto>, WorkTypeDto?>>
        get() = mLevel2ActiveLive

    /**
     * Selected third-level entries; their pid values are matched against second-level ids when
     * activeLevel1WorkType picks a default.
     */
    private val mLive3SelectedLive = MutableLiveData<Set<WorkTypeDto>>()
    val level3SelectedLive: LiveData<Set<WorkTypeDto>>
        get() = mLive3SelectedLive

    private val mWorkTypeRepository = WorkTypeRepository()
    private val mCompositeDisposable = CompositeDisposable()

    fun activeLevel1WorkType(workTypeDto: WorkTypeDto?) {
        // 更新逻辑
        // - remove 逻辑: 不允许
        // - add 逻辑: add "一" 分类, 并且执行默认位处理 "二" 分类
        if (workTypeDto != mLevel1ActiveLive.value) {
            // Only a first-level entry is accepted; re-activating the current one, null, or
            // another level is ignored, so a first-level entry can never be deselected.
            if (workTypeDto != null && workTypeDto.level == 1) {
                mLevel1ActiveLive.postValue(workTypeDto)
                // Example: if the selected third-level items have pids {7, 9} and the new entry's
                // children have ids 3, 9, 7, the child with id 9 becomes active; with no match the
                // second level is cleared.
                val activedLevel2Dtos = mLive3SelectedLive.value?.map {
                    it.pid
                }?.toSet() ?: emptySet()
                val defaultLevel2ActivedDto = workTypeDto.children?.firstOrNull {
                    activedLevel2Dtos.contains(it?.id)
                }
                mLevel2ActiveLive.postValue(
                    if (defaultLevel2ActivedDto == null) Pair(emptySet(), null) else
                        Pair(setOf(defaultLevel2ActivedDto), defaultLevel2ActivedDto)
                )
            }
        }
    }

    fun flipLevel2ActiveStatus(workTypeDto: WorkTypeDto?) {
        // 更新逻辑
        // - remove 逻辑: remove "二" 分类
        // - add 逻辑: 清空后 add "二" 分类
        if (workTypeDto != null && workTypeDto.level == 2) {
            // 当前激活的二级分类是否包含 workTypeDto
            val containsWorkTypeDto = mLevel2ActiveLive.value?.first?.contains(workTypeDto) ?: false
            // Tapping the active entry removes it and sets the second value to null; tapping
            // another one clears the set first, so at most one stays active.
            val currentActivedLevel2Dtos = mLevel2ActiveLive.value?.first?.toMutableSet()?.also {
                if (containsWorkTypeDto) {
                    it.remove(workTypeDto)
                } else {
                    it.clear()
                    it.add(workTypeDto)
                }
            }?.toSet() ?: emptySet()

            mLevel2ActiveLive.postValue(
                Pair(
                    HashSet(currentActivedLevel2Dtos),
                    if (containsWorkTypeDto) null else workTypeDto
                )
            )
        }
    }

    /**
     * 切换三级分类的选中状态: 已选中则取消, 未选中则选中
     */
    fun flipLevel3SelectedStatus(workTypeDto: WorkTypeDto?) {
        if (workTypeDto != null) {
            // Builds a new set so the posted value is a fresh object, and the LinkedHashSet keeps
            // the order of selection.
            val first = (mLive3SelectedLive.value ?: emptySet()).toMutableSet().also {
                if (it.contains(workTypeDto)) {
                    it.remove(workTypeDto)
                } else {
                    it.add(workTypeDto)
                }
            }
            mLive3SelectedLive.postValue(LinkedHashSet(first))
        }
    }

    fun cancelSelectedLevel3(workTypeDto: WorkTypeDto?) {
        // A null dto or missing current value still posts: a copy of the current set, or an empty
        // set.
        val hashSet = mLive3SelectedLive.value?.toMutableSet()?.apply {
            if (workTypeDto != null) {
                remove(workTypeDto)
            }
        }
        mLive3SelectedLive.postValue(LinkedHashSet(hashSet ?: emptySet()))
    }

    fun add(disposable: Disposable) {
        mCompositeDisposable.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        mCompositeDisposable.dispose()
    }

    /**
     * 初始化ViewModel数据。
     * @param selected 已选中的 WorkTypeDto 数据集合
     * @param showHotWorkType 是否显示热门工作类型
     * @param showFollowingWorkType 跟进工作类型，0-- 都不跟进, 1-- 跟进职位, 2-- 跟进工人
     */
    fun initializeData(
        selected: Collection<WorkTypeDto?>?,
        showHotWorkType: Boolean,
        showFollowingWorkType: Int,
    ) {
        // 处理 actionTypeSet
        val actionTypeSet = (0x01 or if (showHotWorkType) 0x02 else 0x00).let {
            // Example: showHotWorkType true with FOLLOWING_JOB gives 0x01|0x02|0x04|0x08 = 0x0F;
            // FOLLOWING_WORKER instead gives 0x33; any other value adds nothing.
            if (showFollowingWorkType == FOLLOWING_JOB) {
                it or 0x04 or 0x08
            } else {
                it
            }
        }.let {
            if (showFollowingWorkType == FOLLOWING_WORKER) {
                it or 0x10 or 0x20
            } else {
                it
            }
        }

        // 预设选中值
        val filterNotNull = selected?.filterNotNull()?.toSet()
        // Null entries are dropped; a null selected posts null rather than an empty set.
        mLive3SelectedLive.postValue(filterNotNull)

        // 加载选项数据
        add(
            mWorkTypeRepository.getWorkTypeTree(getApplication<Application>(), actionTypeSet, true, false, false)
                .subscribeOn(Schedulers.io())
                .subscribe({ list ->
                    val filterLevel1s = list.filter { it.source == 0 }
                    // 第一个含有与已选中值相关的二级分类的一级分类, 及该二级分类
                    val pair = filterLevel1s
                        .mapNotNull { level1 ->
                            level1.children?.filterNotNull()?.firstOrNull { it.affinitySelf(selected) }?.let {
                                Pair(level1, it)
                            }
                        }
                        .firstOrNull()

                    // Only first-level entries with source 0 are candidates; the first with a
                    // child matching the preset selection wins, otherwise the first candidate, or
                    // null if none exists.
                    val level1ActivedLive = pair?.first ?: filterLevel1s.firstOrNull()
                    val level2ActivedLive = pair?.second
                    // The unfiltered list is posted. With no observeOn the callback runs on an IO
                    // thread, where postValue is usable; errors are only printed and leave state
                    // unchanged.
                    mWorkTypeFullLive.postValue(list)
                    mLevel1ActiveLive.postValue(level1ActivedLive)
                    mLevel2ActiveLive.postValue(
                        Pair(
                            setOfNotNull(level2ActivedLive).toSet(),
                            level2ActivedLive
                        )
                    )
                }, { it.printStackTrace() })
        )
    }
}
