/*
 * Adapts a MutableLiveData into a plain function so each received address bean is posted to it.
 */
package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import androidx.lifecycle.MutableLiveData
import com.jz.common.bean.RxBusAddressBean

private class AddressLiveDataPoster(private val liveData: MutableLiveData<RxBusAddressBean>) : (RxBusAddressBean) -> Unit {
    override fun invoke(bean: RxBusAddressBean) {
        liveData.postValue(bean)
    }
}
