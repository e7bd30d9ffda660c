/*
 * Combines resources in order: each Success adds its data and each ignored Error adds null, then
 * the transformed array is emitted as one Success.
 */
package com.daltato.scafold.ktx

import com.daltato.data.protocol.Resource
import kotlinx.coroutines.flow.FlowCollector

/**
 * 合并指定的 Flow Resources
 *
 * @param resources 要合并的集合
 * @param transform 成功 resources 结果处理
 * @param isIgnoreError 是否忽略错误，忽略时以 null 占位，否则直接发送该错误
 */
internal suspend fun FlowCollector<Resource<Any?>>.combineResources(
    resources: List<Resource<Any?>>,
    transform: suspend (Array<Any?>) -> Any?,
    isIgnoreError: Boolean
) {
    val results = ArrayList<Any?>()

    resources.forEach {
        when (it) {
            is Resource.Error -> {
                if (isIgnoreError)
                    results.add(null)
                else {
                    emit(it)
                    // This returns from the whole function, so only the first error is emitted and
                    // transform never runs.
                    return
                }
            }

            is Resource.Success -> results.add(it.data)
            else -> Unit
        }
    }

    // A resource that is neither Error nor Success adds nothing, so, for example, 3 resources
    // giving 2 results means nothing is emitted.
    if (results.size == resources.size) {
        transform(results.toTypedArray()).let {
            emit(Resource.Success(it))
        }
    }
}
