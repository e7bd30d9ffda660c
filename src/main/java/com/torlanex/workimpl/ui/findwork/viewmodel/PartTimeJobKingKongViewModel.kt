/*
 * Loads one page at a time of part-time job listings for a sector and an optional city from
 * WorkListRepository, and delivers each page's list on the main thread through mWorkListLiveData.
 * The page counter is the only state kept between calls. A refresh resets it to 1 and a load-more
 * advances it. A failed or unsuccessful response steps it back, so the next load-more asks for the
 * same page again.
 */
package com.torlanex.workimpl.ui.findwork.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.bean.worklist.WorkListEntityResult
import com.torlanex.workimpl.repo.WorkListRepository
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import io.reactivex.android.schedulers.AndroidSchedulers

class PartTimeJobKingKongViewModel(application: Application) :
    EasyAndroidViewModelKt(application) {

    val currentPage: Int
        get() = _currentPage


    val mWorkListLiveData: LiveData<List<WorkListEntity>>
        get() = _mWorkListLiveData
    private val _mWorkListLiveData: MutableLiveData<List<WorkListEntity>> = MutableLiveData()


    private var _currentPage = 1

    /**
     * 获取兼职列表数据
     */
    fun getWorkListData(
        sectors: String,
        cityCode: String? = null,
        isRefresh: Boolean = true,
        isInitData: Boolean = false
    ) {
        // For example, a load-more from page 3 requests page 4, while a refresh requests page 1
        // whatever the current page is.
        _currentPage = if (isRefresh) {
            1
        } else {
            _currentPage + 1
        }
        var preLoadCompose = WorkListRepository
            .getPartTimeJobKingKongWorkList(
                sectors = sectors,
                cityCode = cityCode,
                page = _currentPage
            )
            .observeOn(AndroidSchedulers.mainThread())
            .compose(BusinessErrTipsProcessTransformer(this)).exceptionSystemOrBusiness()
        // LoadingCountProcessTransformer is added only when isInitData is true, so plain refreshes
        // and load-mores skip it.
        if (isInitData) {
            preLoadCompose =
                preLoadCompose.compose(LoadingCountProcessTransformer(this))
        }
        val disposable = preLoadCompose
            .subscribe({ respRoot: RespRoot<WorkListEntityResult> ->
                if (respRoot.success() && respRoot.data != null) {
                    // Observers get only this page's items, not a running total, so the caller has
                    // to append them when currentPage is above 1.
                    _mWorkListLiveData.value = respRoot.data?.list
                } else {
                    // A null value tells observers that the load did not produce data.
                    _mWorkListLiveData.value = null
                    // This rolls the page back, for example from 4 to 3, so a retry requests page
                    // 4 again, and page 1 never drops to 0.
                    if (_currentPage > 1) {
                        _currentPage -= 1
                    }
                }
            }, {
                _mWorkListLiveData.value = null
                if (_currentPage > 1) {
                    _currentPage -= 1
                }
            })
        add(disposable)
    }

}
