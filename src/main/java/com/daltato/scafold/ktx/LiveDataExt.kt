package com.daltato.scafold.ktx

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

// Recomputes on every change once both sources have emitted at least once.
fun <T, A, B> LiveData<A>.combineAndCompute(other: LiveData<B>, onChange: (A, B) -> T): MediatorLiveData<T> {
    // Emission is tracked with flags instead of null checks, so a source that emits null still
    // counts as having emitted.
    var source1emitted = false
    var source2emitted = false

    val data = MediatorLiveData<T>()
    val mergeF = {
        val source1 = this.value
        val source2 = other.value

        if ((source1emitted) && (source2emitted)) {
            source1 as A
            source2 as B
            data.value = onChange(source1, source2)
        }
    }

    data.addSource(this) {
        source1emitted = true
        mergeF.invoke()
    }

    data.addSource(other) {
        source2emitted = true
        mergeF.invoke()
    }
    return data
}

// Computes only when both sources have emitted since the last result, then waits for both again.
fun <T, A, B> LiveData<A>.combineAndComputePacked(other: LiveData<B>, onChange: (A, B) -> T): MediatorLiveData<T> {
    var source1emitted = false
    var source2emitted = false

    val data = MediatorLiveData<T>()
    val mergeF = {
        val source1 = this.value
        val source2 = other.value

        if ((source1emitted) && (source2emitted)) {
            source1 as A
            source2 as B
            data.value = onChange(source1, source2)
            // Clearing both flags makes the next result wait for a fresh emission from each
            // source, so a change on one side alone produces nothing.
            source1emitted = false
            source2emitted = false
        }
    }

    data.addSource(this) {
        source1emitted = true
        mergeF.invoke()
    }

    data.addSource(other) {
        source2emitted = true
        mergeF.invoke()
    }
    return data
}

// Ignores null; sets directly on the main thread, posts from any other thread.
fun <T> MutableLiveData<T>.safeChangeValue(value: T?) {
    if (value == null) {
        return
    }
    if (Looper.getMainLooper().thread === Thread.currentThread()) {
        setValue(value)
    } else {
        // postValue keeps only the latest value if several are posted before the main thread runs.
        postValue(value)
    }
}
