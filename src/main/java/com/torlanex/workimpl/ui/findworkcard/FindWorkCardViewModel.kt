/*
 * Supports a work-card screen in three steps: searching work types by keyword, showing up to six
 * hot work types picked at random, and publishing the chosen work type ids and city codes. The
 * search and hot-type requests run on the IO scheduler and post their results. Their errors are
 * only logged and swallowed, so the matching LiveData keeps its previous value. Publishing passes
 * through the loading, business-error and system-exception transformers and posts whether the
 * response was successful.
 */
package com.torlanex.workimpl.ui.findworkcard

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.repo.WorkRepository
import com.torlanex.workimpl.repo.WorkTypeRepository
import com.jz.basic.log.LogProxy
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import io.reactivex.schedulers.Schedulers
import kotlin.random.Random

class FindWorkCardViewModel(application: Application) :
    EasyAndroidViewModelKt(application) {

    companion object {
        private const val TAG = "FindWorkCardViewModel"
    }

    private val mWorkTypeRepository = WorkTypeRepository()
    private val mWorkRepository = WorkRepository()

    private val _mSearchWorkTypesLiveData = MutableLiveData<List<WorkTypeDto>>()
    val mSearchWorkTypesLiveData: LiveData<List<WorkTypeDto>> get() = _mSearchWorkTypesLiveData

    private val _mHotWorkTypesLiveData = MutableLiveData<List<WorkTypeDto>>()
    val mHotWorkTypesLiveData: LiveData<List<WorkTypeDto>> get() = _mHotWorkTypesLiveData

    private val _mPublishFindWorkLiveData = MutableLiveData<Boolean>()
    val mPublishFindWorkLiveData: LiveData<Boolean> get() = _mPublishFindWorkLiveData

    fun searchWorkTypes(keyword: String) {
        val disposable = mWorkTypeRepository
            .searchWorkTypes(getApplication(), 2, keyword)
            .subscribeOn(Schedulers.io())
            .doOnError { e: Throwable ->
                LogProxy.instance().e(TAG, "searchWorkTypes: $e")
            }
            .subscribe({
                // postValue is used because there is no observeOn, so this callback runs on an IO
                // thread.
                _mSearchWorkTypesLiveData.postValue(it)
            }, { })
        add(disposable)
    }

    fun getHotWorkTypes() {
        val disposable = mWorkTypeRepository
            .getHotWorkTypes(getApplication(), 2)
            .subscribeOn(Schedulers.io())
            .doOnError { e: Throwable ->
                LogProxy.instance().e(TAG, "getHotWorkTypes: $e")
            }
            .subscribe({
                val hotWorkTypeList = mutableListOf<WorkTypeDto>()
                // Each pick is removed from the list, so the six items are distinct. With 10
                // items, the random index is drawn from sizes 10, 9, 8, 7, 6 and 5 in turn. This
                // also shrinks the list that the repository emitted.
                if (it.size > 6) {
                    for (i in 0 until 6) {
                        val randomPosition = Random.nextInt(it.size)
                        hotWorkTypeList.add(it[randomPosition])
                        it.removeAt(randomPosition)
                    }
                } else {
                    // Six or fewer types are shown as they are, in their original order, with no
                    // shuffling.
                    hotWorkTypeList.addAll(it)
                }
                _mHotWorkTypesLiveData.postValue(hotWorkTypeList)
            }, { })
        add(disposable)
    }

    fun publishFindWork(workTypeIds: String, cityCodes: String) {
        val disposable = mWorkRepository
            .updateWorkerInfo(
                workTypeIds,
                cityCodes,
            )
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessErrTipsProcessTransformer(this))
            .compose(SystemExceptionTipsProcessTransformer(this))
            .subscribe {
                // An unsuccessful response posts false rather than leaving the value unchanged.
                _mPublishFindWorkLiveData.postValue(it.success())
            }
        add(disposable)
    }

}
