/*
 * Shows a grid of work types the user can pick, taken from the user's publish history, or, when
 * that history is empty, from up to nine random entries of the work type tree. Each item click
 * first runs checkLimit, which updates the shared `current` list, and only then toggles the
 * adapter's selection. A background lookup keyed on each selected item's pid then passes `current`
 * and the distinct non-null results to `workTypeSelectListener` on the main thread. Loading starts
 * only when `initData` is called, and every subscription is kept so it can be disposed on detach.
 */
package com.torlanex.workimpl.ui.publishrecruit.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import com.torlanex.workimpl.repo.WorkTypeRepository
import com.torlanex.workimpl.ui.publishrecruit.adapter.HotHistoryWorkTypeAdapter
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.textview.setTextBoldDefault
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkLayoutHotHistoryWorkTypeBinding
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class HotHistoryWorkTypeView : LinearLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        initView()
    }

    private lateinit var binding: WorkLayoutHotHistoryWorkTypeBinding
    /**
     * Receives the live `current` list rather than a copy, plus the looked-up entries for the
     * parents of the selected items.
     */
    var workTypeSelectListener: ((current: List<WorkTypeDto>, other: List<WorkTypeDto>) -> Unit)? =
        null
    private val mWorkTypeAdapter = HotHistoryWorkTypeAdapter()
    private var workTypeData = mutableListOf<WorkTypeDto>()
    private val disposables = mutableListOf<Disposable>()
    /**
     * Selection state. Only checkLimit changes it, and it may disagree with the adapter's
     * `selectedIdList` if items are changed elsewhere.
     */
    val current = mutableListOf<WorkTypeDto>()

    private fun initView() {
        binding = WorkLayoutHotHistoryWorkTypeBinding.inflate(
            LayoutInflater.from(context), this, true
        )
        binding.rvWorkTypeView.run {
            layoutManager = GridLayoutManager(this.context, 3)
            adapter = mWorkTypeAdapter
        }
        binding.tvTipsTitle.setTextBoldDefault()

        // checkLimit runs before the adapter toggle, so a rejected click leaves both `current` and
        // the grid highlight unchanged.
        binding.rvWorkTypeView.attachOnItemClickListener { _, position, _ ->
            val item = mWorkTypeAdapter.dataList[position]
            if (checkLimit(item)) {
                if (mWorkTypeAdapter.selectedIdList.contains(item.id)) {
                    mWorkTypeAdapter.removeSelectedWorkTypeId(position, item.id)
                } else {
                    mWorkTypeAdapter.addSelectedWorkTypeId(position, item.id)
                }
                // A snapshot is taken so the io thread iterates a stable list while later clicks
                // keep changing `current` on the main thread.
                val selected = current.toList()
                val disposable = Observable.create<List<WorkTypeDto?>> {
                    val data = mutableListOf<WorkTypeDto?>()
                    selected.forEach { dto ->
                        data.add(WorkTypeRepository().about(context, 2, dto.pid!!))
                    }
                    // Emits exactly one list and never completes. The disposable is still kept so
                    // the observer is released on detach.
                    it.onNext(data)
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        workTypeSelectListener?.invoke(
                            current,
                            it.filterNotNull().distinct()
                        )
                    }
                disposables.add(disposable)
            }
            true
        }

    }

    /**
     * Fills the grid from publish history and falls back to hetHotWorkTypeData when nothing usable
     * comes back.
     */
    private fun getHistoryData() {
        val disposable = PublishRecruitmentRepository.getHistoryPublishData()
            .map {
                // Company-exclusive entries are removed off the main thread. When `data` is null,
                // the response passes through unchanged.
                it.data?.filterNotNull()?.let { dto ->
                    it.data = WorkTypeRepository().excludeCompanyExclusive(context, dto)
                }
                it
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(LoadingCountProcessTransformer(ActivityLoadingCountProcessor(context as Activity, null)))
            .subscribe({
                // After filtering, an empty or null list also triggers the fallback. Errors are
                // swallowed, so visibility stays as it was.
                if (it.data.isNullOrEmpty()) {
                    hetHotWorkTypeData()
                } else {
                    visibility = VISIBLE
                    workTypeData = it.data!!.toMutableList()
                    mWorkTypeAdapter.setNewDataList(workTypeData)
                    binding.tvTipsTitle.text = "历史选择工种"
                    binding.tvTipsTitle.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.work_vector_ic_history_work_type,
                        0,
                        0,
                        0
                    )
                }
            }, {})
        disposables.add(disposable)
    }

    /**
     * Builds the fallback grid from the work type tree instead of the user's history.
     */
    private fun hetHotWorkTypeData() {
        val disposable = WorkTypeRepository().getWorkTypeTree(context, 2, false, false, false)
            .map {
                // Only the first root is kept, with its filtered children. If that root or its
                // children are null, the whole list passes through unchanged.
                it.firstOrNull()?.children?.filterNotNull()?.let { chils ->
                    it.firstOrNull()?.children = WorkTypeRepository().excludeCompanyExclusive(
                        context,
                        chils
                    ).toMutableList()
                    listOf(it.firstOrNull()!!)
                } ?: it
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Flattens the children of each child of the first root into one pool of
                // third-level entries, skipping nulls.
                val second = it.getOrNull(0)
                val thirdChild = second?.children ?: emptyList()
                val grandChildren = ArrayList<WorkTypeDto>()
                thirdChild.forEach { third ->
                    grandChildren.addAll((third?.children ?: emptyList()).filterNotNull())
                }

                // With 20 entries in the pool, 9 random ones are shown; with 5, all 5 are shown in
                // random order; with 0, the view is hidden.
                workTypeData = grandChildren.shuffled().take(9).toMutableList()
                if (workTypeData.isNotEmpty()) {
                    visibility = VISIBLE
                    mWorkTypeAdapter.setNewDataList(workTypeData)
                    binding.tvTipsTitle.text = "热门工种"
                    binding.tvTipsTitle.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.work_vector_ic_hot_work_type,
                        0,
                        0,
                        0
                    )
                } else {
                    visibility = GONE
                }
            }, {
                // A failed tree load hides the whole view rather than showing an empty grid.
                visibility = GONE
            })
        disposables.add(disposable)
    }

    // Toggles the selection; at most 3 per parent type and at most 3 parent types
    private fun checkLimit(workTypeDto: WorkTypeDto): Boolean {
        // Selecting an item that is already in `current` always succeeds and removes it, so
        // deselecting is never blocked.
        if (current.contains(workTypeDto)) {
            current.remove(workTypeDto)
        } else {
            val filter = current.filter {
                it.pid == workTypeDto.pid
            }
            // For example, with three items under pid 7 already selected, a fourth item with pid 7
            // is rejected.
            if (filter.size >= 3) {
                JgjCommonToast.instance().showShortToast(context, "1个大类工种下最多可选择3个小类工种", -2)
                return false
            }

            val existSelectedPIds = current.map { it.pid }.toSet()
            // With pids 1, 2 and 3 already present, an item with pid 4 is rejected. An item with
            // pid 2 still passes this check if its parent has fewer than three selections.
            if (existSelectedPIds.size >= 3 && !existSelectedPIds.contains(workTypeDto.pid)) {
                JgjCommonToast.instance().showShortToast(context, "1个大类工种下最多可选择3个小类工种", -2)
                return false
            }
            current.add(workTypeDto)
        }
        return true
    }

    /**
     * Must be called after the view is attached to an Activity. It is the only entry point that
     * starts loading.
     */
    fun initData() {
        getHistoryData()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Disposes the history, fallback and lookup subscriptions so their callbacks no longer
        // touch a detached view.
        if (disposables.isNotEmpty()) {
            disposables.forEach {
                it.dispose()
            }
        }
    }

}
