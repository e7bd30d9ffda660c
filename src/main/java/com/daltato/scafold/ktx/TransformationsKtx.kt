/*
 * Extension functions that reshape LiveData streams, whether their values are Resource objects or
 * plain values, built on MediatorLiveData. The switch-map variants point a result at a new inner
 * LiveData for each outer value. The map variants filter and convert each value of a single
 * source. atLeastOne and matchAll fold several Boolean sources into one OR or AND value.
 */
package com.daltato.scafold.ktx

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import com.daltato.data.protocol.Resource
import com.daltato.data.protocol.handle

fun <X, Y> LiveData<X>.switchMapSuccess(switchMapFunction: Function<X, LiveData<Y>>): LiveData<Y> {
    // Holds the inner LiveData that currently feeds result, so the next outer value can detach it.
    var mSource: LiveData<Y>? = null
    val result: MediatorLiveData<Y> = MediatorLiveData()
    result.addSource(this, object : Observer<X> {
        override fun onChanged(x: X) {
            val data = switchMapFunction.apply(x)
            // The same inner instance means its observer is already attached, so the function
            // returns early and keeps that observer.
            if (mSource === data) {
                return
            }
            // The previous inner source is detached before the swap; otherwise its later values
            // would still reach result.
            if (mSource != null) {
                result.removeSource(mSource!!)
            }
            mSource = data
            if (mSource != null) {
                // Values that are not Resource are dropped. For a Resource, handle's success
                // callback forwards the whole Resource unchanged to result through an unchecked
                // cast to Y.
                result.addSource(mSource!!) { o ->
                    if (o is Resource<*>) {
                        o.handle(success = {
                            result.value = o as Y
                        })
                    }
                }
            }
        }
    })
    return result
}

/**
 * 根据自定义条件切换LiveData
 *
 * @param isCanMap 判断是否切换，限定需要对传入的[com.daltato.data.protocol.Resource]对象进行判断
 * @param switchMapFunction 切换方法，结合[Transformations.switchMap]使用
 * @return
 */
fun <X, Y> LiveData<X>.switchMapCustom(
    isCanMap: (o: Y) -> Boolean,
    switchMapFunction: Function<X, LiveData<Y>>
): LiveData<Y> {
    // Switches the same way as switchMapSuccess, but isCanMap decides, for each inner value,
    // whether it is forwarded.
    var mSource: LiveData<Y>? = null
    val result: MediatorLiveData<Y> = MediatorLiveData()
    result.addSource(this, object : Observer<X> {
        override fun onChanged(x: X) {
            val data = switchMapFunction.apply(x)
            if (mSource === data) {
                return
            }
            if (mSource != null) {
                result.removeSource(mSource!!)
            }
            mSource = data
            if (mSource != null) {
                result.addSource(mSource!!) { o ->
                    if (isCanMap.invoke(o)) {
                        result.value = o
                    }
                }
            }
        }
    })
    return result
}

/**
 * Success becomes a new Success holding block applied to its data, which may be null. Loading and
 * Error are reused as they are through an unchecked cast.
 */
fun <T, P> Resource<T?>.map(block: T?.() -> P?): Resource<P?> {

    return when (this) {
        is Resource.Success -> Resource.Success(this.data.block())

        is Resource.Loading -> this as Resource<P?>

        is Resource.Error -> this as Resource<P?>
    }
}

/**
 * 基于Google [Function]的扩展方法，用于对LiveData的value进行变换
 *
 * LiveData的value（即：Resource）均为 Resource的success状态时变换起作用，否则不发送新值
 *
 * 调用示例：
 * public LiveData<String> post() {
 *   LiveData<Resource<OrderCreation>> source = orderService.createOrder(xxxxx); // 网络请求任务
 *   return source.mapSuccess(input -> input.map(OrderCreation::getUrl()).getNullable()); // 提取网络请求返回结果中的url字段
 * }
 */
fun <X, Y> LiveData<X>?.mapSuccess(mapFunction: Function<X, Y>): LiveData<Y> {
    // A null receiver yields an empty liveData builder, which sets no value, so observers receive
    // nothing.
    if (this == null) {
        return liveData { }
    }
    val data: MediatorLiveData<Y> = MediatorLiveData()
    // Values that are not Resource are ignored. For a Resource, handle's success callback passes
    // the whole Resource, not its data, to mapFunction.
    data.addSource(this) { o ->
        if (o is Resource<*>) {
            o.handle(success = {
                data.value = mapFunction.apply(o as X)
            })
        }
    }
    return data
}

/**
 * 基于Google [Function]的扩展方法，用于对LiveData的value进行变换
 *
 * LiveData的value（即：Resource）为 Resource的success状态时变换起作用；
 * 为error状态时调用[mapErrorFunction]，不发送新值
 */
fun <X, Y> LiveData<X>?.mapSuccessAndError(
    mapFunction: Function<X, Y>,
    mapErrorFunction: () -> Unit
): LiveData<Y> {
    if (this == null) {
        return liveData { }
    }
    val data: MediatorLiveData<Y> = MediatorLiveData()
    data.addSource(this) { o ->
        if (o is Resource<*>) {
            // mapErrorFunction takes no argument, and nothing is emitted for an error.
            o.handle(success = {
                data.value = mapFunction.apply(o as X)
            }, error = {
                mapErrorFunction()
            })
        }
    }
    return data
}

/**
 * Both success and error Resources go through mapFunction. No loading callback is passed to
 * handle.
 */
fun <X, Y> LiveData<X>.mapNoLoading(mapFunction: Function<X?, Y?>): LiveData<Y?> {
    val data: MediatorLiveData<Y?> = MediatorLiveData()
    data.addSource(this) { o ->
        if (o is Resource<*>) {
            o.handle(success = {
                data.value = mapFunction.apply(o as X?)
            }, error = {
                data.value = mapFunction.apply(o as X?)
            })
        }
    }
    return data
}

/**
 * 根据自定义条件进行变换
 *
 * @param isCanMap 判断是否进行变换
 * @param mapFunction 变换调用方法，调用[Function.apply]
 * @return，如果[isCanMap]调用返回false，则抛弃当前传入值；反之，传递`mapFunction.apply()`的结果;
 */
fun <X, Y> LiveData<X>.mapCustom(
    isCanMap: (o: X) -> Boolean,
    mapFunction: Function<X, Y>
): LiveData<Y> {
    // When isCanMap returns false the value is dropped, so data keeps its last emitted value.
    val data: MediatorLiveData<Y> = MediatorLiveData()
    data.addSource(this) { o ->
        if (isCanMap.invoke(o)) {
            data.value = mapFunction.apply(o)
        }
    }
    return data
}

fun MediatorLiveData<Boolean>.atLeastOne(
    liveData: Array<LiveData<Boolean>>,
    defaultValue: Boolean = false
): MediatorLiveData<Boolean> {
    // Stores the latest value of each source by index. An entry stays null until that source first
    // emits, and reduce then reads it as defaultValue.
    val bs: Array<Boolean?> = arrayOfNulls(liveData.size)
    for ((index, element) in liveData.withIndex()) {
        this.addSource(element) {
            bs[index] = it
            // Example: sources holding [true, null] with defaultValue false give true. An empty
            // array registers no source, so reduce never runs on it.
            this.value = bs.reduce { acc, b -> (acc ?: defaultValue) || (b ?: defaultValue) }
        }
    }
    return this
}

fun MediatorLiveData<Boolean>.matchAll(
    liveData: Array<LiveData<Boolean>>,
    defaultValue: Boolean = false
): MediatorLiveData<Boolean> {
    val bs: Array<Boolean?> = arrayOfNulls(liveData.size)
    for ((index, element) in liveData.withIndex()) {
        this.addSource(element) {
            bs[index] = it
            // Example: [true, null] gives false with defaultValue false and true with defaultValue
            // true.
            this.value = bs.reduce { acc, b -> (acc ?: defaultValue) && (b ?: defaultValue) }
        }
    }
    return this
}

fun <X, Y : Any> LiveData<Resource<X>>.mapOnSuccess(mapFunction: Function<X, Y>): LiveData<Resource<Y>> {
    // Unlike mapSuccess, Loading and Error still reach observers, cast unchanged. Only Success
    // data goes through mapFunction.
    val data: LiveData<Resource<Y>> = Transformations.map(this, object : Function<Resource<X>, Resource<Y>> {
        override fun apply(o: Resource<X>): Resource<Y> = when(o) {
            is Resource.Success -> Resource.Success(mapFunction.apply(o.data))
            is Resource.Loading -> o as Resource<Y>
            is Resource.Error -> o as Resource<Y>
        }
    })
    return data
}
