/*
 * Wraps a suspending network call in a stream of Resource states. Each stream emits Loading first,
 * then Success or Error depending on the entity's isOK(), or an Error carrying the exception when
 * the call throws. The LiveData variants run on Dispatchers.IO through the liveData builder and
 * use try/catch. The Flow variants use the flow builder with a catch operator. The one-argument
 * overloads delegate with an identity mapper, and whenever data is a BaseData it is also passed
 * along as baseData.
 */
package com.daltato.net.utils

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.daltato.data.net.daltato.BaseData
import com.daltato.data.protocol.BaseEntity
import com.daltato.data.protocol.Resource
import com.daltato.utils.log.LogUtil
import com.daltato.utils.system.AppRuntimeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

object NetworkResource {
    fun <Result, Entity : BaseEntity<Result>> get(fetchNetData: suspend () -> Entity): LiveData<Resource<Result>> {
        return get(fetchNetData) { it }
    }

    /**
     * A response counts as success when isOK() is true or its code is listed in extendOkCodeList.
     * For example, with ["1001"], a code of "1001" yields Success even if isOK() is false. Data is
     * emitted unmapped.
     */
    fun <Result, Entity : BaseEntity<Result>> getByExtendOkCode(
        extendOkCodeList: Array<String>,
        fetchNetData: suspend () -> Entity
    ): LiveData<Resource<Result>> {
        return liveData(Dispatchers.IO) {
            try {
                emit(Resource.Loading)
                val dataFetched = fetchNetData()
                if (dataFetched.isOK()
                    || dataFetched.code in extendOkCodeList
                ) {
                    // baseData is set only when data is a BaseData; otherwise it is null.
                    emit(
                        Resource.Success(
                            dataFetched.data,
                            dataFetched.msg,
                            dataFetched.data as? BaseData
                        )
                    )
                } else {
                    emit(
                        Resource.Error(
                            dataFetched.code,
                            dataFetched.msg,
                            data = dataFetched.data,
                            baseData = dataFetched.data as? BaseData
                        )
                    )
                }
            } catch (e: Exception) {
                // Only Exception subtypes are caught here, and debug builds also print the stack
                // trace.
                if (AppRuntimeUtils.isDebug()) e.printStackTrace()
                Log.e("TAG", "发起请求时出错：$e")
                emit(Resource.Error(exception = e))
            }
        }
    }

    /**
     * mapSuccess runs only on the success branch and inside the try, so a throwing mapper produces
     * Resource.Error with its exception. The error branch keeps the unmapped data in the Error.
     */
    fun <R, T, Entity : BaseEntity<R>> get(
        fetchNetData: suspend () -> Entity,
        mapSuccess: suspend (R) -> T,
    ): LiveData<Resource<T>> {
        return liveData(Dispatchers.IO) {
            try {
                emit(Resource.Loading)
                val dataFetched = fetchNetData()
                if (dataFetched.isOK()) {
                    emit(
                        Resource.Success(
                            mapSuccess(dataFetched.data),
                            dataFetched.msg,
                            dataFetched.data as? BaseData
                        )
                    )
                } else {
                    LogUtil.print(dataFetched.msg)
                    emit(
                        Resource.Error(
                            dataFetched.code,
                            dataFetched.msg,
                            data = dataFetched.data,
                            baseData = dataFetched.data as? BaseData
                        )
                    )
                }
            } catch (e: Exception) {
                if (AppRuntimeUtils.isDebug()) e.printStackTrace()
                LogUtil.print("发起请求时出错：${e.message}")
                emit(Resource.Error(exception = e))
            }
        }
    }

    fun <R, E : BaseEntity<R>> getByFlow(fetchNetData: suspend () -> E): Flow<Resource<R>> {
        return getByFlow(fetchNetData) { it }
    }

    /**
     * The flow is cold, so fetchNetData runs again on every collection, in the collector's
     * context, since no flowOn is applied here. Unlike the LiveData overload, mapSuccess is not
     * suspending.
     */
    fun <R, T, E : BaseEntity<R>> getByFlow(
        fetchNetData: suspend () -> E,
        mapSuccess: (R) -> T
    ): Flow<Resource<T>> {
        return flow {
            emit(Resource.Loading)
            val dataFetched = fetchNetData()
            if (dataFetched.isOK()) {
                emit(
                    Resource.Success(
                        mapSuccess(dataFetched.data),
                        dataFetched.msg,
                        dataFetched.data as? BaseData
                    )
                )
            } else {
                LogUtil.print(dataFetched.msg)
                emit(
                    Resource.Error(
                        dataFetched.code,
                        dataFetched.msg,
                        data = dataFetched.data,
                        baseData = dataFetched.data as? BaseData
                    )
                )
            }
        }.catch {
            // The catch operator sees throwables from fetchNetData or mapSuccess upstream and
            // emits an Error as the final value. Exceptions thrown by the downstream collector are
            // not handled here.
            if (AppRuntimeUtils.isDebug()) it.printStackTrace()
            LogUtil.print("发起请求时出错：${it.message}")
            emit(Resource.Error(exception = it))
        }
    }

    /**
     * Whatever fetch returns is emitted as Success with no ok-code check, so a failure status
     * inside E still arrives as Success. Only thrown exceptions become Error.
     */
    fun <E> getNormalFlow(fetch: suspend () -> E): Flow<Resource<E>> {
        return flow {
            emit(Resource.Loading)
            val data = fetch()
            emit(Resource.Success(data))
        }.catch {
            LogUtil.print("发起请求时出错：${it.message}")
            if (AppRuntimeUtils.isDebug()) it.printStackTrace()
            emit(Resource.Error(exception = it))
        }
    }
}
