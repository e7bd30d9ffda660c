/*
 * Searches work types by name with a substring match. On creation it loads the work type tree once
 * and flattens every top-level node's children into one list held in mAreaLive. A MediatorLiveData
 * reruns the search whenever either the key or that list changes. Each new search disposes the
 * previous one before filtering on a computation thread. While the key is blank or the list is
 * missing or empty, the result is null.
 */
package com.torlanex.workimpl.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.repo.WorkTypeRepository
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class WorkTypeFlowSearchViewModel(application: Application) :
    EasyAndroidViewModelKt(application) {

    private var mLoadAreaDisposable: Disposable? = null
    private var mSearchDisposable: Disposable? = null

    /**
     * Starts with a null value, so once the mediator is observed its sources deliver null and the
     * first result posted is null.
     */
    private val mSearchKeyLive = MutableLiveData<String?>(null)
    private val mAreaLive: MutableLiveData<List<WorkTypeDto>?> = MutableLiveData(null)

    private val mCompoundResultLive = MediatorLiveData<List<WorkTypeDto>?>()
    private val mWorkTypeRepository = WorkTypeRepository()

    val searchKeyLive: LiveData<String?>
        get() = mSearchKeyLive

    val resultLive: LiveData<List<WorkTypeDto>?>
        get() = mCompoundResultLive

    init {
        // loadArea starts before the sources are attached, but its result arrives later through
        // postValue, so the mediator still receives it.
        loadArea()
        mCompoundResultLive.apply {
            addSource(mSearchKeyLive) {
                searchInternal(it, mAreaLive.value)
            }
            addSource(mAreaLive) {
                searchInternal(mSearchKeyLive.value, it)
            }
        }
    }

    fun search(key: String?) {
        // postValue lets callers use any thread, and several keys posted before the main thread
        // runs collapse into the last one.
        mSearchKeyLive.postValue(key)
    }

    private fun loadArea() {
        mLoadAreaDisposable?.dispose()
        mLoadAreaDisposable = mWorkTypeRepository.getWorkTypeTree(getApplication(), 1,
            false,
            false,
            false
        ).map {
            // Only second-level entries are kept: two parents with 3 and 2 children give 5 items,
            // the parents themselves are dropped and null children are skipped.
            val ans: ArrayList<WorkTypeDto> = ArrayList()
            for (dto in it) {
                dto.children?.let { list ->
                    ans.addAll(list.filterNotNull())
                }
            }
            ans
        }.subscribeOn(Schedulers.io()).subscribe({
            mAreaLive.postValue(it)
        }, {
            // On failure the list becomes null, and every search then yields null.
            mAreaLive.postValue(null)
        })
    }

    private fun searchInternal(key: String?, area: List<WorkTypeDto>?) {
        mSearchDisposable?.dispose()
        // For example, a key of "  " or an empty list posts null without starting a filter.
        if (key.isNullOrBlank() || area.isNullOrEmpty()) {
            mCompoundResultLive.postValue(null)
            return
        }
        mSearchDisposable = Observable.fromCallable {
            area.filter {
                // The match is case-sensitive, and entries with a null name never match.
                it.name?.contains(key) == true
            }
        }.subscribeOn(Schedulers.computation()).subscribe {
            mCompoundResultLive.postValue(it)
        }
    }

    override fun onCleared() {
        mLoadAreaDisposable?.dispose()
        mSearchDisposable?.dispose()
        super.onCleared()
    }

}
