/*
 * Loads all work types once at creation on an io thread and publishes two views of them. One is
 * the wrapped first-level list. The other is a flat list in which each group's title cell is
 * followed by its children's content cells. activeLive holds the id last passed to active. Every
 * subscription is collected in one CompositeDisposable, which is disposed in onCleared.
 */
package com.torlanex.workimpl.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.workimpl.bean.bean.WorkTypeSelectResult
import com.torlanex.workimpl.bean.bean.WorkTypeWrap
import com.torlanex.workimpl.bean.vo.WorkTypeSecondCellForLevel2Vo
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.util.WorkTypeWrapper

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class WorkTypeLevel2SelectorCoreViewModel(application: Application) :
    AndroidViewModel(application) {

    /**
     * Built from the application rather than an activity, so it can live as long as the view
     * model.
     */
    private val mWorkTypeService: WorkTypeService = WorkTypeService(application)

    private val mFirstListLive: MutableLiveData<List<WorkTypeWrap>> = MutableLiveData()

    private val mSecondListLive: MutableLiveData<List<WorkTypeSecondCellForLevel2Vo>> =
        MutableLiveData()

    private val mActiveLive: MutableLiveData<Long> = MutableLiveData()

    private val mSelectedResultLive: MutableLiveData<WorkTypeSelectResult> = MutableLiveData()

    val firstListLive: LiveData<List<WorkTypeWrap>>
        get() = mFirstListLive

    val secondListLive: LiveData<List<WorkTypeSecondCellForLevel2Vo>>
        get() = mSecondListLive

    val activeLive: LiveData<Long>
        get() = mActiveLive

    val selectionResultLive: LiveData<WorkTypeSelectResult>
        get() = mSelectedResultLive

    private val mCompositeDisposable = CompositeDisposable()

    init {
        loadWorkType()
    }

    fun select(id: Long) {


    }

    fun unselect(id: Long) {

    }

    fun resetSelected(ids: Collection<Long>) {

    }

    fun active(id: Long) {
        // The id is posted as given, with no check that it exists in either list.
        mActiveLive.postValue(id)
    }

    private fun loadWorkType() {
        auto(Observable.fromCallable {
            // queryAllWorkType runs on the io thread, and the two parts of its result go to
            // wrapToDisplay in order, first then second.
            return@fromCallable mWorkTypeService.queryAllWorkType()
        }.subscribeOn(Schedulers.io()).subscribe({
            val ans = WorkTypeWrapper.wrapToDisplay(it.first, it.second)
            // The first list is posted before the second, so observers may receive them in
            // separate main-thread dispatches.
            mFirstListLive.postValue(ans)
            mSecondListLive.postValue(buildSecondList(ans))
        }, {}))
    }

    private fun buildSecondList(wrapped: List<WorkTypeWrap>): ArrayList<WorkTypeSecondCellForLevel2Vo> {
        // Two groups with 2 and 0 children give four cells: title, content, content, title.
        val ans = ArrayList<WorkTypeSecondCellForLevel2Vo>()
        for (wrap in wrapped) {
            ans.add(WorkTypeSecondCellForLevel2Vo.createTitle(wrap))
            for (child in wrap.children) {
                ans.add(WorkTypeSecondCellForLevel2Vo.createContent(child))
            }
        }
        return ans
    }

    private fun auto(disposable: Disposable) {
        // Collects each disposable so that onCleared can release them all at once.
        mCompositeDisposable.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        // After this call, any disposable added to the composite is disposed at once.
        mCompositeDisposable.dispose()
    }
}
