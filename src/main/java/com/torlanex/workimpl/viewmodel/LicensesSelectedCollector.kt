/*
 * Wraps a downstream collector: each emitted list of WorkTypeBean is reduced to the distinct
 * values (by id) of its type-14 tags, selected ids in the view model are pruned to match, then the
 * values go downstream.
 */
package com.torlanex.workimpl.viewmodel

import com.torlanex.workimpl.bean.bean.WorkTypeBean
import kotlinx.coroutines.flow.FlowCollector

class LicensesSelectedCollector<T>(
    private val collector: FlowCollector<Any?>,
    private val viewmodel: PostJobViewmodel
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        val workTypeTagList = (value as List<WorkTypeBean>).flatMap {
            it.tags?.filterNotNull()?.filter { tag -> tag.type == 14 }.orEmpty()
        }
        val licenses = workTypeTagList.flatMap {
            it.value?.filterNotNull() ?: emptyList()
        }.distinctBy {
            it.id
        }.apply {
            // Drops any selected id that no longer matches one of the new values.
            viewmodel._licensesSelectedIdsFlow.value = viewmodel._licensesSelectedIdsFlow.value.filter { selected -> this.any { it.id == selected } }
        }
        collector.emit(licenses)
    }
}
