/*
 * Keeps a process-wide set of components, each of which supplies recruit ids and receives per-id
 * summaries. updateFreeContactTimes gathers ids from all registered components and queries the
 * repository on an io thread. On the main thread it filters the response and passes the resulting
 * map to every registered component. A component registered together with a lifecycle owner is
 * removed on ON_DESTROY, while one registered without an owner stays until it is unregistered
 * explicitly.
 */
package com.torlanex.workimpl.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.torlanex.workimpl.bean.dto.resp.RecruitSummaryMap
import com.torlanex.workimpl.repo.RecruitRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object FreeContactManager {

    /**
     * Because this is a set, registering the same component twice stores it once, and a single
     * unregister removes it.
     */
    private val _components = mutableSetOf<RecruitFreeContactAwareComponent>()

    interface RecruitFreeContactAwareComponent {
        fun collectRecruitId(): Collection<Long?>?
        fun onFreeContactChange(map: Map<Long, RecruitSummaryMap.Summary>)
    }

    /**
     * 订阅招聘剩余免费次数结果信息, 注册完成之后会自动取消
     */
    fun registerRecruitFreeContactAwareComponent(
        lifecycleOwner: LifecycleOwner,
        component: RecruitFreeContactAwareComponent
    ) {
        registerRecruitFreeContactAwareComponent(component)
        // Only the component is removed from the set on ON_DESTROY; this observer itself is never
        // removed from the lifecycle here.
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // 生命周期结束时自动取消订阅
                if (event == Lifecycle.Event.ON_DESTROY) {
                    unregisterDepleteFreeContactListener(component)
                }
            }
        })
    }

    fun registerRecruitFreeContactAwareComponent(component: RecruitFreeContactAwareComponent) {
        _components += component
    }

    /**
     * 取消订阅招聘剩余免费次数结果信息
     */
    fun unregisterDepleteFreeContactListener(component: RecruitFreeContactAwareComponent) {
        _components -= component
    }

    fun notifyFreeCountChange(map: Map<Long, RecruitSummaryMap.Summary>) {
        // An empty map reaches no component. This happens when the response has no info or every
        // entry is filtered out.
        if (map.isEmpty()) return
        _components.forEach { it.onFreeContactChange(map) }
    }

    fun updateFreeContactTimes() {
        val disposable = RecruitRepository()
            .queryRecruitSummary(
                ids = obtainIds()
            ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bean ->
                val data = bean.info?.filter {
                    (it.key ?: 0L) > 0L &&
                            it.value?.jobFreeTimes != null
                }?.mapNotNull { (key, value) ->
                    if (key != null && value != null) key to value else null
                }?.toMap() ?: emptyMap()
                notifyFreeCountChange(data)
            }, { it.printStackTrace() })
    }

    private fun obtainIds(): List<Long> {
        val list = arrayListOf<Long>()
        // Ids are concatenated in the set's iteration order. Nulls are dropped, but duplicates
        // across components are kept. With no components, the query gets an empty list.
        _components.forEach {
            val data = it.collectRecruitId()?.filterNotNull() ?: emptyList()
            list.addAll(data)
        }
        return list
    }
}
