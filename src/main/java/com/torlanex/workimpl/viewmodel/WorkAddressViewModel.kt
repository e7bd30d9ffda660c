/*
 * Keeps a user's list of expected work addresses, loaded from and uploaded to WorkRepository, and
 * exposes it through resultLiveData and the derived addressListData. loadAddressListData fetches
 * the list, keeps one entry per cityCode and marks a selected item, or builds a one-item list from
 * the stored city when the request fails. The add, edit, remove and select methods change the list
 * inside the current LiveData value in place, then call flushed to re-emit it and
 * postAddressListData to upload the whole list. saveToLocalCity stores the chosen city for the
 * page set by setFromPage, which defaults to the find-work page. The companion method adds one
 * address without a view model and runs a callback no earlier than a given uptime.
 */
package com.torlanex.workimpl.viewmodel

import android.app.Application
import android.os.SystemClock
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.torlanex.workimpl.bean.address.WorkExpectAddress.AddressResult
import com.torlanex.workimpl.bean.address.WorkExpectAddress.ExpectAddressItem
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.repo.WorkRepository
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.city.repo.NewCityDataRepo
import com.jz.common.utils.CommonLocationInfo
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.extension.subscribeIoObserveMain
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.processor.UnaidedTipsProcessor
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class WorkAddressViewModel(application: Application) : EasyAndroidViewModelKt(application) {

    private val workRepository = WorkRepository()

    /**
     * Holds the whole result; edits go into the list inside this value, then flushed reassigns it
     * so observers are notified again.
     */
    internal val resultLiveData = MutableLiveData<AddressResult>()

    // 地址列表数据
    val addressListData: LiveData<MutableList<ExpectAddressItem>?> = Transformations.map(resultLiveData) {
        // The mapped value is the same list object as the result's addressList, so edits made
        // through addressListData.value also change resultLiveData's data.
        it?.addressList
    }

    // 来自 1：找工作页面 2：兼职页
    private var fromPage = 1

    fun loadAddressListData(itemOuter: ExpectAddressItem?) {
        // An explicit item wins; otherwise the first stored find-work city is turned into an item;
        // null when neither exists, even when fromPage is 2.
        val localCity = itemOuter ?: SPCompatUtils.getFindWorkSelectedCity()
            ?.map { ExpectAddressItem(cityCode = it.code, latitude = it.latitude, longitude = it.longitude, poiName = it.poiName) }
            ?.getOrNull(0)
        // Marked before the request so it is already selected whether it is inserted into the list
        // or used as the failure fallback.
        localCity?.select = true
        workRepository.getWorkerExpectAddressList()
            .map {
                // 对数据去重
                it.data?.addressList = (it.data?.addressList ?: arrayListOf())
                    .distinctBy { it.cityCode }
                    .toMutableList()
                // Example: the server returns A and B and localCity matches B, so B is selected;
                // if nothing matches and localCity is set, it is placed at index 0, already
                // selected. Other items' select flags are left as the server sent them.
                val selectFirstAddress = it.data?.addressList?.firstOrNull { item -> item.isSelectLocation(localCity) }
                if (selectFirstAddress == null && localCity != null) {
                    // 接口没有选定地址，当前定位城市接口列表没有地址，则添加到列表中
                    it.data?.addressList?.add(0, localCity)
                } else {
                    selectFirstAddress?.select = true
                }
                // 这里只处理了数据缺少的问题，其他情况未做处理
                it

            }
            .loading(this)
            .exceptionSystemOrBusiness()
            .toastException(this)
            .subscribeIo()
            .subscribe({
                // 地址列表的值可能为 null，需要初始化一下
                it.data?.apply {
                    // Makes addressListData emit an empty list instead of null when the server
                    // sends no addresses.
                    addressList = addressList ?: arrayListOf()
                }
                resultLiveData.postValue(it.data)
            }, {
                // 处理网络请求失败，通过定位模拟地址数据
                val data = AddressResult(arrayListOf<ExpectAddressItem>())
                // The list was just created empty, so this only depends on localCity being
                // non-null.
                if (localCity != null && data.addressList.isNullOrEmpty()) {
                    data.addressList?.add(localCity)
                }
                resultLiveData.postValue(data)
            })
            .add()
    }

    /**
     * Builds the upload from the current result, or an empty one, and optionally puts
     * expectAddressItem first when no entry already matches it.
     */
    fun postAddressListData(expectAddressItem: ExpectAddressItem? = null) {
        Observable.fromCallable {
            val resultData = resultLiveData.value ?: AddressResult()
            expectAddressItem?.apply {
                if (resultData.addressList == null) {
                    resultData.addressList = arrayListOf()
                }
                val findItem = resultData.addressList?.firstOrNull {
                    it.isSelectLocation(expectAddressItem)
                }
                if (findItem == null) {
                    resultData.addressList?.add(0, expectAddressItem)
                }
            }
            // resultData is the same object held by resultLiveData when a value exists, so this
            // swaps the live list for a new deduplicated list before the upload ends. Like the
            // load, it keeps the first entry for each cityCode.
            resultData.addressList = resultData.addressList
                ?.distinctBy { it.cityCode } as MutableList<ExpectAddressItem>?
            resultData
        }
            .flatMap {
                workRepository.postWorkerExpectAddressList(it)
            }
            .loading(this)
            .exceptionSystemOrBusiness()
            .toastException(this)
            .subscribeIoObserveMain()
            .subscribe({
                // Flushing after both outcomes lets the UI pick up the new list and local edits
                // even when the upload fails; the error itself is shown by toastException.
                flushed()
            }, {
                flushed()
            })
            .add()
    }

    /**
     * 添加和编辑预期工作地址
     * @param oldItem 如果是编辑，这里是编辑之前的地址
     */
    fun addAndEditAddress(oldItem: ExpectAddressItem?, newItem: ExpectAddressItem) {
        // When no list is loaded yet, nothing is changed, but the value is still flushed and
        // posted.
        val addressList = addressListData.value
        val findItem = addressList?.firstOrNull {
            it.isSelectLocation(newItem)
        }
        if (oldItem == null) {
            // Adding: a new address goes to index 0 and becomes the selected one; a duplicate is
            // only selected, not inserted.
            if (findItem == null) {
                // 新的item不在表中，添加
                addressList?.add(0, newItem)
                // 默认设置为选中
                setSelectItemAddress(0)
            } else {
                // 新的item在表中，选中该item
                setSelectItemAddress(findItem)
            }
        } else {
            // Editing into an address that already matches an entry leaves the list as it was;
            // only a different target replaces the old entry at its index.
            if (findItem == null) {
                // 编辑的地址和老的地址不同，修改然后提交列表
                val oldIndex = addressList?.indexOfFirst {
                    it.isSelectLocation(oldItem)
                } ?: -1
                if (oldIndex != -1) {
                    // 修改
                    newItem.select = oldItem.select
                    addressList?.set(oldIndex, newItem)
                }
            }
        }
        // flushed uses setValue, so this method and the other list editors must run on the main
        // thread.
        flushed()
        postAddressListData()
    }

    fun removeAddress(item: ExpectAddressItem?) {
        val addressList = addressListData.value
        val findIndex = addressList?.indexOfFirst {
            it.isSelectLocation(item)
        } ?: -1
        if (findIndex != -1) {
            addressList?.removeAt(findIndex)
        }
        // Exactly one address left is always selected; with more left after removing the selected
        // one, none is marked and getSelectItemAddress falls back to index 0.
        if (addressList?.size == 1) {
            // 移除后只剩下一个地址，这个地址是选中的
            addressList.getOrNull(0)?.apply {
                select = true
            }
        }
        flushed()
        postAddressListData()
    }

    /**
     * Returns the first selected item, else the first item; null when no list is loaded or it is
     * empty.
     */
    fun getSelectItemAddress(): ExpectAddressItem? {
        val addressList = addressListData.value ?: return null
        return addressList.firstOrNull {
            it.select
        } ?: addressList.getOrNull(0)
    }

    fun setSelectItemAddress(expectAddressItem: ExpectAddressItem) {
        val addressList = addressListData.value
        addressList?.forEach {
            // Every item's flag is recomputed, so a previous selection is cleared unless it
            // matches the new item.
            it.select = it.isSelectLocation(expectAddressItem)
        }
        // 保存到本地
        saveToLocalCity(expectAddressItem)
    }

    /**
     * An index outside the list clears every flag and saves nothing locally.
     */
    private fun setSelectItemAddress(position: Int) {
        val addressList = addressListData.value
        addressList?.forEach {
            it.select = false
        }
        addressList?.getOrNull(position)?.apply {
            select = true
            saveToLocalCity(this)
        }
    }

    fun setFromPage(fromPage: Int) {
        this.fromPage = fromPage
    }

    // 标记是事件选择的地址，还是根据定位选中的城市（让外层地址选择的城市和定位的地址区别开来）
    var editSelectAddress = false

    fun saveToLocalCity(item: ExpectAddressItem, editSelectAddress: Boolean = true) {
        // When no city is found for the code, nothing is stored but editSelectAddress is still
        // updated; the found city object gets this item's coordinates and name.
        NewCityDataRepo.getCityData(item.cityCode)?.apply {
            latitude = item.latitude
            longitude = item.longitude
            poiName = item.poiName
            // A fromPage other than 1 or 2 stores nothing.
            when (fromPage) {
                1 -> {
                    SPCompatUtils.saveFindWorkSelectedCity(listOf(this))
                }
                2 -> {
                    SPCompatUtils.savePartTimeJobSelectedCity(listOf(this))
                }
            }
        }
        this@WorkAddressViewModel.editSelectAddress = editSelectAddress
    }

    fun locationInfo2ExpectAddressItem(commonLocationInfo: CommonLocationInfo): ExpectAddressItem {
        // Code priority is hometownCode, then cityCode, then provinceCode; poiName is always
        // empty.
        val cityCode = if (commonLocationInfo.hometownCode.isNullOrEmpty()) {
            if (commonLocationInfo.cityCode.isNullOrEmpty()) {
                commonLocationInfo.provinceCode
            } else {
                commonLocationInfo.cityCode
            }
        } else {
            commonLocationInfo.hometownCode
        }
        return ExpectAddressItem(cityCode = cityCode, poiName = "", latitude = "${commonLocationInfo.latitude}", longitude = "${commonLocationInfo.longitude}")
    }

    private fun flushed() {
        // Reassigning the same object makes LiveData send it to observers again even though
        // nothing was replaced.
        resultLiveData.value = resultLiveData.value
    }

    companion object {
        @JvmStatic
        fun postExpectAddressItem(activity: FragmentActivity, resultItem: RxBusAddressBean, closeTime: Long, runnable: Runnable): Disposable {
            val newExpectAddressItem = ExpectAddressItem()
            // Same priority as locationInfo2ExpectAddressItem, with adCode first and snippet used
            // as poiName.
            val cityCode = if (resultItem.adCode.isNullOrEmpty()) {
                if (resultItem.cityCode.isNullOrEmpty()) {
                    resultItem.provinceCode
                } else {
                    resultItem.cityCode
                }
            } else {
                resultItem.adCode
            }
            newExpectAddressItem.apply {
                this.cityCode = cityCode
                latitude = "${resultItem.latitude}"
                longitude = "${resultItem.longitude}"
                poiName = resultItem.snippet
            }
            val workRepository = WorkRepository()
            return workRepository.getWorkerExpectAddressList()
                .map {
                    // 已经添加，不重复添加
                    if (!newExpectAddressItem.isSelectLocation(it.data?.addressList)) {
                        it.data?.addressList?.add(0, newExpectAddressItem)
                    }
                    it.data
                }
                .flatMap { result ->
                    workRepository.postWorkerExpectAddressList(result)
                }
                .flatMap {
                    val observable = Observable.just(it)
                    // 这里根据关闭时间延时 runnable
                    val diff = closeTime - SystemClock.uptimeMillis()
                    (if (diff > 0) {
                        observable.delay(diff, TimeUnit.MILLISECONDS)
                    } else {
                        observable
                    })
                }
                .loading(ActivityLoadingCountProcessor(activity, activity))
                .exceptionSystemOrBusiness()
                .toastException(UnaidedTipsProcessor(activity))
                .subscribeIoObserveMain()
                .subscribe {
                    // Runs only after a successful upload; errors are just shown as toasts. The
                    // caller owns the returned Disposable.
                    runnable.run()
                }
        }
    }
}
