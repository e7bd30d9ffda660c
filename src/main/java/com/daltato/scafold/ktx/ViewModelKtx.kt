/*
 * Helpers that build a MutableLiveData, returned as read-only LiveData, preset with a given
 * non-null value or with an Error Resource.
 */
package com.daltato.scafold.ktx

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.daltato.data.protocol.Resource

fun <T> createLiveData(data: T? = null): LiveData<T> {
    val liveData: MutableLiveData<T> = MutableLiveData()
    data?.let {
        liveData.value = it
    }

    return liveData
}

fun <T> createErrorLiveData(): LiveData<Resource<T>> {
    return MutableLiveData<Resource<T>>().apply {
        this.value = Resource.Error()
    }
}
