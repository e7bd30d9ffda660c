package com.torlanex.workimpl.widget.worktypeselector.tree

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.repo.WorkTypeRepository
import com.torlanex.workimpl.widget.worktypeselector.vo.CompanyExclusiveVo
import io.reactivex.schedulers.Schedulers

/**
 * The data of [WorkTypeThirdTreeSelectorView]: the trades (level 1, the picker's tree of the open
 * market), the work types of the trade open (level 2, then the trade's company-exclusive entries),
 * which of them are open and the specialties (level 3) picked, [selected] to start with.
 */
class WorkTypeThirdTreeSelectorCore(context: Context, selected: Collection<WorkTypeDto>? = null) {
    private val mLevel1Live = MutableLiveData<List<WorkTypeDto>>()
    private val mLevel1ExpandLive = MutableLiveData<WorkTypeDto>()
    private val mLevel2Live = MutableLiveData<List<Any>?>()
    private val mLevel2ExpandLive = MutableLiveData<Pair<Set<WorkTypeDto>, WorkTypeDto?>>()
    private val mSelectedLive = MutableLiveData<Set<WorkTypeDto>>(selected.orEmpty().toSet())

    val workTypeLevel1Live: LiveData<List<WorkTypeDto>> get() = mLevel1Live
    val workTypeLevel1ExpandLive: LiveData<WorkTypeDto> get() = mLevel1ExpandLive
    val workTypeLevel2Live: LiveData<List<Any>?> get() = mLevel2Live
    val workTypeLevel2ExpandLive: LiveData<Pair<Set<WorkTypeDto>, WorkTypeDto?>> get() = mLevel2ExpandLive
    val selectedLive: LiveData<Set<WorkTypeDto>> get() = mSelectedLive

    init {
        WorkTypeRepository().getWorkTypeTree(context.applicationContext, WorkTypeRepository.NORMAL, false, false, false)
            .subscribeOn(Schedulers.io())
            .subscribe({ list ->
                val trades = list.filter { it.source == 0 }
                val picked = mSelectedLive.value.orEmpty()
                // the trade holding the first pick opens, else the first trade
                val open = trades.firstOrNull { trade -> trade.children.orEmpty().any { it.affinitySelf(picked) } } ?: trades.firstOrNull()
                mLevel1Live.postValue(trades)
                open?.let { mLevel1ExpandLive.postValue(it) }
                mLevel2Live.postValue(open?.let { trade ->
                    trade.children.orEmpty() + trade.companyExclusive.orEmpty().map { CompanyExclusiveVo(false, it) }
                })
            }, { mLevel2Live.postValue(null) })
    }

    /** Opens the work types of the trade open that hold a pick, and scrolls to the first of them. */
    fun expandLevel2BySelected() {
        val picked = mSelectedLive.value.orEmpty()
        val holding = mLevel2Live.value.orEmpty().filterIsInstance<WorkTypeDto>().filter { level2 -> picked.any { it.pid == level2.id } }
        if (holding.isNotEmpty()) mLevel2ExpandLive.value = holding.toSet() to holding.first()
    }
}
